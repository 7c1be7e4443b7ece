/*
 * Exercises App under Robolectric against a local API server started once for the class. The tests
 * cover SDK start-up from the launcher, the account's three-hour lifetime, session refresh, log
 * upload, upgrade prompts, the activity stack, course-tree restore and the course code filters.
 * Asynchronous work is waited on with await, which advances real time and the main looper
 * together. The server records requests by path, so tests read back what was sent. Tests that
 * change the server's data put it back, because the server is static and shared.
 */
package com.prisavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.TencentUpgradeActivity;
import com.prisavan.bean.Account;
import com.prisavan.download.VodDownloadManager;
import com.prisavan.stub.ApiServer;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sun.misc.Unsafe;

@RunWith(AppTestRunner.class)
public class AppTest {
    /**
     * Shared by every test in the class, so changes to server.data outlive the test that made
     * them.
     */
    static ApiServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = ApiServer.start();
    }

    /** Lets the clock run with real time (a countdown reads the wall clock) until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of a 10 ms sleep plus 10 ms of looper time, about 10 s at most;
        // the final assert fails if done still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Bugly builds UpgradeInfo only from its own server's answer. */
    private static UpgradeInfo upgradeInfo() throws Exception {
        // allocateInstance builds an UpgradeInfo without running any constructor, so all its
        // fields hold default values.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (UpgradeInfo) ((Unsafe) f.get(null)).allocateInstance(UpgradeInfo.class);
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherStartsSdks() throws Exception {
        // The base URL points at the local server started in up().
        assertTrue(App.apiBaseUrl.startsWith("http://127.0.0.1:"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(BaseActivity.wxApi);
        assertNotNull(VodDownloadManager.getIns().mDownloader);
        // The device id is filled in asynchronously and also saved under "deviceid" in
        // app_preferences.
        await(() -> !App.deviceId.isEmpty());
        assertEquals(App.deviceId, app().getSharedPreferences("app_preferences", 0).getString("deviceid", ""));
        assertEquals(App.deviceId, App.getDeviceId(app()));
        assertEquals("ytk", App.channelName);
        assertEquals("ytk", App.getChannelName(app()));
    }

    @Test
    public void accountLastsThreeHours() {
        Account account = new Account();
        account.setUid("10001");
        App.saveAccount(app(), account);
        Bundle saved = new Bundle();
        App.saveAccountToBundle(saved);
        // Restoring from an empty bundle keeps the saved account while it is still fresh.
        App.restoreAccountFromBundle(new Bundle());
        assertEquals("10001", App.loadAccount(app()).getUid());
        App.restoreAccountFromBundle(saved);
        assertEquals("10001", App.loadAccount(app()).getUid());
        // 10800001 ms is three hours plus 1 ms, so the saved account is just past its lifetime and
        // the next restore drops it.
        app().getSharedPreferences("app_preferences", 0).edit()
                .putLong("app_account_time", System.currentTimeMillis() - 10800001L).commit();
        App.restoreAccountFromBundle(new Bundle());
        assertNull(App.loadAccount(app()).getUid());
    }

    @Test
    public void sessionRefreshAnsweredByServer() throws Exception {
        App.getInstance().refreshSession("s-10001");
        await(() -> ShadowLog.getLogsForTag("App").stream().anyMatch(l -> l.msg.equals("刷新会话有效期成功")));
        // A session the server treats as expired produces the invalid-session log instead of the
        // success log.
        App.getInstance().refreshSession("expired");
        await(() -> ShadowLog.getLogsForTag("App").stream().anyMatch(l -> l.msg.contains("会话已失效")));
        // Refresh requests carry from=androidapp, as the server's record of the request shows.
        assertEquals("androidapp", server.sent("/userInfo/refreshSession").get(0).get("from"));
    }

    @Test
    public void pendingLogsUploaded() throws Exception {
        App.pendingLogs = new JSONArray().put("打开首页").put("打开直播");
        App app = App.getInstance();
        // A 1 s interval lets the upload fire within await's limit; the timer is cancelled
        // afterwards so it does not keep running into later tests.
        app.logIntervalSeconds = 1;
        app.startLogUploadTimer();
        await(() -> App.pendingLogs.length() == 0);
        app.cancelLogUpload();
        // The logs are sent as the JSON array text of pendingLogs.
        assertEquals("[\"打开首页\",\"打开直播\"]", server.sent("/applog/upload").get(0).get("logs"));
    }

    @Test
    public void upgradeOpensUpgradeScreenButNotOnFirstOpen() throws Exception {
        // After the first launch, an upgrade answer opens nothing. After a second launch, a null
        // info is still ignored, and only a real info opens TencentUpgradeActivity.
        Robolectric.buildActivity(MainActivity.class).setup();
        Beta.upgradeListener.onUpgrade(0, upgradeInfo(), false, false);
        assertNull(shadowOf(app()).getNextStartedActivity());
        Robolectric.buildActivity(MainActivity.class).setup();
        Beta.upgradeListener.onUpgrade(0, null, false, false);
        assertNull(shadowOf(app()).getNextStartedActivity());
        Beta.upgradeListener.onUpgrade(0, upgradeInfo(), false, false);
        assertEquals(TencentUpgradeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeCheckerOpensUpgradeScreenForNewerVersion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.getInstance().startUpgradeCheck(main);
        await(() -> server.sent("/appversion/checkupgrade").size() == 1);
        // Idling delivers the check's result; with the server's unchanged latest version, no
        // upgrade screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        App.getInstance().cancelUpgradeCheck();
        // Raising latest to 2.9.0 makes the server report a newer version; the earlier check is
        // cancelled first so only one runs.
        server.data.getJSONObject("appversion").put("latest", "2.9.0");
        App.getInstance().startUpgradeCheck(main);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(TencentUpgradeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Restores the shared server data for later tests.
        server.data.getJSONObject("appversion").put("latest", "2.8.7");
    }

    @Test
    public void activityStack() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<TencentUpgradeActivity> upgrade = Robolectric.buildActivity(TencentUpgradeActivity.class).setup();
        assertTrue(App.hasActivityOfClass(TencentUpgradeActivity.class));
        // Every tracked activity except those of the given class is finished.
        // finishActivitiesOfClass then finishes only that class, and a destroyed activity leaves
        // the tracked set.
        App.finishOtherActivities(TencentUpgradeActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(upgrade.get().isFinishing());
        App.finishActivitiesOfClass(TencentUpgradeActivity.class);
        assertTrue(upgrade.get().isFinishing());
        upgrade.destroy();
        assertFalse(App.hasActivityOfClass(TencentUpgradeActivity.class));
    }

    @Test
    public void courseTreeRestoredFromPrefs() {
        app().getSharedPreferences("app_preferences", 0).edit()
                .putString("App_category", "{\"courseList\":[{\"id\":\"7\"},{\"id\":\"8\"}]}").commit();
        // Clearing homeSelectCourse makes getInstance rebuild it from the App_category JSON, and
        // currentCourse becomes the first course in that list.
        app().homeSelectCourse = null;
        App restored = App.getInstance();
        assertEquals(2, restored.homeSelectCourse.getCourseList().size());
        assertSame(restored.homeSelectCourse.getCourseList().get(0), restored.currentCourse);
    }

    @Test
    public void courseCodesAndTypeNames() {
        // Each listed code is rejected, while other codes and null pass; an unmapped type number
        // gives an empty name.
        for (String code : new String[]{"5", "6", "11", "46", "293"}) {
            assertFalse(CourseCodeFilter.isCourseCodeAllowed(code));
        }
        assertTrue(CourseCodeFilter.isCourseCodeAllowed("7"));
        assertTrue(CourseCodeFilter.isCourseCodeAllowed(null));
        assertEquals("VIP\u73ed", CourseTypeNames.getCourseTypeName(2));
        assertEquals("\u76f4\u64ad\u8bfe\u7a0b", CourseTypeNames.getCourseTypeName(7));
        assertEquals("", CourseTypeNames.getCourseTypeName(3));
    }
}
