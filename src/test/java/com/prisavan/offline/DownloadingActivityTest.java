/*
 * Robolectric tests for the offline downloading screen, whose single list joins three sources in
 * order: recorded videos from DownloadVideoManager, live replays from VodDownloadManager, and
 * Baijiayun rows from their own xUtils database. seed adds one row of each kind, and start opens
 * the screen and keeps its first fragment so the fragment's three lists can be read. live and
 * baijiayun turn a row's name into its adapter position, or -1 once the row is gone. Two tests
 * hold the VodDownLoader's monitor to stop the queued live transfer progressing until the test is
 * ready.
 */
package com.prisavan.offline;

import static com.prisavan.AppTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.download.VodDownLoader;
import com.prisavan.AppTestRunner;
import com.prisavan.activities.MainActivity;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.download.BeDownloadedActivityTest;
import com.prisavan.offline.activity.DownloadingActivity;
import com.prisavan.offline.fragment.DownloadingVoideFragment;
import com.prisavan.stub.ApiServer;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;
import com.prisavan_junioraccountant.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;

import app.download.DownloadListHelper;
import app.download.VodDownloadManager;

@RunWith(AppTestRunner.class)
public class DownloadingActivityTest {
    static ApiServer server;
    DownloadingActivity activity;
    DownloadingVoideFragment fragment;
    ListView list;
    /**
     * The recorded row from the latest seed; tests check its state and saved file after the screen
     * acts on it.
     */
    DownloadVideoInfo video;

    @BeforeClass
    public static void up() throws Exception {
        server = ApiServer.start();
    }

    /** One row of each kind: recorded (saved as state), live (queued in the downloader), Baijiayun (paused). */
    void seed(String name, DownloadState state) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        video = new DownloadVideoInfo();
        video.setUrlid("u-" + name);
        video.setLabel("录播" + name);
        video.setUrl(server.baseUrl + "/files/media.wav");
        // Saves into the app's external files directory, in a file named after the seed name; the
        // finished file's length is compared with stubs/data/media.wav.
        video.setFileSavePath(RuntimeEnvironment.getApplication().getExternalFilesDir("") + "/" + name + ".wav");
        video.setState(state);
        DownloadVideoManager.getInstance().db.saveBindingId(video);
        // Inserted at index 0 of the in-memory list, so taps and getView at position 0 reach this
        // recorded row.
        DownloadVideoManager.getInstance().downloadInfos.add(0, video);
        // Queues a live download whose vod id "v-" + name is what live and DownloadListHelper look
        // up.
        VodDownloadManager.getInstance().addDownload("v-" + name, "直播" + name, "会计", true, 0);
        BaijiayunDownloadInfo bjy = new BaijiayunDownloadInfo();
        bjy.setVodid("301");
        bjy.setLabel("百家云" + name);
        // A Baijiayun row in state 3 is expected to show the paused label.
        bjy.setState(3);
        // Written straight to the database named baijiayundownload at version 1, which the screen
        // reads its Baijiayun rows from.
        x.getDb(new DbManager.DaoConfig().setDbName("baijiayundownload").setDbVersion(1)).save(bjy);
    }

    void start() {
        activity = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        fragment = (DownloadingVoideFragment) activity.getSupportFragmentManager().getFragments().get(0);
        list = activity.findViewById(R.id.downloading_voide_lv);
    }

    void tap(int position) {
        BeDownloadedActivityTest.tap(list, position);
    }

    String text(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    int live(String name) {
        for (int i = 0; i < fragment.zhanShiList.size(); i++) {
            if (fragment.zhanShiList.get(i).getVodid().equals("v-" + name)) {
                // Live rows follow all recorded rows: with 2 recorded rows, the live row at index
                // 1 sits at position 3.
                return fragment.downloadVideoList.size() + i;
            }
        }
        return -1;
    }

    int baijiayun(String name) {
        for (int i = 0; i < fragment.baijiayunList.size(); i++) {
            if (fragment.baijiayunList.get(i).getLabel().equals("百家云" + name)) {
                // Baijiayun rows follow both earlier lists, so their combined size is added to the
                // index.
                return fragment.downloadVideoList.size() + fragment.zhanShiList.size() + i;
            }
        }
        return -1;
    }

    @Test
    public void startedRecordingDownloadsToTheEndBesideLiveAndBaijiayunRows() throws Exception {
        seed("a", DownloadState.STARTED);
        start();
        assertEquals("已暂停", text(baijiayun("a"), R.id.load_state));
        assertFalse(DownloadingActivity.showPauseTip);
        // A finished recorded download leaves the fragment's list; its state must be FINISHED and
        // its file the full length.
        await(() -> !fragment.downloadVideoList.contains(video));
        assertEquals(DownloadState.FINISHED, video.getState());
        assertEquals(new File("stubs/data/media.wav").length(), new File(video.getFileSavePath()).length());
        await(() -> "已完成".equals(text(live("a"), R.id.load_state)));
        // Tapping a paused Baijiayun row removes it from the fragment's list rather than resuming
        // it.
        tap(baijiayun("a"));
        await(() -> baijiayun("a") == -1);
        // DownloadListHelper reports only vod ids that were actually queued.
        assertTrue(DownloadListHelper.containsDownloadId("v-a"));
        assertFalse(DownloadListHelper.containsDownloadId("v-none"));
    }

    @Test
    public void liveRowPausesAndResumes() throws Exception {
        VodDownLoader downloader = VodDownloadManager.getInstance().downloader;
        // Holding the downloader's lock keeps the queued transfer from starting before the tap.
        synchronized (downloader) {
            seed("b", DownloadState.STOPPED);
            start();
            // The speed label already ends with kb/s before the transfer has moved.
            assertTrue(text(live("b"), R.id.download_speed).endsWith("kb/s"));
            tap(live("b"));
        }
        await(() -> "已暂停，点击继续下载".equals(text(live("b"), R.id.load_state)));
        tap(live("b"));
        await(() -> "已完成".equals(text(live("b"), R.id.load_state)));
        // Pausing and resuming the live row leaves the recorded row's STOPPED state untouched.
        assertEquals(DownloadState.STOPPED, video.getState());
    }

    @Test
    public void liveDownloadFinishedAfterLeavingTheScreenShowsFinished() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        VodDownLoader downloader = VodDownloadManager.getInstance().downloader;
        // Holding the downloader's lock keeps the download from reporting until the screen is gone.
        synchronized (downloader) {
            seed("e", DownloadState.STOPPED);
            // The screen runs its whole lifecycle and is destroyed before the lock is released, so
            // the live download can only finish after it is gone.
            Robolectric.buildActivity(DownloadingActivity.class).setup().pause().stop().destroy();
        }
        await(() -> VodDownloadManager.getInstance().getFinishedDownloads().stream().anyMatch(i -> i.getVodid().equals("v-e")));
        start();
        // A fresh screen must show the finished state taken from the manager's finished list.
        assertEquals("已完成", text(live("e"), R.id.load_state));
    }

    @Test
    public void deletesSelectedPositionsAcrossTheThreeLists() throws Exception {
        seed("c", DownloadState.STOPPED);
        start();
        View recordedRow = list.getAdapter().getView(0, null, list);
        // Offering a recorded row's view as convertView for a live position must produce a
        // different view, so the kinds never share a recycled row.
        assertNotSame(recordedRow, list.getAdapter().getView(live("c"), recordedRow, list));
        int recorded = fragment.downloadVideoList.size(), live = fragment.zhanShiList.size(), bjy = fragment.baijiayunList.size();
        activity.findViewById(R.id.downloading_edit).performClick();
        tap(0);
        tap(live("c"));
        tap(baijiayun("c"));
        // One row selected in each of the three lists gives a count of 3.
        assertEquals("已选 3 项", ((TextView) activity.findViewById(R.id.downloading_selected_count)).getText().toString());
        activity.findViewById(R.id.downloading_delete).performClick();
        assertFalse(activity.isEditMode);
        // Delete acts without a confirmation dialog, leaves edit mode, and removes one row from
        // each source.
        assertEquals(recorded + live + bjy - 3, list.getAdapter().getCount());
        assertEquals(-1, live("c"));
        assertEquals(-1, baijiayun("c"));
        assertFalse(DownloadListHelper.containsDownloadId("v-c"));
        assertEquals(recorded - 1, DownloadVideoManager.getInstance().getDownloadList().size());
    }

    @Test
    public void offlineTapAsksToOpenSettings() throws Exception {
        seed("d", DownloadState.STOPPED);
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so tapping the recorded row opens
        // the settings prompt instead of starting it.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.app_no_network), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The row stays STOPPED because the download never began.
        assertEquals(DownloadState.STOPPED, video.getState());
    }
}
