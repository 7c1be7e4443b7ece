/*
 * Shows the null_act layout and copies the telphone, code and token extras of the starting intent
 * into package-visible fields; an extra the intent lacks leaves its field null.
 */
package com.prisavan.loginandregister;

import android.os.Bundle;

import com.prisavan.activities.BaseActivity;
import com.prisavan_junioraccountant.R;

/**
 * 微信绑定：输入验证码页（收到 telphone、code、token）
 */
public class VerificationCodeBindWXActivity extends BaseActivity {
    String telphone;
    String code;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
        telphone = getIntent().getStringExtra("telphone");
        code = getIntent().getStringExtra("code");
        token = getIntent().getStringExtra("token");
    }
}
