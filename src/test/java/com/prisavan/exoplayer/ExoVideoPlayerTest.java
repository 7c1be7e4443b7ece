/*
 * Robolectric tests for the ExoVideoPlayer view. embed places a player in a bare activity and
 * attaches a listener that records play-state names and like/share taps in events, so each test
 * asserts on the exact sequence of callbacks. Playback uses a generated one-second WAV file, and a
 * ShadowAudioTrack data listener totals the bytes sent to audio, so complete playthroughs can be
 * checked by size. tearDown releases the player and resets the static FeatureUtils.hiddenFlags,
 * which one test changes.
 */
package com.prisavan.exoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.prisavan.AppTestRunner;
import com.prisavan.exoplayer.ExoVideoPlayer.PlayState;
import com.prisavan.exoplayer.ExoVideoPlayer.ScaleMode;
import com.prisavan.utils.FeatureUtils;
import com.prisavan_junioraccountant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(AppTestRunner.class)
public class ExoVideoPlayerTest {
    /**
     * Filled by the listener from embed; tests clear it between phases so each phase's sequence is
     * compared alone.
     */
    private final List<String> events = new ArrayList<>();
    private ExoVideoPlayer view;

    /** Embeds the view as a screen does: built with the activity, set as its content, listener attached. */
    private ExoVideoPlayer embed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExoVideoPlayer v = new ExoVideoPlayer(activity);
        activity.setContentView(v);
        v.setEventListener(new ExoVideoPlayer.PlaybackEventListener() {
            public void onPlayStateChanged(PlayState s) {
                events.add(s.name());
            }

            public void onShareClick() {
                events.add("share");
            }

            public void onLikeClick() {
                events.add("like");
            }
        });
        return v;
    }

    @Before
    public void setUp() {
        view = embed();
    }

    @After
    public void tearDown() {
        view.release();
        FeatureUtils.hiddenFlags = 0;
    }

    /** Runs the clock until the listener has heard the state (the player works on its own thread). */
    private void waitFor(PlayState state) throws InterruptedException {
        // Allows up to 3000 rounds of 10 ms of looper time, about 30 s of simulated clock. The 1
        // ms real sleep gives the player's own thread time to post its state changes, and the
        // failure message prints every event heard.
        for (int i = 0; i < 3000 && !events.contains(state.name()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(1);
        }
        assertTrue(events + " lacks " + state, events.contains(state.name()));
    }

    /** Writes 1 s of 8 kHz mono 16-bit PCM as a WAV file whose name has a space (the URL spells it "+"). */
    private File writeWav() throws Exception {
        int frames = 8000;
        // 44-byte header plus 2 bytes per frame gives 16044 bytes. The header declares PCM format
        // 1, one channel, 8000 Hz, byte rate 16000 (8000 × 1 channel × 2 bytes), block align 2, 16
        // bits, and a data size of 16000.
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            // A sine wave with peak amplitude 8000, well inside the 16-bit sample range.
            b.putShort((short) (Math.sin(i / 4.0) * 8000));
        }
        // The space in the name means playUrl receives "+" in its place, so the player must map it
        // back to find the file.
        File f = new File(Files.createTempDirectory("exo").toFile(), "tone 1.wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f;
    }

    @Test
    public void playsPausesRestartsAfterEndAndStops() throws Exception {
        AtomicInteger bytes = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes.addAndGet(data.length));
        View suspend = view.findViewById(R.id.suspendlayout);
        assertEquals(View.GONE, suspend.getVisibility());

        view.playUrl("file://" + writeWav().getPath().replace(" ", "+"), "第一章");
        assertEquals("第一章", ((TextView) view.findViewById(R.id.videotitletxt)).getText().toString());
        // The first toggle after playUrl is expected to settle in PAUSE, with the suspend overlay
        // shown.
        view.togglePlayback();
        waitFor(PlayState.PAUSE);
        assertEquals(PlayState.PAUSE, view.getPlayState());
        assertEquals(View.VISIBLE, suspend.getVisibility());

        events.clear();
        view.togglePlayback();
        waitFor(PlayState.ENDED);
        assertEquals(Arrays.asList("PLAYING", "ENDED"), events);
        assertEquals(View.GONE, suspend.getVisibility());
        // 16000 bytes is exactly one pass over the PCM data (8000 frames × 2 bytes), so the whole
        // file reached the audio track.
        assertEquals(16000, bytes.get());

        events.clear();
        // Toggling after ENDED replays from the start: the sequence gains BUFFERING, and the byte
        // total doubles to 32000.
        view.togglePlayback();
        waitFor(PlayState.ENDED);
        assertEquals(Arrays.asList("BUFFERING", "PLAYING", "ENDED"), events);
        assertEquals(32000, bytes.get());

        events.clear();
        view.stop();
        waitFor(PlayState.IDLE);
        assertEquals(PlayState.IDLE, view.getPlayState());
    }

    @Test
    public void likeAndShareTapsCallBackAndShareHidesBySwitch() {
        view.findViewById(R.id.exo_like_txt).performClick();
        view.findViewById(R.id.exo_share_txt).performClick();
        assertEquals(Arrays.asList("like", "share"), events);
        assertEquals(View.VISIBLE, view.findViewById(R.id.exo_share_txt).getVisibility());

        // Only a player built after the flag is set is checked; with hiddenFlags 1 its share
        // control is GONE.
        FeatureUtils.hiddenFlags = 1;
        ExoVideoPlayer hidden = embed();
        assertEquals(View.GONE, hidden.findViewById(R.id.exo_share_txt).getVisibility());
        hidden.release();
    }

    @Test
    public void likeCountInTenThousandsAndLikeIcon() {
        TextView like = view.findViewById(R.id.exo_like_txt);
        // 9999 stays as digits; 12345 becomes "1.2万 " with one decimal and a trailing space; 20000
        // becomes "2万 " with no decimal.
        view.setLikenum(9999);
        assertEquals("9999", like.getText().toString());
        view.setLikenum(12345);
        assertEquals("1.2万 ", like.getText().toString());
        view.setLikenum(20000);
        assertEquals("2万 ", like.getText().toString());

        view.setLikeState(1);
        // Index 1 of getCompoundDrawables is the top drawable; the icon is identified by the
        // resource it was created from.
        assertEquals(R.mipmap.exo_zan, shadowOf(like.getCompoundDrawables()[1]).getCreatedFromResId());
        view.setLikeState(0);
        assertEquals(R.mipmap.exo_zan_no, shadowOf(like.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void scaleModesSetResizeMode() {
        // ZOOM maps to RESIZE_MODE_ZOOM, CENTER to FIXED_HEIGHT and DEFAULT to FIT.
        view.setScaleMode(ScaleMode.ZOOM);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.getResizeMode());
        view.setScaleMode(ScaleMode.CENTER);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, view.getResizeMode());
        view.setScaleMode(ScaleMode.DEFAULT);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
    }
}
