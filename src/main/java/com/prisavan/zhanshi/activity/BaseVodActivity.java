/*
 * Keeps the screen on and ties the media parts of a playback screen to the activity lifecycle.
 * Subclasses hand over a live Player, a VODPlayer, a VideoController, an AudioControl, a
 * LiveRecordManager and a ChatStateListener through abstract getters, and every getter result is
 * null-checked before use, so a subclass may return null for parts it does not have. Pause stops
 * video through the controller and turns the recorders' running flags off, and resume turns them
 * back on. Destroy stops and releases every part and clears pending handler work. The listener
 * callbacks are empty defaults that subclasses override as needed; only onCaching does anything
 * here, showing a loading tip.
 */
package com.prisavan.zhanshi.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.prisavan.activities.BaseActivity;
import com.prisavan.utils.AudioControl;
import com.prisavan.utils.ChatStateListener;
import com.prisavan.utils.LiveRecordManager;
import com.prisavan.zhanshi.view.VideoController;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.QAMsg;
import com.gensee.entity.RewardResult;
import com.gensee.media.VODPlayer;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;
import com.gensee.vod.VodSite;

import java.util.List;

public abstract class BaseVodActivity extends BaseActivity implements VodSite.OnVodListener, VODPlayer.OnVodPlayListener,OnPlayListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupLiveUi();
    }

    /**
     * 直播页的状态栏等界面设置，onCreate 时调用
     */
    public void setupLiveUi() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The VOD player is stopped before it is released, and the live player calls leave()
        // before release(this), so each is shut down before its resources go.
        if (getVodPlayer() != null) {
            getVodPlayer().stop();
            getVodPlayer().release();
        }
        if (getPlayer() != null) {
            getPlayer().leave();
            getPlayer().release(this);
        }
        if (getVideoController()!=null){
            // The controller's network registration is undone here, on destroy, not on pause, so
            // it stays active while the screen is only in the background.
            getVideoController().unregisterNetWork();
        }
        if (getAudioControl()!=null){
            getAudioControl().stop();
        }
        if (getPlayRecordManager()!=null){
            getPlayRecordManager().stop();
        }
        // The tracker is stopped again here even though onPause already stops it, so a destroy
        // without a prior pause still ends it.
        if (getStudyTimeTracker() != null) {
            getStudyTimeTracker().stop();
        }
        // Passing null removes every pending callback and message, including a loading tip posted
        // by onCaching, so nothing touches the views after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video is paused through the controller rather than the VODPlayer directly, and only when
        // a VODPlayer exists, so the controller can keep its own play state in step.
        if (getVodPlayer() != null) {
            if (getVideoController()!=null){
                getVideoController().pausePlayback();
            }
        }

        // The running flags are changed only when they differ from the wanted value. A pause
        // followed by a resume therefore leaves both recorders running again.
        if (getAudioControl() != null && getAudioControl().isRunning()) {
            getAudioControl().setRunning(false);
        }

        if (getPlayRecordManager() != null && getPlayRecordManager().isRunning()) {
            getPlayRecordManager().setRunning(false);
        }
        if (getStudyTimeTracker() != null) {
            getStudyTimeTracker().stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: playback resumes through the controller only when a VODPlayer exists.
        if (getVodPlayer() != null) {
            if (getVideoController()!=null){
                getVideoController().resumePlayback();
            }
        }

        if (getPlayer() != null) {
            // Both audioSet and videoSet receive false on every resume whenever a live Player
            // exists.
            getPlayer().audioSet(false);
            getPlayer().videoSet(false);
        }
        if (getAudioControl() != null && !getAudioControl().isRunning()) {
            getAudioControl().setRunning(true);
        }

        if (getPlayRecordManager() != null && !getPlayRecordManager().isRunning()) {
            getPlayRecordManager().setRunning(true);
        }
    }

    // 跳过本类的暂停处理，只执行父类的 onPause
    public void pauseInBackground(boolean force) {
        super.onPause();
    }

    @Override
    public void onInvite(int arg0, boolean arg1) {

    }

    @Override
    public void onHongbaoEnable(boolean arg0) {

    }

    @Override
    public void onChatHistory(String arg0, List<ChatMsg> arg1, int arg2,
                              boolean arg3) {

    }

    @Override
    public void onQaHistory(String arg0, List<QAMsg> arg1, int arg2, boolean arg3) {

    }

    @Override
    public void onLottery(int arg0, String arg1) {

    }

    @Override
    public void onPublicMsg(BroadCastMsg arg0) {

    }

    @Override
    public void onGetUserInfo(UserInfo[] arg0) {

    }

    @Override
    public void onUserJoin(UserInfo arg0) {

    }

    @Override
    public void onUserLeave(UserInfo arg0) {

    }

    @Override
    public void onUserUpdate(UserInfo arg0) {

    }

    @Override
    public void onLiveInfo(LiveInfo arg0) {

    }

    @Override
    public void onSubject(String arg0) {

    }

    @Override
    public void onRosterTotal(int arg0) {

    }

    @Override
    public void onRecordInfo(long arg0, long arg1, long arg2) {

    }

    @Override
    public void onBroadCastMsg(List<BroadCastMsg> arg0) {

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
    public void onFileShare(int arg0, String arg1, String arg2) {

    }

    @Override
    public void onFileShareDl(int arg0, String arg1, String arg2) {

    }

    @Override
    public void onDocSwitch(int type, String value) {

    }

    @Override
    public void onModuleFocus(int arg0) {

    }

    @Override
    public void onRollcall(int arg0) {

    }

    @Override
    public void onLiveText(String arg0, String arg1) {

    }

    @Override
    public void onMicNotify(int arg0) {

    }

    @Override
    public void onCameraNotify(int arg0) {

    }

    @Override
    public void onRewordEnable(boolean arg0, boolean arg1) {

    }

    @Override
    public void onRedBagTip(RewardResult arg0) {

    }

    @Override
    public void onGotoPay(PayInfo arg0) {

    }

    @Override
    public void onScreenStatus(boolean arg0) {

    }

    @Override
    public void onVideoDataNotify() {

    }

    @Override
    public void onThirdVote(String arg0) {

    }

    @Override
    public void onCaching(boolean caching) {
        // Posted to handler because it updates a view. The tip is shown only when buffering starts.
        if (caching && getVideoController() != null) {
            handler.post(() -> getVideoController().showTipFor("疯狂加载中……", 1L));
        }
    }

    @Override
    public void onVideoSize(int arg0, int arg1, int arg2) {

    }

    @Override
    public void onVideoSize(int width, int height, boolean isAs) {

    }

    /**
     * The six getters below supply the parts the lifecycle methods manage; any of them may return
     * null, and every use in this class checks for it.
     */
    public abstract Player getPlayer();

    public abstract VideoController getVideoController();

    public abstract VODPlayer getVodPlayer();

    public abstract AudioControl getAudioControl();

    public abstract LiveRecordManager getPlayRecordManager();

    public abstract ChatStateListener getStudyTimeTracker();
}
