/*
 * Robolectric tests for the screen that binds a WeChat login to a phone account, run against a
 * shared ApiServer. open builds the activity with the WeChat identity in intent extras, and the
 * optional myAccuntAct extra selects the account-linking variant. Tests type a number, press the
 * send button and await the asynchronous reply. They then check the next activity's intent,
 * toasts, the error label, and the requests the server recorded through server.sent and bindCodes.
 */
package com.prisavan.loginandregister;

import static com.prisavan.AppTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.AppTestRunner;
import com.prisavan.activities.BaseActivity;
import com.prisavan.stub.ApiServer;
import com.prisavan_junioraccountant.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class BindingWxActivityTest {
    /**
     * Records the form fields of each request it receives and the code it issues per token, so
     * tests can check both directions.
     */
    static ApiServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = ApiServer.start();
    }

    @Before
    public void wechat() {
        // 本页面由微信登录后打开，此时启动页已初始化微信 API
        App.getInstance().initWechat();
    }


    private static BindingWxActivity open(boolean myAccount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingWxActivity.class)
                .putExtra("openid", "o-1").putExtra("unionid", "u-1").putExtra("headimgurl", "").putExtra("nick", "微信用户");
        if (myAccount) {
            // The extra is added only for the my-account variant; with it the title and hint
            // change and the screen closes after a successful send.
            intent.putExtra("myAccuntAct", "1");
        }
        return Robolectric.buildActivity(BindingWxActivity.class, intent).setup().get();
    }

    private static void type(BindingWxActivity a, String phone) {
        ((EditText) a.findViewById(R.id.entertelphone_et)).setText(phone);
    }

    private static int shown(BindingWxActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static boolean toast(String text) {
        // The null check keeps await polling until some toast exists, and a match needs the exact
        // text.
        return ShadowToast.getLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindOpensCodeScreenAndClosesForMyAccount() throws Exception {
        BindingWxActivity a = open(true);
        assertEquals("关联帮考账号", ((TextView) a.findViewById(R.id.title_name_tv)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.hint_tv)).getText().toString().contains("帮考网账号"));
        type(a, "13800000001");
        // An 11-digit number shows the active send button; the ten-digit number in the next test
        // shows the inactive one instead.
        assertEquals(View.VISIBLE, shown(a, R.id.getonmssage_btn));
        a.findViewById(R.id.getonmssage_btn).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VerificationCodeBindWXActivity.class.getName(), next.getComponent().getClassName());
        String token = next.getStringExtra("token");
        assertEquals("13800000001", next.getStringExtra("telphone"));
        // The code handed to the next screen must be the one the server issued for the token in
        // the same intent.
        assertEquals(server.bindCodes.get(token), next.getStringExtra("code"));
        assertTrue(a.isFinishing());
        Map<String, String> step1 = server.sent("/bindThird/bindinguser_step1").get(0);
        assertEquals("o-1", step1.get("openid"));
        assertEquals(BaseActivity.wxAppId, step1.get("appid"));
        // The nickname travels as Base64 (NO_WRAP) of its UTF-8 bytes, so it is decoded before
        // comparing.
        assertEquals("微信用户", new String(Base64.decode(step1.get("wx_nickname"), Base64.NO_WRAP), StandardCharsets.UTF_8));
        // The loading dialog must be dismissed once the next screen opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongNumberClearAndServerRefusals() throws Exception {
        BindingWxActivity a = open(false);
        type(a, "1380000000");
        assertEquals(View.GONE, shown(a, R.id.getonmssage_btn));
        assertEquals(View.VISIBLE, shown(a, R.id.getoffmssage_btn));
        a.findViewById(R.id.clearusername_iv).performClick();
        assertEquals("", a.telphone);
        assertEquals(View.GONE, shown(a, R.id.clearusername_iv));
        // step1 拒绝：显示服务器的 errmsg
        type(a, "10000000000");
        a.findViewById(R.id.getonmssage_btn).performClick();
        await(() -> toast("手机号码无效，请重新输入"));
        // 发送成功后本页不关闭；60 秒内再发被 step2 拒绝
        type(a, "13800000002");
        a.findViewById(R.id.getonmssage_btn).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertFalse(a.isFinishing());
        // A second send within 60 seconds is expected to be refused at step2 with the toast below.
        a.findViewById(R.id.getonmssage_btn).performClick();
        await(() -> toast("抱歉，60秒内只能发送一次验证码！"));
        // 倒计时中按钮不随输入变化，此时按下发送才检查号码位数
        assertTrue(a.countTime > 0);
        type(a, "1380000000");
        a.findViewById(R.id.getonmssage_btn).performClick();
        TextView error = a.findViewById(R.id.telphone_tv);
        assertEquals("手机号格式错误，请重新输入", error.getText().toString());
        // The error label must be shown in the red #d12513, not only given the message text.
        assertEquals(Color.parseColor("#d12513"), error.getCurrentTextColor());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void networkFailureHidesLoading() throws Exception {
        // Points the API at a loopback address with nothing listening, so the request fails with a
        // network error.
        App.apiBaseUrl = "http://127.0.0.1:1";
        BindingWxActivity a = open(false);
        type(a, "13800000003");
        a.findViewById(R.id.getonmssage_btn).performClick();
        // The loading dialog appears at once on click and must be gone after the network-error
        // toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> toast(a.getString(R.string.network_error)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
