/*
 * Checks the screen listing one course's finished downloads, which has a video tab and a handout
 * tab, against rows written straight into the download database. Before each test, the database
 * and the download manager's list are emptied and refilled with the same mix: finished and
 * unfinished rows per terrace, plus one finished row of another course. Helpers start the screen,
 * tap rows and click views, idling the main looper so posted work has run before each assertion.
 * The tests cover tab contents and reload, selection and delete, recreation, which player each row
 * opens and when edit mode may start.
 */
package com.prisavan.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.prisavan.App;
import com.prisavan.AppTestRunner;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.prisavan.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.bean.LocalCacheBean;
import com.prisavan.cclive.activity.CCOfflineActivity;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan.offline.activity.PDFLookActivity;
import com.prisavan.question.QuestionVideoActNew;
import com.prisavan.stub.ApiServer;
import com.prisavan.zhanshi.activity.ZhanShiOfflineVodPlayAct;
import com.prisavan_junioraccountant.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dao.DownloadInfoDao;

@RunWith(AppTestRunner.class)
public class BeDownloadedActivityTest {
    /**
     * The course most tests show; row titles are unique within it, so lists are compared by title.
     */
    static final String COURSE = "初级会计实务";

    @BeforeClass
    public static void up() throws Exception {
        ApiServer.start();
    }

    /** A row of the download database; state goes to the terrace's own state field. */
    static DownloadInfo row(String terrace, String course, String title, int state) throws Exception {
        // Terrace 2 rows are handed to VodDownloadManager, which keeps them in its list. Other
        // terraces are saved directly to the database, terrace 3 setting bjystate and the rest
        // alystate. The save path is the files dir plus the title, which the player tests check.
        DownloadInfo info = new DownloadInfo();
        info.setTerrace(terrace);
        info.setCoursetitle(course);
        info.setDownloadtitle(title);
        info.setFilesavepath(RuntimeEnvironment.getApplication().getFilesDir() + "/" + title);
        if (terrace.equals("2")) {
            info.setZhanshistate(state);
            info.setZhanshivodid("z" + title.hashCode());
            VodDownloadManager.getIns().newDownloadInfo(info);
            return info;
        }
        if (terrace.equals("3")) {
            info.setBjystate(state);
        } else {
            info.setAlystate(state);
        }
        info.setAlyurl("http://files/" + title);
        info.setAlyurlid("id-" + title);
        DownloadInfoDao.getInstance().db().saveBindingId(info);
        return info;
    }

    /** The app started by the launcher, with no downloads yet. */
    static void emptyDownloads() throws Exception {
        // Leaves no rows from earlier tests, in the database or in the manager's in-memory list.
        App.getInstance().initSdks();
        DownloadInfoDao.getInstance().db().delete(DownloadInfo.class);
        VodDownloadManager.getIns().getAllInfoList().clear();
    }

    @Before
    public void rows() throws Exception {
        emptyDownloads();
        // The screen lists rows with state 2, or state 4 for terrace 3; 录播未完, 直播未完 and 讲义未完 stay
        // hidden.
        row("1", COURSE, "录播一", 2);
        row("1", COURSE, "录播未完", 1);
        row("2", COURSE, "直播回放", 2);
        row("2", COURSE, "直播未完", 3);
        DownloadInfo bjy = row("3", COURSE, "百家云回放", 4);
        bjy.setBjyvodid("301");
        bjy.setBjytvid("room-9");
        DownloadInfo bjyPlain = row("3", COURSE, "百家云点播", 4);
        bjyPlain.setBjyvodid("302");
        bjyPlain.setBjytype(1);
        bjyPlain.setBjytoken("tk");
        // row() has already saved these two, so the ids set afterwards need an update to reach the
        // database.
        DownloadInfoDao.getInstance().db().update(bjy);
        DownloadInfoDao.getInstance().db().update(bjyPlain);
        row("5", COURSE, "CC视频", 2);
        row("4", COURSE, "讲义一", 2);
        row("4", COURSE, "讲义未完", 3);
        row("1", "经济法基础", "别的课程", 2);
    }

    static ActivityController<BeDownloadedActivity> controller(String course) {
        LocalCacheBean bean = new LocalCacheBean();
        bean.setCoursetitle(course);
        // The course goes in as a LocalCacheBean under "localcourse"; setup() takes the screen
        // through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeDownloadedActivity.class).putExtra("localcourse", bean);
        return Robolectric.buildActivity(BeDownloadedActivity.class, intent).setup();
    }

    static BeDownloadedActivity start(String course) {
        BeDownloadedActivity activity = controller(course).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((DownloadInfo) list.getAdapter().getItem(i)).getDownloadtitle());
        }
        return titles;
    }

    public static void tap(ListView list, int position) {
        // The row view is built from the adapter rather than taken from the list, so a tap does
        // not depend on the list having laid out child views.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void click(BeDownloadedActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsListTheCoursesFinishedDownloadsAndReload() throws Exception {
        BeDownloadedActivity a = start(COURSE);
        ListView videos = a.findViewById(R.id.downloaded_voide_lv);
        // The video tab lists finished rows in insertion order, and only the finished handout
        // appears on the handout tab.
        assertEquals(List.of("录播一", "直播回放", "百家云回放", "百家云点播", "CC视频"), titles(videos));
        click(a, R.id.handout_ll);
        assertEquals(List.of("讲义一"), titles(a.findViewById(R.id.handout_lv)));
        // Changing the state in the database alone is enough: within 2 s of looper time the screen
        // reloads and lists six videos.
        DownloadInfo done = DownloadInfoDao.getInstance().db().selector(DownloadInfo.class).where("downloadtitle", "=", "录播未完").findFirst();
        done.setAlystate(DownloadManager.FINISHED);
        DownloadInfoDao.getInstance().db().update(done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(6, videos.getAdapter().getCount());
    }

    @Test
    public void selectAllAndDeleteRemovesThroughEachManager() throws Exception {
        // A file at the row's save path lets the test check that deleting also removes it from
        // disk.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "录播一");
        assertTrue(file.createNewFile());
        BeDownloadedActivity a = start(COURSE);
        click(a, R.id.edit_tv);
        tap(a.findViewById(R.id.downloaded_voide_lv), 0);
        assertEquals("（1）", ((TextView) a.findViewById(R.id.selected_num)).getText().toString());
        // Select all counts only the five rows of the current video tab, and the button text
        // switches to its cancel label.
        click(a, R.id.all_selecte_tv);
        assertEquals("（5）", ((TextView) a.findViewById(R.id.selected_num)).getText().toString());
        assertEquals("取消全选", ((TextView) a.findViewById(R.id.all_selecte_tv)).getText().toString());
        click(a, R.id.delete_ll);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除所选内容么？", shadowOf(dialog).getMessage().toString());
        // Confirming deletes the selected rows and their files and clears the count label.
        // Unfinished rows, handouts and the other course are left, and the manager's list keeps
        // only 直播未完.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) a.findViewById(R.id.downloaded_voide_lv)).getAdapter().getCount());
        assertEquals("", ((TextView) a.findViewById(R.id.selected_num)).getText().toString());
        assertFalse(file.exists());
        List<String> left = new ArrayList<>();
        for (DownloadInfo info : DownloadInfoDao.getInstance().db().findAll(DownloadInfo.class)) {
            left.add(info.getDownloadtitle());
        }
        assertEquals(List.of("录播未完", "直播未完", "讲义一", "讲义未完", "别的课程"), left);
        assertEquals(1, VodDownloadManager.getIns().getAllInfoList().size());
    }

    @Test
    public void recreatedScreenEditsTheTabsItShows() {
        // recreate() destroys and rebuilds the screen; editing must still work on the video tab it
        // then shows.
        BeDownloadedActivity a = controller(COURSE).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.edit_tv);
        click(a, R.id.all_selecte_tv);
        assertEquals("（5）", ((TextView) a.findViewById(R.id.selected_num)).getText().toString());
    }

    @Test
    public void tapOpensEachTerracesPlayerAndTheHandoutViewer() {
        BeDownloadedActivity a = start(COURSE);
        ListView videos = a.findViewById(R.id.downloaded_voide_lv);
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/";
        // Each terrace opens its own player. Terrace 1 passes its url id and save path. Terrace 2
        // passes the save path as vid. Terrace 3 with a bjytvid opens the replay room with the vod
        // id inside a JSON model; with bjytype 1 it opens the offline player with its token.
        // Terrace 5 passes the row's database id.
        tap(videos, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionVideoActNew.class.getName(), i.getComponent().getClassName());
        assertEquals("id-录播一", i.getStringExtra("vid"));
        assertEquals(dir + "录播一", i.getStringExtra("videoPath"));
        tap(videos, 1);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(ZhanShiOfflineVodPlayAct.class.getName(), i.getComponent().getClassName());
        assertEquals(dir + "直播回放", i.getStringExtra("vid"));
        tap(videos, 2);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(BJYReplayChatRoomActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(301, JsonParser.parseString(i.getStringExtra("videoDownloadModel")).getAsJsonObject().get("videoId").getAsLong());
        assertEquals("room-9", i.getStringExtra("channelnumber"));
        tap(videos, 3);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(BaiJiaYunOfflineVodPlayAct.class.getName(), i.getComponent().getClassName());
        assertEquals("tk", i.getStringExtra("token"));
        assertEquals(dir + "百家云点播", i.getStringExtra("vid"));
        tap(videos, 4);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(CCOfflineActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(((DownloadInfo) videos.getAdapter().getItem(4)).getId(), i.getLongExtra("ccdowninfoID", -1));
        // A handout opens the PDF viewer with its save path, url and title.
        click(a, R.id.handout_ll);
        tap(a.findViewById(R.id.handout_lv), 0);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(PDFLookActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(dir + "讲义一", i.getStringExtra("pdfPath"));
        assertEquals("http://files/讲义一", i.getStringExtra("pdfUrl"));
        assertEquals("讲义一", i.getStringExtra("pdfName"));
    }

    @Test
    public void editModeNeedsRowsOnTheTab() {
        // This course has one finished video and no handouts. Edit on the empty handout tab is
        // refused and the edit bar stays hidden, and switching tabs ends edit mode.
        BeDownloadedActivity a = start("经济法基础");
        click(a, R.id.handout_ll);
        click(a, R.id.edit_tv);
        assertFalse(a.isEditMode);
        assertEquals(View.GONE, a.findViewById(R.id.edit_ll).getVisibility());
        click(a, R.id.voide_ll);
        click(a, R.id.edit_tv);
        assertTrue(a.isEditMode);
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_ll).getVisibility());
        click(a, R.id.handout_ll);
        assertFalse(a.isEditMode);
    }
}
