/*
 * Robolectric tests for the chat in LiveChatRoomOtherActivity, run against an ApiServer stub.
 * open() saves an account with the given session id and launches the room for a chat group. say()
 * types a line through ChatLiveActivity and sends it. post() sends lines as other users straight
 * to the stub over HTTP. chat() and line() read what the room's list adapter holds. Together they
 * cover history and join notices, live lines, blank input, sharing, leaving and a refused chat
 * login.
 */
package com.prisavan.zhanshi.activity;

import static com.prisavan.AppTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.AppTestRunner;
import com.prisavan.activities.ChatLiveActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.Chatlog;
import com.prisavan.stub.ApiServer;
import com.prisavan_junioraccountant.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import chat.ChatAdapter;

@RunWith(AppTestRunner.class)
public class LiveChatRoomOtherActivityTest {
    /**
     * Shared by every test in the class, so request counts must be measured against a baseline
     * taken before each action.
     */
    static ApiServer server;
    ActivityController<LiveChatRoomOtherActivity> controller;
    LiveChatRoomOtherActivity room;

    @BeforeClass
    public static void up() throws Exception {
        server = ApiServer.start();
    }

    /**
     * The session id is a parameter so a test can pass one the stub refuses ("expired").
     */
    void open(String uid, String sessionid, String group) {
        Account account = new Account();
        account.setUid(uid);
        account.setSessionid(sessionid);
        App.saveAccount(RuntimeEnvironment.getApplication(), account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChatRoomOtherActivity.class)
                .putExtra("channelnumber", "c9").putExtra("courseId", "k1").putExtra("talkroomid", group)
                .putExtra("title", "第三章 负债").putExtra("starttime", "2020-01-01 08:00:00").putExtra("domain", "d")
                .putExtra("number", "n1").putExtra("studentClientToken", "c").putExtra("serviceType", "webcast")
                .putExtra("uid", "20001").putExtra("sdkid", "s1").putExtra("liveId", "L9");
        controller = Robolectric.buildActivity(LiveChatRoomOtherActivity.class, intent).setup();
        room = controller.get();
    }

    /**
     * Null until the room has set its adapter, which is why the tests await a non-null value
     * first.
     */
    ChatAdapter chat() {
        return (ChatAdapter) ((ListView) room.findViewById(R.id.id_chat_container)).getAdapter();
    }

    /**
     * Joins nickname and content with a full-width colon, the same form the assertions use.
     */
    String line(int i) {
        Chatlog item = chat().getItem(i);
        return item.getNickname() + "：" + item.getChatcontent();
    }

    /** Types a line in ChatLiveActivity, brings it back and sends it. */
    void say(String text) {
        room.findViewById(R.id.tvChat).performClick();
        Intent typing = shadowOf(room).getNextStartedActivityForResult().intent;
        ChatLiveActivity input = Robolectric.buildActivity(ChatLiveActivity.class, typing).setup().get();
        ((TextView) input.findViewById(R.id.chat_live_edit)).setText(text);
        input.findViewById(R.id.chat_live_send).performClick();
        // Results are not routed between separately built activities, so the code and data intent
        // are handed back by hand before tv_send is clicked.
        shadowOf(room).receiveResult(typing, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        room.findViewById(R.id.tv_send).performClick();
    }

    /**
     * Returns "" when there is no dialog or it has no message view, so await conditions can call
     * equals without a null check.
     */
    static String message() {
        TextView text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /** Another user (or the command sender) sends a line to the room of channel through the API stand-in. */
    static void post(String uid, String channel, String content) throws Exception {
        // The request goes directly to the stub named by the system property and skips the app;
        // only the content is URL-encoded, and the session id follows the same "s-" + uid form as
        // open().
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("app.apiBaseUrl") + "/live/addchatlog").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("uid=" + uid + "&sessionid=s-" + uid + "&channelnumber=" + channel + "&chatcontent="
                    + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // A failed post fails the test at once instead of leaving an await to time out.
        assertEquals(200, conn.getResponseCode());
    }

    @Test
    public void chatLogsInJoinsShowsHistoryNewLinesAndSentLines() throws Exception {
        open("10003", "s-10003", "g9");
        await(() -> chat() != null);
        say("大家好");
        await(() -> chat().getCount() == 1);
        assertEquals("老王：大家好", line(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ChatAdapter left = chat();
        // The first room is torn down before the second opens, so its adapter left behind should
        // stop receiving lines.
        controller.pause().stop().destroy();

        open("10001", "s-10001", "g9");
        // The newcomer sees the earlier line as history, followed by its own join notice.
        await(() -> chat() != null && chat().getCount() == 2);
        assertEquals("老王：大家好", line(0));
        assertEquals("小会计：小会计加入聊天室", line(1));
        post("10003", "c9", "老师好");
        // The assertions expect this sender's line to appear under the visitor nickname.
        post("0844766858E6617F79D5CE022CDBE736", "c9", "欢迎");
        await(() -> chat().getCount() == 4);
        assertEquals("老王：老师好", line(2));
        assertEquals("游客：欢迎", line(3));
        say("收到");
        await(() -> chat().getCount() == 5);
        assertEquals("小会计：收到", line(4));
        // Index 3 is the fourth addchatlog request: one from the first say(), two from post(),
        // then this line.
        assertEquals("收到", server.sent("/live/addchatlog").get(3).get("chatcontent"));
        assertEquals(1, left.getCount());
    }

    @Test
    public void emptyOrRefusedLinesShareAndLeave() throws Exception {
        open("10001", "s-10001", "g9b");
        await(() -> chat() != null);
        // With nothing typed, tv_send only shows the empty-input toast.
        room.findViewById(R.id.tv_send).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        // A line of spaces gets past the room and is refused asynchronously with a different
        // toast; nothing is added to the list.
        say("   ");
        await(() -> "聊天内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, chat().getCount());

        room.findViewById(R.id.id_tv_Invite_Friends).performClick();
        assertEquals("安装微信可分享", ShadowToast.getTextOfLatestToast());
        room.onBackPressed();
        // The confirm dialog appears only after the main Looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("是否退出直播？", message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void refusedLoginIsRetriedFourTimesThenTheRoomCloses() throws Exception {
        // Baseline taken because earlier tests in the class also fetch tokens from the same stub.
        int before = server.sent("/live/getchatroomtoken").size();
        open("10001", "expired", "g9c");
        await(() -> message().equals("聊天室初始化失败,请退出重新进入！"));
        // Five requests: the first attempt plus four retries, after which the failure dialog is
        // shown.
        assertEquals(5, server.sent("/live/getchatroomtoken").size() - before);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(room.isFinishing());
    }
}
