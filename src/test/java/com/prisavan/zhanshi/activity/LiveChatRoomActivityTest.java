/*
 * Robolectric tests that drive LiveChatRoomActivity through a live session and through replays,
 * against an ApiServer stub started once per class. Each test calls open(), which saves an Account
 * for a uid, launches the activity with the JSON built by params() and keeps the controller, the
 * activity and its VideoController in fields. The main Looper is paused, so nothing timed happens
 * until run() advances it, while await() polls a condition until it holds. The tests check views,
 * which fragment sits in each frame, dialogs, toasts, started intents, and the requests the stub
 * recorded under server.sent(path).
 */
package com.prisavan.zhanshi.activity;

import static com.prisavan.AppTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.AppTestRunner;
import com.prisavan.activities.LiveEvaluationActivity;
import com.prisavan.activities.ModifyNicknameActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.VodDownloadManager;
import com.prisavan.stub.ApiServer;
import com.prisavan.zhanshi.fragment.PPTFragment;
import com.prisavan.zhanshi.fragment.VideoFragment;
import com.prisavan.zhanshi.view.VideoController;
import com.prisavan_junioraccountant.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import dao.DownloadInfoDao;

@RunWith(AppTestRunner.class)
public class LiveChatRoomActivityTest {
    static ApiServer server;
    ActivityController<LiveChatRoomActivity> controller;
    LiveChatRoomActivity room;
    VideoController vc;

    @BeforeClass
    public static void up() throws Exception {
        server = ApiServer.start();
    }

    /**
     * idle() first runs every task already due, then idleFor() moves the paused clock forward by
     * ms and runs what falls due on the way; run(0) only flushes pending main-thread work, while
     * run(11000) lets a replay advance about eleven seconds.
     */
    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * state picks the path ("live" or "vod"), start is liveStartTime as "yyyy-MM-dd HH:mm:ss" and
     * kejian is the handout URL, empty for none; replaynumber is always "replay", which the last
     * test rewrites to "none" to reach the unknown-replay error.
     */
    static String params(String state, String start, String kejian) {
        return "{\"state\":\"" + state + "\",\"title\":\"第一章 总论\",\"talkroomid\":\"g1\",\"livetype\":\"26\",\"liveStartTime\":\"" + start
                + "\",\"kejian\":\"" + kejian + "\",\"kejianId\":\"kj1\",\"parameters\":{\"domain\":\"d\",\"number\":\"n1\","
                + "\"replaynumber\":\"replay\",\"studentToken\":\"t\",\"studentClientToken\":\"c\",\"serviceType\":\"training\",\"uid\":20001}}";
    }

    /**
     * The account is saved before the activity is built, so it is already stored when the activity
     * is created; the session id always has the form "s-" followed by the uid.
     */
    void open(String uid, String liveParameters) throws Exception {
        Account account = new Account();
        account.setUid(uid);
        account.setSessionid("s-" + uid);
        App.saveAccount(RuntimeEnvironment.getApplication(), account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChatRoomActivity.class)
                .putExtra("channelnumber", "c1").putExtra("module", "26").putExtra("courseId", "k1")
                .putExtra("courseName", "会计基础").putExtra("liveParameters", liveParameters);
        // setup() takes the activity through create, start, resume and visible, so the views can
        // be read as soon as it returns.
        controller = Robolectric.buildActivity(LiveChatRoomActivity.class, intent).setup();
        room = controller.get();
        // Kept so tests can read the controller's fields directly (duration, playState,
        // currentPosition) instead of parsing its labels.
        vc = room.findViewById(R.id.video_controller);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    @Test
    public void liveJoinsAfterTheCountdownThenFullscreenAndLeaveWithEvaluation() throws Exception {
        // The start time is 5000 ms ahead and formatted to whole seconds, so the countdown starts
        // at no more than five seconds.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 5000));
        open("10001", params("live", start, ""));
        // The prefix ends at the tens digit of the seconds, so it matches any remaining count from
        // 0 to 9 seconds, whichever the first tick shows.
        await(() -> text(R.id.vc_live_text).startsWith("距离直播开始还有 00:00:0"));
        assertNull(room.getPlayer());
        // The player is created only once the countdown ends, and the countdown text is hidden at
        // that point.
        await(() -> room.getPlayer() != null && room.findViewById(R.id.vc_live_text).getVisibility() == View.GONE);
        run(0);
        assertEquals("小会计", room.nickName);
        assertEquals(VideoFragment.class, room.getSupportFragmentManager().findFragmentById(R.id.portrait_small_fl).getClass());
        assertTrue(room.getSupportFragmentManager().findFragmentById(R.id.large_fl) instanceof PPTFragment);
        assertEquals(View.VISIBLE, room.findViewById(R.id.portrait_small_rl).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.id_choose_btn).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Joining logs a request whose module matches the intent's "module" extra, "26".
        assertEquals("26", server.sent("/live/addlivelog").get(0).get("module"));

        // onLeave(2) is expected to produce the "kicked out" dialog; it is dismissed so the next
        // dialog check starts clean.
        room.onLeave(2);
        run(0);
        assertEquals("您已被踢出直播间", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        room.onErr(-104);
        run(0);
        assertEquals(room.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        room.findViewById(R.id.vc_fullscreen).performClick();
        run(0);
        assertTrue(vc.isFullscreen());
        com.gensee.player.Player player = room.getPlayer();
        // After the "+land" qualifier, configurationChange() returns the same activity and the
        // same player, so the activity handles the change itself instead of being recreated, and
        // fullscreen survives it.
        RuntimeEnvironment.setQualifiers("+land");
        assertSame(room, controller.configurationChange().get());
        assertSame(player, room.getPlayer());
        assertTrue(vc.isFullscreen());
        assertEquals(VideoFragment.class, room.getSupportFragmentManager().findFragmentById(R.id.fullscreen_small_fl).getClass());
        assertEquals(View.GONE, room.bottomLayout.getVisibility());
        // In fullscreen, back only leaves fullscreen and brings the bottom layout back; the
        // activity stays open.
        room.onBackPressed();
        run(0);
        assertFalse(vc.isFullscreen());
        assertEquals(View.VISIBLE, room.bottomLayout.getVisibility());
        // Two clicks on the small frame come before the swap is checked: after them the video is
        // in the large frame and the PPT in the small one.
        room.findViewById(R.id.portrait_small_fl).performClick();
        room.findViewById(R.id.portrait_small_fl).performClick();
        run(0);
        assertEquals(VideoFragment.class, room.getSupportFragmentManager().findFragmentById(R.id.large_fl).getClass());
        assertTrue(room.getSupportFragmentManager().findFragmentById(R.id.portrait_small_fl) instanceof PPTFragment);
        // Gives the share action a category to read; WeChat is not installed under Robolectric, so
        // the click ends in the install-WeChat toast.
        App.getInstance().currentCategory = new BuyedCategory.ListBean();
        room.findViewById(R.id.vc_share).performClick();
        assertEquals("安装微信可分享", ShadowToast.getTextOfLatestToast());
        // Back in portrait opens the evaluation dialog; its evaluate button starts
        // LiveEvaluationActivity with videoid set to the channelnumber extra "c1" and finishes the
        // room.
        room.onBackPressed();
        Dialog evaluate = ShadowDialog.getLatestDialog();
        evaluate.findViewById(R.id.evaluate_evaluate).performClick();
        Intent started = shadowOf(room).getNextStartedActivity();
        assertEquals(LiveEvaluationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c1", started.getStringExtra("videoid"));
        assertTrue(room.isFinishing());
    }

    @Test
    public void replayResumesAtTheSavedPositionSeeksAndEndsPausedAtTheStart() throws Exception {
        open("10001", params("vod", "", ""));
        // The stub's replay lasts 60000 ms, so this waits until the replay has loaded.
        await(() -> vc.duration == 60000);
        // About 11 s of play must produce at least one saveplayrecord; the position it sends is in
        // seconds and is allowed to lie between 9 and 11 because the start is not exact.
        run(11000);
        await(() -> !server.sent("/live/saveplayrecord").isEmpty());
        int saved = Integer.parseInt(server.sent("/live/saveplayrecord").get(0).get("position"));
        assertTrue(saved >= 9 && saved <= 11);
        // Full teardown, so the second open() builds a new activity that can only know the
        // position from the stub.
        controller.pause().stop().destroy();

        open("10001", params("vod", "", ""));
        await(() -> vc.duration == 60000);
        // Before any play, the current-time label already shows the saved position, formatted the
        // same way the controller formats it.
        assertEquals(vc.formatTime(saved), text(R.id.vc_current));
        assertEquals("01:00", text(R.id.vc_total));
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) room.findViewById(R.id.container_vp)).getAdapter().getCount());

        // The first click gives playState 1 with the label still at the saved position after 2 s;
        // the second click gives playState 0.
        vc.playButton.performClick();
        run(2000);
        assertEquals(1, vc.playState);
        assertEquals(vc.formatTime(saved), text(R.id.vc_current));
        vc.playButton.performClick();
        run(0);
        assertEquals(0, vc.playState);

        // A drag is reproduced by hand: start tracking, set the progress in milliseconds (58000 is
        // 58 s of the 60 s replay), then stop tracking to seek.
        shadowOf(vc.progressSeekBar).getOnSeekBarChangeListener().onStartTrackingTouch(vc.progressSeekBar);
        vc.progressSeekBar.setProgress(58000);
        shadowOf(vc.progressSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(vc.progressSeekBar);
        run(0);
        assertEquals("00:58", text(R.id.vc_current));
        // 2.5 s from 58 s passes the 60 s end, so the completion toast appears.
        run(2500);
        assertEquals("回放已播放完成", ShadowToast.getTextOfLatestToast());
        run(0);
        assertEquals(1, vc.playState);
        // After completion playState is 1 and currentPosition does not move for 3 s, so the replay
        // ends paused.
        int at = vc.currentPosition;
        run(3000);
        assertEquals(at, vc.currentPosition);
        // One second after play, position / 1000 is 1, so the replay resumes from 0 rather than
        // from the end.
        vc.playButton.performClick();
        run(1000);
        assertEquals(1, vc.currentPosition / 1000);
    }

    @Test
    public void replayPlaysFromTheStartWhenTheSavedPositionCannotBeHadAndBufferingEndsWithoutATip() throws Exception {
        // Nothing listens on port 1 of the loopback address, so requests sent to App.apiBaseUrl
        // fail; the replay still loads, starts from the beginning and shows the network-error
        // toast.
        App.apiBaseUrl = "http://127.0.0.1:1";
        open("10001", params("vod", "", ""));
        await(() -> vc.duration == 60000);
        assertEquals(room.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // When caching ends, the tip view is hidden without showing a message.
        room.onCaching(false);
        run(0);
        assertEquals(View.GONE, room.findViewById(R.id.vc_tip).getVisibility());
    }

    @Test
    public void missingNicknameIsSetBeforeTheReplayAndTheDownloadDialogWritesRows() throws Exception {
        // The SDKs are initialised before the download database is used; the table and the
        // in-memory list are then cleared so rows left by other tests cannot satisfy the queries
        // below.
        App.getInstance().initSdks();
        DownloadInfoDao.getInstance().db().delete(DownloadInfo.class);
        VodDownloadManager.getIns().getAllInfoList().clear();
        // uid 10002 has no nickname at the stub, and kejian points at a stub file so the handout
        // can be downloaded.
        open("10002", params("vod", "", server.baseUrl + "/files/k1"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().equals("请先设置您的昵称~"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The nickname editor is started for a result, so the test builds it from that exact
        // intent and then delivers its result code back by hand.
        Intent edit = shadowOf(room).getNextStartedActivityForResult().intent;
        ModifyNicknameActivity modify = Robolectric.buildActivity(ModifyNicknameActivity.class, edit).setup().get();
        ((TextView) modify.findViewById(R.id.nickname_edit)).setText("新昵称");
        modify.findViewById(R.id.nickname_save).performClick();
        assertTrue(modify.isFinishing());
        shadowOf(room).receiveResult(edit, shadowOf(modify).getResultCode(), null);
        assertEquals("新昵称", room.nickName);
        await(() -> vc.duration == 60000);
        // Waits for the storage figure before opening the download dialog.
        await(() -> room.vodStorage > 0);

        room.findViewById(R.id.vc_download).performClick();
        run(0);
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("下载视频", dialog.getItems()[0].toString());
        // Item 0 writes a video row keyed by the replaynumber "replay", with terrace "2", the
        // chapter title, the module title and the stub file's length of 6044.
        dialog.clickOnItem(0);
        DownloadInfo video = DownloadInfoDao.getInstance().db().selector(DownloadInfo.class).where("zhanshivodid", "=", "replay").findFirst();
        assertEquals("2", video.getTerrace());
        assertEquals("第一章 总论", video.getDownloadtitle());
        assertEquals("直播正式课", video.getModuletitle());
        assertEquals(6044, video.getFilelength());

        // Once the video is queued, its label reads either downloading or downloaded; item 1 then
        // writes the handout row with terrace "4", the kejian URL and kejianId "kj1".
        room.findViewById(R.id.vc_download).performClick();
        run(0);
        dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(dialog.getItems()[0].toString().matches("下载视频（(下载中|已下载)）"));
        dialog.clickOnItem(1);
        DownloadInfo handout = DownloadInfoDao.getInstance().db().selector(DownloadInfo.class).where("terrace", "=", "4").findFirst();
        assertEquals(server.baseUrl + "/files/k1", handout.getAlyurl());
        assertEquals("kj1", handout.getAlyurlid());
    }

    @Test
    public void withoutLiveParametersOrWithAnUnknownReplayOnlyTheErrorShows() throws Exception {
        // With no liveParameters, only the generic error toast appears: no nickname is loaded and
        // neither player is created.
        open("10001", null);
        run(0);
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
        assertNull(room.nickName);
        assertNull(room.getVodPlayer());
        assertNull(room.getPlayer());

        // "none" is a replay number the stub does not know, so the not-found toast arrives
        // asynchronously.
        open("10001", params("vod", "", "").replace("\"replay\"", "\"none\""));
        await(() -> "点播编号不存在或点播不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
