/*
 * Robolectric tests for the downloading screen, run against an ApiServer started once and shared
 * by every test. Each test starts from an empty download table, seeds rows with
 * BeDownloadedActivityTest.row, and builds the activity with start. It then taps rows or the edit
 * controls and checks both the list adapter and the rows read back through stored. The main looper
 * is idled after every UI action so posted work finishes before assertions run. refresh moves the
 * clock forward two seconds, and after it the list is expected to show downloads that have changed
 * state.
 */
package com.prisavan.download;

import static com.prisavan.AppTest.await;
import static com.prisavan.download.BeDownloadedActivityTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.AppTestRunner;
import com.prisavan.download.activities.BeDownloadingActivity;
import com.prisavan.stub.ApiServer;
import com.prisavan_junioraccountant.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import dao.DownloadInfoDao;

@RunWith(AppTestRunner.class)
public class BeDownloadingActivityTest {
    static final String COURSE = "初级会计实务";
    /**
     * Shared across tests; its baseUrl serves the media files that resumed downloads fetch.
     */
    static ApiServer server;
    BeDownloadingActivity activity;
    ListView videos;

    @BeforeClass
    public static void up() throws Exception {
        server = ApiServer.start();
    }


    @Before
    public void rows() throws Exception {
        // Clears the table so the row positions and counts asserted below start from nothing.
        BeDownloadedActivityTest.emptyDownloads();
    }

    void start() {
        // setup runs the full create/start/resume lifecycle, and the following idle lets posted
        // loading fill the list before the ListView is looked up.
        activity = Robolectric.buildActivity(BeDownloadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        videos = activity.findViewById(R.id.downloading_voide_lv);
    }

    void tap(int position) {
        // Idles after the click so handlers the tap posts have run before the caller asserts.
        BeDownloadedActivityTest.tap(videos, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void refresh() {
        // Advances the looper clock rather than only draining it, so delayed posts due within two
        // seconds also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    String state(int position) {
        // Asks the adapter for a fresh row view instead of reading an on-screen child, so the
        // label reflects current adapter data even though no layout pass has run.
        return ((TextView) videos.getAdapter().getView(position, null, videos).findViewById(R.id.download_state)).getText().toString();
    }

    static DownloadInfo stored(String title) throws Exception {
        // Returns the first row whose downloadtitle column equals title, or null when none
        // matches; the manage-mode test relies on the null after a delete.
        return DownloadInfoDao.getInstance().db().selector(DownloadInfo.class).where("downloadtitle", "=", title).findFirst();
    }

    @Test
    public void pausedRecordedVideoResumesToTheEndAndMovesToFinished() throws Exception {
        DownloadInfo info = row("1", COURSE, "录播一", DownloadManager.STOPPED);
        // Points the row at a file the ApiServer serves, so the finished file's length can be
        // compared with stubs/data/media.wav.
        info.setAlyurl(server.baseUrl + "/files/media.wav");
        DownloadInfoDao.getInstance().db().update(info);
        start();
        assertEquals("已暂停", state(0));
        tap(0);
        // await's condition cannot throw checked exceptions, so a database failure is rethrown
        // unchecked and fails the test.
        await(() -> {
            try {
                return stored("录播一").getAlystate() == DownloadManager.FINISHED;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        File file = new File(info.getFilesavepath());
        assertEquals(new File("stubs/data/media.wav").length(), file.length());
        assertEquals(file.length(), stored("录播一").getFilelength());
        assertEquals(100, stored("录播一").getProgress());
        refresh();
        // After the refresh the finished row is gone from this list and is returned by
        // getDownloadedVideos for the same course.
        assertEquals(0, videos.getAdapter().getCount());
        assertEquals("录播一", DownloadInfoDao.getInstance().getDownloadedVideos(COURSE).get(0).getDownloadtitle());
    }

    @Test
    public void genseeRowPausesThenResumesToTheEnd() throws Exception {
        // The vod id names the file, stubs/data/v-resume.wav, whose length the finished download
        // must match.
        row("2", COURSE, "直播回放", 1).setZhanshivodid("v-resume");
        start();
        assertEquals("下载中", state(0));
        tap(0);
        // A tap on a row labelled as downloading must store zhanshistate 3 straight away; the
        // label only reads paused after a refresh.
        assertEquals(3, stored("直播回放").getZhanshistate());
        refresh();
        assertEquals("已暂停", state(0));
        tap(0);
        // The second tap resumes the transfer; the test waits until VodDownloadManager reports no
        // unfinished entries, then expects zhanshistate 2 and finishstate 1.
        await(() -> VodDownloadManager.getIns().getNotFinishedInfoList().isEmpty());
        DownloadInfo done = stored("直播回放");
        assertEquals(2, done.getZhanshistate());
        assertEquals(1, done.getFinishstate());
        assertEquals(new File("stubs/data/v-resume.wav").length(), new File(done.getFilesavepath()).length());
        refresh();
        assertEquals(0, videos.getAdapter().getCount());
        assertEquals(1, DownloadInfoDao.getInstance().getDownloadedVideos(COURSE).size());
    }

    @Test
    public void manageModeDeletesAndEndsWhenTheListEmpties() throws Exception {
        row("5", COURSE, "CC视频", DownloadManager.STOPPED);
        DownloadInfo bjy = row("3", COURSE, "百家云", BjyDownloadManager.STOPPED);
        bjy.setBjyvodid("301");
        DownloadInfoDao.getInstance().db().update(bjy);
        row("2", COURSE, "直播回放", 3);
        row("1", COURSE, "录播一", DownloadManager.ERROR);
        start();
        // Rows were seeded in the reverse of this order, so the assertion fails if the list simply
        // kept insertion order.
        List<String> order = List.of("录播一", "直播回放", "百家云", "CC视频");
        for (int i = 0; i < 4; i++) {
            assertEquals(order.get(i), ((DownloadInfo) videos.getAdapter().getItem(i)).getDownloadtitle());
        }
        activity.findViewById(R.id.edit_tv).performClick();
        // In edit mode a tap selects the row instead of pausing or resuming it; position 2 is the
        // 百家云 row.
        tap(2);
        assertEquals("（1）", ((TextView) activity.findViewById(R.id.selected_num)).getText().toString());
        delete();
        // Deleting only part of the list keeps edit mode; the later select-all delete empties the
        // list, leaves edit mode and resets the button text.
        assertTrue(activity.isEditMode);
        assertEquals(3, videos.getAdapter().getCount());
        assertNull(stored("百家云"));
        activity.findViewById(R.id.all_selecte_tv).performClick();
        delete();
        assertFalse(activity.isEditMode);
        assertEquals("编辑", ((TextView) activity.findViewById(R.id.edit_tv)).getText().toString());
        assertEquals(0, videos.getAdapter().getCount());
        assertEquals(0, DownloadInfoDao.getInstance().db().selector(DownloadInfo.class).count());
        // The delete must clear VodDownloadManager's list as well as the database table.
        assertTrue(VodDownloadManager.getIns().getAllInfoList().isEmpty());
    }

    @Test
    public void recreatedScreenSelectsTheRowsItShows() throws Exception {
        row("1", COURSE, "录播一", DownloadManager.STOPPED);
        // recreate destroys the activity and builds a new one, as on a configuration change;
        // select-all must then count the rows the new instance shows.
        activity = Robolectric.buildActivity(BeDownloadingActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.edit_tv).performClick();
        activity.findViewById(R.id.all_selecte_tv).performClick();
        assertEquals("（1）", ((TextView) activity.findViewById(R.id.selected_num)).getText().toString());
    }

    @Test
    public void deletingTheWholeGenseeListDeletesEveryRow() throws Exception {
        row("2", COURSE, "第一讲", 3);
        row("2", COURSE, "第二讲", 3);
        row("2", COURSE, "第三讲", 3);
        // Hands the result of getAllInfoList straight back to delete; all three rows must leave
        // both the manager and the table.
        VodDownloadManager.getIns().delete(VodDownloadManager.getIns().getAllInfoList());
        assertTrue(VodDownloadManager.getIns().getAllInfoList().isEmpty());
        assertEquals(0, DownloadInfoDao.getInstance().db().selector(DownloadInfo.class).count());
    }

    /**
     * Clicks delete, idles so the confirmation dialog appears, confirms it, then idles again so
     * the deletion's posted work completes.
     */
    void delete() {
        activity.findViewById(R.id.delete_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
