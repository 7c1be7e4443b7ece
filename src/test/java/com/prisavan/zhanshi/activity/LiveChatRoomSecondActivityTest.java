/*
 * Robolectric tests for LiveChatRoomSecondActivity: a promotion banner built from the stub's
 * coupons, deposits and draws, its auto-scroll and expiry, leaving a chat group, and commands
 * pushed through the chat. open() launches a room for a liveId and a group. item() and tap()
 * scroll the banner, lay it out and click a position, then wait for the activity it starts. chat()
 * snapshots the list as text. scheduledThreads() and texts() look at executor threads and at the
 * views inside a dialog.
 */
package com.prisavan.zhanshi.activity;

import static com.prisavan.AppTest.await;
import static com.prisavan.zhanshi.activity.LiveChatRoomOtherActivityTest.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.AppTestRunner;
import com.prisavan.activities.DepositActActActivity;
import com.prisavan.activities.DepositOrderPayActivity;
import com.prisavan.activities.DrawActivity;
import com.prisavan.activities.DrawToastActivity;
import com.prisavan.activities.RedEnvelopeActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.stub.ApiServer;
import com.prisavan.view.DrawPrizeDialog;
import com.prisavan_junioraccountant.R;
import com.tencent.imsdk.ImServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import chat.ChatAdapter;

@RunWith(AppTestRunner.class)
public class LiveChatRoomSecondActivityTest {
    /**
     * uid passed to post() for the command lines in the last test.
     */
    static final String SENDER = "0844766858E6617F79D5CE022CDBE736";
    /**
     * Shared across the class; one test adds rows to server.data, and they stay for every later
     * test.
     */
    static ApiServer server;
    ActivityController<LiveChatRoomSecondActivity> controller;
    LiveChatRoomSecondActivity room;
    RecyclerView banner;

    @BeforeClass
    public static void up() throws Exception {
        server = ApiServer.start();
    }

    void open() throws Exception {
        open("10001", "L10", "g10");
    }

    void open(String uid, String liveId, String group) throws Exception {
        Account account = new Account();
        account.setUid(uid);
        account.setSessionid("s-" + uid);
        App.saveAccount(RuntimeEnvironment.getApplication(), account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChatRoomSecondActivity.class)
                .putExtra("channelnumber", "c10").putExtra("courseId", "k1").putExtra("talkroomid", group)
                .putExtra("title", "第四章 收入").putExtra("starttime", "2020-01-01 08:00:00").putExtra("domain", "d")
                .putExtra("number", "n1").putExtra("studentClientToken", "c").putExtra("serviceType", "webcast")
                .putExtra("uid", "20001").putExtra("sdkid", "s1").putExtra("liveId", liveId);
        controller = Robolectric.buildActivity(LiveChatRoomSecondActivity.class, intent).setup();
        room = controller.get();
        banner = room.findViewById(R.id.red_recylelerview);
    }

    /**
     * Returns an empty list while there is no adapter; the copy does not change when new lines
     * arrive.
     */
    List<String> chat() {
        ChatAdapter chat = (ChatAdapter) ((ListView) room.findViewById(R.id.id_chat_container)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; chat != null && i < chat.getCount(); i++) {
            lines.add(chat.getItem(i).getNickname() + "：" + chat.getItem(i).getChatcontent());
        }
        return lines;
    }

    /**
     * Advancing the clock 1100 ms lets the scroll and layout pass run; without it
     * findViewHolderForAdapterPosition could return null and the lookup would throw.
     */
    View item(int position) {
        banner.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return banner.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits because the activity may be started only after an asynchronous fetch completes.
     */
    Intent tap(int position) throws Exception {
        item(position).performClick();
        await(() -> shadowOf(room).peekNextStartedActivity() != null);
        return shadowOf(room).getNextStartedActivity();
    }

    @Test
    public void bannerFromTheServerOpensCouponDepositsAndDrawsAndMyPrizes() throws Exception {
        open();
        await(() -> room.findViewById(R.id.layout_red_envelope).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, room.findViewById(R.id.id_tv_Invite_Friends).getVisibility());
        // Position 1 becoming the first fully visible item shows that the banner has scrolled on
        // its own.
        await(() -> ((LinearLayoutManager) banner.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 1);
        List<String> shown = new ArrayList<>();
        // Seven positions are read; the seventh repeats the first, so the banner shows its entries
        // again after the last one.
        for (int p = 0; p < 7; p++) {
            shown.add(((TextView) item(p)).getText().toString().split("\n")[0]);
        }
        assertEquals(Arrays.asList("¥50 优惠券", "¥10 优惠券", "定金 ¥100", "定金 ¥200", "抽奖", "抽奖", "¥50 优惠券"), shown);

        // Tapping a coupon in the banner opens it with redtype "1"; a coupon pushed through the
        // chat in the last test uses "0".
        Intent coupon = tap(0);
        assertEquals(RedEnvelopeActivity.class.getName(), coupon.getComponent().getClassName());
        assertTrue(coupon.getSerializableExtra("redCouponDetail") instanceof RedCouponDetail);
        assertEquals("1", coupon.getStringExtra("redtype"));
        Intent deposit = tap(2);
        assertEquals(DepositActActActivity.class.getName(), deposit.getComponent().getClassName());
        assertEquals("dj1", deposit.getStringExtra("activityId"));
        Intent pay = tap(3);
        assertEquals(DepositOrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("o2", pay.getStringExtra("orderGuid"));
        assertEquals("m2", pay.getStringExtra("commodityId"));
        // A draw with draw power 1 opens DrawActivity with the room's liveId; the draw at position
        // 5 opens DrawToastActivity instead.
        Intent draw = tap(4);
        assertEquals(DrawActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(1, ((DrawDetailBean) draw.getSerializableExtra("drawdetailbean")).getDrawPower());
        assertEquals("L10", draw.getStringExtra("liveId"));
        Intent noPower = tap(5);
        assertEquals(DrawToastActivity.class.getName(), noPower.getComponent().getClassName());

        assertEquals(View.VISIBLE, room.findViewById(R.id.my_liwu_layout).getVisibility());
        // The my-prizes entry opens a DrawPrizeDialog; its contents are searched with texts().
        room.findViewById(R.id.my_liwu_layout).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof DrawPrizeDialog);
        Dialog prizes = ShadowDialog.getLatestDialog();
        assertTrue(prizes.isShowing());
        assertTrue(texts(prizes.getWindow().getDecorView()).contains("讲义礼包  2024-05-01 20:00"));
    }

    @Test
    public void bannerTakesADragAfterItsLastCouponExpires() throws Exception {
        // A copy of the first coupon with id cp9 ends 5 s from now, and a new room L11 lists only
        // that coupon, so the banner holds a single entry.
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 5000));
        server.data.getJSONArray("coupons").put(new JSONObject(server.data.getJSONArray("coupons").getJSONObject(0).toString())
                .put("id", "cp9").put("endTime", end));
        server.data.getJSONArray("liverooms").put(new JSONObject().put("liveId", "L11").put("coupons", new JSONArray().put("cp9")));
        open("10001", "L11", "g10");
        // Waits until the coupon's countdown reads zero, then moves 1100 ms past the end before
        // the half-width drag.
        await(() -> banner.getChildCount() > 0 && ((TextView) banner.getChildAt(0)).getText().toString().endsWith("00:00:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        banner.scrollBy(banner.getWidth() / 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After the drag the banner has no children left, so the expired coupon has been removed.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void aViewerWhoLeavesQuitsTheGroupAndTheOthersGetTheTip() throws Exception {
        // Baseline, because threads from other tests may still be alive; opening the room must add
        // exactly one and destroying it must bring the count back.
        long scrollers = scheduledThreads();
        open("10003", "L10", "g12");
        await(() -> ((ListView) room.findViewById(R.id.id_chat_container)).getAdapter() != null);
        await(() -> scheduledThreads() == scrollers + 1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView left = room.findViewById(R.id.id_chat_container);
        int had = left.getAdapter().getCount();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> scheduledThreads() == scrollers);
        open("10001", "L10", "g12");
        // The second viewer sees the first viewer's leave notice before its own join notice.
        await(() -> chat().equals(Arrays.asList("老王：老王退出聊天室", "小会计：小会计加入聊天室")));
        // A line sent through the IM stub appears as the third entry, while the destroyed room's
        // adapter keeps its old count.
        ImServer.sendGroupText("g12", "10002", "再见");
        await(() -> chat().size() == 3);
        assertEquals(had, left.getAdapter().getCount());
    }

    /** Live threads of the app's scheduled executors (the banner's auto-scroll runs on one). */
    static long scheduledThreads() {
        // Threads are matched by the default executor name prefix "pool-" and by a
        // ScheduledThreadPoolExecutor frame in their stack, so any such executor counts, not just
        // the banner's.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().getName().startsWith("pool-")
                && Arrays.toString(e.getValue()).contains("ScheduledThreadPoolExecutor")).count();
    }

    /**
     * Depth-first walk that keeps only non-empty TextView texts; the two checks are independent,
     * and only ViewGroups are descended into.
     */
    static List<String> texts(View v) {
        List<String> list = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            list.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                list.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return list;
    }

    @Test
    public void commandsPushedThroughChatOpenTheCouponAndShowTeacherLines() throws Exception {
        open();
        ListView chat = room.findViewById(R.id.id_chat_container);
        await(() -> chat.getAdapter() != null);
        // A type "1" command carrying a coupon id makes the room fetch that coupon by id and open
        // it with redtype "0".
        post(SENDER, "c10", "{\"type\":\"1\",\"content\":\"cp2\"}");
        await(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent coupon = shadowOf(room).getNextStartedActivity();
        assertEquals(RedEnvelopeActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("0", coupon.getStringExtra("redtype"));
        assertEquals("cp2", server.sent("/coupon/findConponById").get(0).get("couponId"));

        // Of these three, only 101 (teacher line, nickname and content taken from the object) and
        // 102 (notice flagged isTeach) add chat lines, so the count reaches exactly 2 and type 7
        // adds none.
        post(SENDER, "c10", "{\"type\":\"7\",\"content\":\"d2\"}");
        post(SENDER, "c10", "{\"type\":\"101\",\"content\":{\"icourl\":\"\",\"nickname\":\"王老师\",\"content\":\"同学们好\"}}");
        post(SENDER, "c10", "{\"type\":\"102\",\"content\":\"五分钟后抽奖\"}");
        await(() -> chat.getAdapter().getCount() == 2);
        Chatlog teacher = ((ChatAdapter) chat.getAdapter()).getItem(0), notice = ((ChatAdapter) chat.getAdapter()).getItem(1);
        assertEquals("王老师：同学们好", teacher.getNickname() + "：" + teacher.getChatcontent());
        assertTrue(notice.isTeach());
        assertEquals("五分钟后抽奖", notice.getChatcontent());
        // None of these commands starts an activity.
        assertNull(shadowOf(room).getNextStartedActivity());
    }
}
