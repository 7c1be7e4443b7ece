/*
 * Robolectric tests for the offline player. history copies stubs/data/media.wav to a temp file,
 * uses its path as vid, and stores a saved-progress JSON under that key in the VideoHistory
 * preferences. open starts the activity with that vid and a title. run drains posted callbacks,
 * then advances the clock, and tests read the controller's fields directly. The copied file is
 * expected to be three seconds long, giving a seek bar maximum of 3000.
 */
package com.prisavan.zhanshi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisavan.AppTestRunner;
import com.prisavan.bean.VideoHistory;
import com.prisavan.stub.ApiServer;
import com.prisavan.utils.AppPreferences;
import com.prisavan.zhanshi.activity.ZhanShiOfflineVodPlayAct;
import com.prisavan.zhanshi.view.ZhanshiOfflineMediaController;
import com.prisavan_junioraccountant.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class ZhanShiOfflineVodPlayActTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String vid;
    private ZhanShiOfflineVodPlayAct act;
    private ZhanshiOfflineMediaController c;

    @BeforeClass
    public static void up() throws Exception {
        // Started for the app's network calls; the returned server is not kept.
        ApiServer.start();
    }

    private static AppPreferences prefs() {
        return VideoHistory.getSharedPreferences(RuntimeEnvironment.getApplication(), true);
    }

    /** Lets the player's posted callbacks run, then moves the clock by ms. */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private JSONObject saved() throws Exception {
        return new JSONObject(prefs().getString(vid, ""));
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhanShiOfflineVodPlayAct.class)
                .putExtra("vid", vid).putExtra("title", "第一讲");
        act = Robolectric.buildActivity(ZhanShiOfflineVodPlayAct.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        c = act.findViewById(R.id.videocontroller);
    }

    private void history(long progress) throws Exception {
        File wav = tmp.newFile("media.wav");
        Files.copy(new File("stubs/data/media.wav").toPath(), wav.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        vid = wav.getPath();
        // Stores an old title and a progress in milliseconds; opening must keep the progress and
        // replace the title with the one in the intent.
        prefs().edit().putString(vid, "{\"title\":\"旧标题\",\"progress\":" + progress + "}").commit();
    }

    @Test
    public void resumesPausesSeeksAndSavesOnBack() throws Exception {
        history(1000);
        open();
        assertEquals("第一讲", ((TextView) act.findViewById(R.id.title_text)).getText().toString());
        assertEquals("00:00:03", c.durationText.getText().toString());
        assertEquals(3000, c.seekBar.getMax());
        // Saved progress 1000 places the position at one second while playState is still 0.
        assertEquals("00:00:01", c.positionText.getText().toString());
        assertEquals(0, c.playState);

        c.playButton.performClick();
        run(1000);
        assertEquals(1, c.playState);
        assertEquals(R.mipmap.zhanshi_icon_play, shadowOf(c.playButton.getDrawable()).getCreatedFromResId());
        // After play and one second, playState is 1 and the seek bar reads 1000.
        assertEquals(1000, c.seekBar.getProgress());
        c.playButton.performClick();
        run(1000);
        assertEquals(0, c.playState);
        // After pause and another second, playState is back to 0 and the position reads 00:00:02,
        // the 1 s resume point plus 1 s played.
        assertEquals("00:00:02", c.positionText.getText().toString());

        c.seekBar.setProgress(500);
        // A seek applies only in onStopTrackingTouch, so it is called directly because no real
        // touch occurs.
        shadowOf(c.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(c.seekBar);
        run(0);
        assertEquals(500, c.currentPosition);
        run(1000);
        assertEquals("00:00:01", c.positionText.getText().toString());
        act.onBackPressed();
        assertTrue(act.isFinishing());
        // The 500 ms seek plus 1000 ms played gives 1500, saved on back together with the intent's
        // title.
        assertEquals(1500, saved().getLong("progress"));
        assertEquals("第一讲", saved().getString("title"));
    }

    @Test
    public void showsTheLengthOfA16BitStereoFile() throws Exception {
        File wav = tmp.newFile("stereo.wav");
        // The header declares two 16-bit channels at 8000 Hz, a byte rate of 32000 and 128000 data
        // bytes, which the screen shows as 128000 / 32000 = 4 seconds.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 128000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 128000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(8000).putInt(32000).putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(128000);
        Files.write(wav.toPath(), b.array());
        vid = wav.getPath();
        open();
        assertEquals("00:00:04", c.durationText.getText().toString());
    }

    @Test
    public void afterTheEndRestartsAndBackStartsNextOpenAtZero() throws Exception {
        // Saved progress 2500 leaves 500 ms of the three-second file, so one second of clock
        // reaches the end.
        history(2500);
        open();
        run(1000);
        assertEquals(1, c.playState);
        assertEquals(0, c.seekBar.getProgress());
        assertEquals("00:00:00", c.positionText.getText().toString());
        act.onBackPressed();
        // Leaving after the end saves -1, and the next open is expected to start at zero instead
        // of at the old position.
        assertEquals(-1, saved().getLong("progress"));

        open();
        assertEquals(0, c.seekBar.getProgress());
        run(3000);
        assertEquals(1, c.playState);
        c.playButton.performClick();
        run(1000);
        assertEquals(0, c.playState);
        // From zero, 3000 ms plays to the end; one more press and second leave playState 0 at
        // 00:00:01.
        assertEquals("00:00:01", c.positionText.getText().toString());
    }
}
