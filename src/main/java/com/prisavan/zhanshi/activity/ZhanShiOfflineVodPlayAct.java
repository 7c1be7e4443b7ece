/*
 * Plays the recording named by the "vid" extra through a VODPlayer and shows its video and slides
 * in two fragments that share that player. A custom media controller supplies the play button,
 * seek bar and time labels. Player callbacks do no view work themselves but post messages to
 * handler, which updates the controller. Watch progress in milliseconds is kept as JSON in
 * preferences under the video id: it is loaded at start, sought to when the init message arrives,
 * rewritten on every position or seek message, and saved again on back press.
 */
package com.prisavan.zhanshi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.VideoHistory;
import com.prisavan.utils.AppPreferences;
import com.prisavan.view.ToastUtils;
import com.prisavan.zhanshi.fragment.ZhanShiReplayPPTFragment;
import com.prisavan.zhanshi.fragment.ZhanShiReplayVideoFragment;
import com.prisavan.zhanshi.view.ZhanshiOfflineMediaController;
import com.prisavan_junioraccountant.R;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.media.VODPlayer;
import com.gensee.utils.GenseeLog;
import com.google.gson.Gson;

import java.util.List;

public class ZhanShiOfflineVodPlayAct extends BaseActivity implements VODPlayer.OnVodPlayListener{
    private ZhanshiOfflineMediaController mediaController;
    private FragmentTransaction fragmentTransaction;
    public ZhanShiReplayVideoFragment videoFragment; // 视频 fragment
    public ZhanShiReplayPPTFragment pptFragment;
    private VODPlayer player;
    private String videoId;
    private String videoTitle;
    private VideoHistory history;
    private AppPreferences prefs;
    /**
     * Last position from onPosition, in ms; onInit resets it to 0 when it lies within the final
     * second of the duration.
     */
    private int lastPosition = 0;
    /**
     * Set by the stop message. The next play press calls restartPlayback and clears it, and a back
     * press while it is set saves progress -1.
     */
    private boolean ended = false;
    /**
     * Progress in ms that is written into history; set when the user releases the seek bar and by
     * every position or seek message.
     */
    private long currentPosition = 0;
    /**
     * While true, position messages are dropped so the bar does not jump during a drag; the next
     * seek message sets it back to false.
     */
    public boolean seeking = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.actvity_zhanshi_offline_vod);
        videoId = getIntent().getStringExtra("vid");
        videoTitle = getIntent().getStringExtra("title");
        initPlayer();
        // The init message reads history to pick a start position, so history has to be loaded by
        // the time that message is handled.
        loadWatchHistory();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before release so queued player callbacks cannot update
        // views or write preferences after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }


    @Override
    public void onBackPressed() {
        releasePlayer();
        if (prefs != null && history != null) {
            // 已播放完毕, 取消续播
            if (ended) {
                // With -1 stored, getProgress() is not positive, so the next init message seeks to
                // 0 instead of resuming near the end.
                currentPosition = -1;
            }
            history.setProgress(currentPosition);
            AppPreferences.PreferencesEditor editor = prefs.edit();
            editor.putString(videoId, history.toJson());
            editor.apply();
        }
        super.onBackPressed();
    }

    @Override
    public void onBroadCastMsg(List<BroadCastMsg> arg0) {

    }

    @Override
    public void onCaching(boolean arg0) {

    }

    @Override
    public void onChat(List<ChatMsg> arg0) {
    }

    @Override
    public void onChatCensor(String arg0, String arg1) {

    }

    @Override
    public void onDocInfo(List<DocInfo> arg0) {

    }

    @Override
    public void onLayoutSet(int arg0, int arg1) {

    }

    @Override
    public void onPageSize(int arg0, int arg1, int arg2) {

    }

    @Override
    public void onAudioLevel(int level) {
        // Callbacks only pass their value in the message's obj; handler does the work on the
        // thread it was created on.
        handler.sendMessage(handler.obtainMessage(MSG_ON_AUDIO_LEVEL, level));
    }

    @Override
    public void onError(int errorCode) {
        handler.sendMessage(handler.obtainMessage(MSG_ON_ERROR, errorCode));
    }

    @Override
    public void onInit(int code, boolean isVideoMode, int duration, List<DocInfo> docs) {
        // Example: with duration 3,600,000 ms, a lastPosition of 3,599,200 is at least 3,599,000,
        // so it becomes 0.
        if (lastPosition >= duration - 1000) {
            lastPosition = 0;
        }
        // The duration goes into a Bundle because obj already carries the document list.
        Message msg = new Message();
        msg.what = MSG_ON_INIT;
        msg.obj = docs;
        Bundle bundle = new Bundle();
        bundle.putInt("DURATION", duration);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onPlayPause() {
        handler.sendMessage(handler.obtainMessage(MSG_ON_PAUSE, 0));
    }

    @Override
    public void onPlayResume() {
        handler.sendMessage(handler.obtainMessage(MSG_ON_RESUME, 0));
    }

    @Override
    public void onPlayStop() {
        handler.sendMessage(handler.obtainMessage(MSG_ON_STOP, 0));
    }

    @Override
    public void onPosition(int position) {
        // lastPosition is stored before posting, so onInit can compare it with the duration
        // without waiting for handler.
        lastPosition = position;
        handler.sendMessage(handler.obtainMessage(MSG_ON_POSITION, position));
    }

    @Override
    public void onRecordInfo(long arg0, long arg1, long arg2) {

    }

    @Override
    public void onSeek(int position) {

        handler.sendMessage(handler.obtainMessage(MSG_ON_SEEK, position));
    }

    @Override
    public void onVideoSize(int arg0, int arg1, int arg2) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoEnd() {

    }

    /**
     * Codes for handler; each player callback posts exactly one of them.
     */
    private static final int MSG_ON_INIT = 1;
    private static final int MSG_ON_STOP = 2;
    private static final int MSG_ON_POSITION = 3;
    private static final int MSG_ON_SEEK = 6;
    private static final int MSG_ON_AUDIO_LEVEL = 7;
    private static final int MSG_ON_ERROR = 8;
    private static final int MSG_ON_PAUSE = 9;
    private static final int MSG_ON_RESUME = 10;

    protected Handler handler = new Handler() {

        @Override
        @SuppressLint("WrongConstant")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_INIT:
                    Bundle bundle = msg.getData();
                    int duration = bundle.getInt("DURATION");
                    // The seek bar range is in ms, matching the positions from the player; only
                    // the label below uses seconds.
                    mediaController.seekBar.setMax(duration);
                    mediaController.totalDuration = duration;
                    duration /= 1000;
                    GenseeLog.i(tag, "MSG_ON_INIT duration = " + duration);

                    String durationstr = formatTime(duration);

                    mediaController.durationText.setText(durationstr);


                    // Resumes from the saved ms progress; a progress of 0 or the -1 stored after a
                    // finished video starts from the beginning.
                    if (history.getProgress() > 0) {
                        player.seekTo((int) history.getProgress());
                    } else {
                        player.seekTo(0);
                    }

                    mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);

                    break;
                case MSG_ON_STOP:
                    // On stop the bar and label go back to zero, and the player is sought to 0 and
                    // paused, so it waits at the start until the play button restarts it.
                    mediaController.seekBar.setProgress(0);
                    mediaController.positionText.setText(formatTime(0));
                    player.seekTo(0);
                    player.pause();
                    ended = true;
                    break;
                case MSG_ON_POSITION:
                    // 拖动中忽略位置回调，否则与 seek 一样更新进度
                    if (seeking) {
                        return;
                    }
                case MSG_ON_SEEK:
                    seeking = false;
                    int position = (int) msg.obj;
                    currentPosition = mediaController.currentPosition = position;
                    // Every position tick rewrites the whole JSON record in preferences, so
                    // progress survives even if the activity is left without a back press.
                    history.setProgress(currentPosition);

                    AppPreferences.PreferencesEditor editor = prefs.edit();
                    editor.putString(videoId, history.toJson());
                    editor.apply();

                    mediaController.seekBar.setProgress(position);
                    // Converts ms to seconds for the label, e.g. 125,000 ms becomes 125 and shows
                    // as 00:02:05.
                    position /= 1000;
                    mediaController.positionText.setText(formatTime(position));
                    break;
                case MSG_ON_ERROR:
                    int code = (int) msg.obj;
                    ToastUtils.makeText(context, "播放错误，错误码：" + code, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_ON_PAUSE:
                    // playState 1 means paused and 0 means playing; the play button's click
                    // listener reads it to choose between pause and resume.
                    mediaController.playState = 1;
                    mediaController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                    break;
                case MSG_ON_RESUME:
                    mediaController.playState = 0;
                    mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Formats seconds as hours, minutes and seconds, each padded to two digits; e.g. 3725 gives
     * 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, so "01:02:05".
     */
    private String formatTime(int position) {
        String time;
        String hours = String.format("%02d", position / 3600);
        time = hours + ":" + String.format("%02d", position / 60 % 60) + ":" + String.format("%02d", position % 60);

        return time;
    }
    private void loadWatchHistory() {
        prefs = VideoHistory.getSharedPreferences(context, true);
        history = null;
        if (prefs != null) {
            // Gson returns null for the empty default string, so a video with no saved record
            // falls through to a new VideoHistory below.
            history = new Gson().fromJson(prefs.getString(videoId, ""), VideoHistory.class);
        }
        // The title from the intent always replaces any stored title.
        if (history != null) {
            history.setTitle(videoTitle);
        } else {
            history = new VideoHistory();
            history.setTitle(videoTitle);
        }
    }


    private void bindControls() {
        mediaController.playButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaController.playState == 0) {
                            player.pause();
                        } else if (mediaController.playState == 1) {

                            player.resume();
                            // 已播放完毕 从头播放
                            if (ended) {
                                // After a stop, resume alone would continue the paused player
                                // sitting at 0, so play is issued again for the same id and the
                                // flag is cleared.
                                restartPlayback();
                                ended = false;
                            }
                        }
                    }
                }
        );

        mediaController.seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (player == null) {
                            return;
                        }
                        // The seek bar value is already in ms; the player's onSeek callback later
                        // posts a seek message that refreshes the label and saves progress.
                        int seekPosition = seekBar.getProgress();
                        currentPosition = seekPosition;
                        player.seekTo(seekPosition);
                    }
                }
        );
    }

    private void initPlayer() {
        player = new VODPlayer();
        player.play(videoId, this, "", false);

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both fragments receive the same player, so video and slides follow one playback
        // position.
        videoFragment = new ZhanShiReplayVideoFragment(player);
        fragmentTransaction.add(R.id.videoframelayout, videoFragment);

        pptFragment = new ZhanShiReplayPPTFragment(player);
        fragmentTransaction.add(R.id.pptframelayout, pptFragment);
        fragmentTransaction.commit();

        mediaController = findViewById(R.id.videocontroller);
        mediaController.setParentLayout(findViewById(R.id.id_rl));
        mediaController.setPlayer(player);
        mediaController.setTitle(videoTitle);
        mediaController.setFullscreen(true);

        // Listeners are bound only after mediaController has been found and given the player,
        // since the listeners use its views and player.
        bindControls();

    }

    private void releasePlayer() {
        // The player is stopped before release; each step is skipped when no player exists.
        stopPlayer();
        if (player != null) {
            player.release();
        }
    }

    private void restartPlayback() {
        player.play(videoId, this, "", false);
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }
}
