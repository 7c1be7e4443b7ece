/*
 * Lets the user edit the nickname. On save it trims the text and rejects an empty result with a
 * toast. Otherwise it writes the nickname into the stored account and closes with RESULT_OK.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.view.ToastUtils;
import com.prisavan_junioraccountant.R;

/**
 * 编辑昵称：保存到本地账户（调用方重新读取），extra title 为页面标题
 */
public class ModifyNicknameActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        ((TextView) findViewById(R.id.nickname_title)).setText(getIntent().getStringExtra("title"));
        EditText edit = findViewById(R.id.nickname_edit);
        findViewById(R.id.nickname_save).setOnClickListener(v -> {
            // Trimming first means input of only spaces becomes empty and is refused, and a saved
            // name never keeps spaces at its ends.
            String nickname = edit.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                ToastUtils.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Loads, changes and saves the whole account, so the other account fields are written
            // back as they were read.
            Account account = App.loadAccount(context);
            account.setNickname(nickname);
            App.saveAccount(context, account);
            // No data goes with the result; the caller learns the new name by reading the account
            // again.
            setResult(RESULT_OK);
            finish();
        });
    }
}
