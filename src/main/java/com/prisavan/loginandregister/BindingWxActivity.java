/*
 * Links a third-party login identity (openid, unionid, avatar URL and nickname taken from the
 * launching intent) to an account named by a mobile number. The text watcher keeps the telphone
 * field equal to the input and shows the enabled send button only for 11 characters. A tap on that
 * button runs two requests in strict order: step 1 sends the identity and number and returns a
 * token, and only then step 2 sends the number and that token. A successful step 2 opens
 * VerificationCodeBindWXActivity with the number, the returned code and the token.
 */
package com.prisavan.loginandregister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.utils.LoadingDialogs;
import com.prisavan.utils.StringUtils;
import com.prisavan.utils.CommonParams;
import com.prisavan.utils.HttpHelper;
import com.prisavan.utils.IpUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_junioraccountant.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingWxActivity extends BaseActivity implements View.OnClickListener {


    private ImageView gobcak_iv;
    private TextView title_name_tv;
    private TextView hint_tv;
    private ImageView  clearusername_iv;
    private EditText entertelphone_et;
    private String openId;
    private String unionId;
    private String headimgurl;
    private String nick;
    private TextView telphone_tv;
    private String token;
   public String telphone;

   /**
    * Stays 0 unless initData saw the extra; when 1, this screen closes itself after opening the
    * code screen.
    */
   private int   myAccountAct=0;

    TextView getonmssage_btn;
    TextView getoffmssage_btn;

    /**
     * Never set in the code shown here; while it is nonzero the watcher leaves the buttons alone
     * and a successful step 2 does not open the code screen.
     */
    long countTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_binding_wx_layout);
        initData();
        initView();
        showTitleText();
        showHintText();
    }

    private void initData() {
        Intent intent = getIntent();
        openId = intent.getStringExtra("openid");
        unionId = intent.getStringExtra("unionid");
        headimgurl = intent.getStringExtra("headimgurl");
        nick = intent.getStringExtra("nick");
        //带有myAccuntAct参数时设为1，跳转验证码页面后关闭本页面
        if (!StringUtils.isEmpty(intent.getStringExtra("myAccuntAct"))) {
            myAccountAct=1;
        }
    }



    private void requestBindToken() {
        HashMap<String, String> map = CommonParams.build(this);
        map.put("source", "1");
        map.put("openid", openId);
        map.put("unionid", unionId);
        map.put("wx_headimage", headimgurl);
        // NO_WRAP keeps the encoded nickname on one line, with no line breaks inside the form
        // value.
        String base64Name = Base64.encodeToString(nick.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        map.put("mobile", telphone);
        map.put("appid", wxAppId);
        map.put("wx_nickname", base64Name);
        map.put("market", App.channelName);
        map.put("from", "androidapp");
        map.put("ip", IpUtils.getIp());
        map.put("weixin_version", String.valueOf(wxApi.getWXAppSupportAPI()));
        // The loading dialog opened in onClick is dismissed here on both outcomes. On errcode 0
        // the token is stored in the field before step 2 runs, because step 2 reads it from there.
        // Any other errcode shows the server's errmsg. A body that is not valid JSON only prints a
        // stack trace.
        HttpHelper.post(context, tag, App.apiBaseUrl + "/bindThird/bindinguser_step1", "【登录_注册】第三方登录_绑定帮考账号_第一步", map, response -> {
            dismissLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0) {
                    token = jsonObject.optString("token");
                    jsonObject.optInt("isregister");
                    requestVerificationCode();

                } else {
                    String errmsg = jsonObject.optString("errmsg");
                    ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissLoading();
            showToast(R.string.network_error);

        });
    }

    private void requestVerificationCode() {
        // Unlike step 1, this request carries only the number and the step 1 token, not the
        // CommonParams fields.
        HashMap<String, String> map = new HashMap<>(16);
        map.put("mobile", telphone);
        map.put("token", token);
        HttpHelper.post(context, tag, App.apiBaseUrl + "/bindThird/bindinguser_step2", "【登录_注册】第三方登录_绑定帮考账号_第二步", map, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0) {
                    String code = jsonObject.optString("code");
                    // The timer starts with the arguments 60000 and 1000 whenever the server
                    // accepts the request, even if navigation below is skipped.
                    new SendCodeTimer(this,60000, 1000).start();
                    // Navigation happens only when countTime is 0 at the moment the response
                    // arrives.
                    if (countTime == 0){
                        // The success toast needs a non-empty code, but the code extra is passed
                        // on either way, possibly empty.
                        if(code != null && code.length()>0){
                            ToastUtils.makeText(context,"验证码发送成功",Toast.LENGTH_LONG).show();
                        }
                        Intent intent=new Intent(this,VerificationCodeBindWXActivity.class);
                        intent.putExtra("telphone",telphone);
                        intent.putExtra("code",code);
                        intent.putExtra("token",token);
                        startActivity(intent);
                        if (myAccountAct == 1) {
                            finish();
                        }
                    }
                } else {
                    // Every nonzero errcode shows this fixed 60-second message, and the server's
                    // errmsg is ignored.
                    ToastUtils.makeText(context, "抱歉，60秒内只能发送一次验证码！", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissLoading();
            onNetworkError();
        });
    }

    private void initView() {

        //标题
        title_name_tv = findViewById(R.id.title_name_tv);
        //提示
        hint_tv = findViewById(R.id.hint_tv);
        //回退
        gobcak_iv = findViewById(R.id.gobcak_iv);

        entertelphone_et = findViewById(R.id.entertelphone_et);
        telphone_tv = findViewById(R.id.telphone_tv);
        getonmssage_btn = findViewById(R.id.getonmssage_btn);
        getoffmssage_btn = findViewById(R.id.getoffmssage_btn);
        clearusername_iv = findViewById(R.id.clearusername_iv);

        getonmssage_btn.setOnClickListener(this);
        clearusername_iv.setOnClickListener(this);
        gobcak_iv.setOnClickListener(this);

        // The field takes focus now. The keyboard request runs 500 ms later on a one-thread
        // executor instead of being called at once.
        entertelphone_et.setFocusable(true);
        entertelphone_et.setFocusableInTouchMode(true);
        entertelphone_et.requestFocus();
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        scheduledThreadPoolExecutor.schedule(() -> {
            InputMethodManager inputManager = (InputMethodManager) entertelphone_et.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(entertelphone_et, 0);
        }, 500, TimeUnit.MILLISECONDS);
        // The delayed task still runs; the thread ends after it.
        scheduledThreadPoolExecutor.shutdown();
        entertelphone_et.addTextChangedListener(mTextWatcher);
    }

    /**
     * TextWatcher
     * <p>
     * 实现输入字符长度监听
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the latest text from onTextChanged so that afterTextChanged can measure its
        // length.
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Examples: with 11 characters the enabled button shows; with 10 or 12 the disabled
            // one shows; with empty text the clear icon also hides.
            if (countTime == 0) {
                if (temp.length() > 0) {
                    clearusername_iv.setVisibility(View.VISIBLE);
                    if (temp.length() == 11) {
                        getoffmssage_btn.setVisibility(View.GONE);
                        getonmssage_btn.setVisibility(View.VISIBLE);

                    } else {
                        getoffmssage_btn.setVisibility(View.VISIBLE);
                        getonmssage_btn.setVisibility(View.GONE);
                    }

                } else {
                    clearusername_iv.setVisibility(View.GONE);
                    getoffmssage_btn.setVisibility(View.VISIBLE);
                    getonmssage_btn.setVisibility(View.GONE);
                }
            }
            // This runs on every change, even while countTime is nonzero, so onClick and both
            // requests always see the current input.
            telphone = entertelphone_et.getText().toString();
        }
    };


    /**
     * The first variant check that is true picks the title, and the last branch is the fallback.
     * showHintText follows the same order.
     */
    private void showTitleText() {
        String str = null;
        if(MainActivity.isFirstVariant()){
            str="关联帮考账号";
        }else if(MainActivity.isSecondVariant()){
            str="关联提分王账号";
        }else if(MainActivity.isThirdVariant()){
            str = "关联云题库账号";
        }else{
            str = "关联亿题库账号";
        }
        title_name_tv.setText(str);
    }

    private void showHintText() {
        String str = null;
        if(MainActivity.isFirstVariant()){
            str="为了关联您的课程，请绑定您的帮考网账号（一般是您的手机号）";
        }else if(MainActivity.isSecondVariant()){
            str="为了关联您的课程，请绑定您的提分王账号（一般是您的手机号）";
        }else if(MainActivity.isThirdVariant()) {
            str = "为了关联您的课程，请绑定您的云题库账号（一般是您的手机号）";
        }else {
            str = "为了关联您的课程，请绑定您的亿题库账号（一般是您的手机号）";
        }
        hint_tv.setText(str);
    }

    /**
     * Only delegates to BaseActivity.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
    }


    @Override
    public void onClick(View v) {
        // One listener serves the back icon, the enabled send button and the clear icon, and it
        // dispatches on the view id.
        int i = v.getId();
        if (i == R.id.gobcak_iv) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            //隐藏手机键盘
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            finish();

        } else if (i == R.id.getonmssage_btn) {
            // Only the length is checked here, not the characters. This matches the watcher's
            // 11-character rule for showing the button.
            if (telphone.length() == 11) {
                LoadingDialogs.show(context);
                requestBindToken();
            } else {
                telphone_tv.setTextColor(getResources().getColor(R.color.gd12513));
                telphone_tv.setText("手机号格式错误，请重新输入");
                telphone_tv.setVisibility(View.VISIBLE);
            }

        } else if (i == R.id.clearusername_iv) {
            // Clearing the text also fires the watcher, which updates telphone to empty. The
            // visibility calls below still reset the buttons when countTime is nonzero, because
            // the watcher skips them then.
            entertelphone_et.setText("");
            getoffmssage_btn.setVisibility(View.VISIBLE);
            getonmssage_btn.setVisibility(View.GONE);
            telphone_tv.setVisibility(View.GONE);
            clearusername_iv.setVisibility(View.GONE);

        }
    }

}
