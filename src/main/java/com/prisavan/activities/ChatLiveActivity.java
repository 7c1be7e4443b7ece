/*
 * Shows a text box prefilled with the caller's draft. When send is tapped, it returns the box's
 * text to the caller and closes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.prisavan_junioraccountant.R;

/**
 * 直播聊天输入：extra message 为已输入的文字，发送时以 msg 返回（RESULT_OK）
 */
public class ChatLiveActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_live);
        EditText edit = findViewById(R.id.chat_live_edit);
        // A missing message extra gives null, which leaves the box empty.
        edit.setText(getIntent().getStringExtra("message"));
        findViewById(R.id.chat_live_send).setOnClickListener(v -> {
            // The text goes back unchecked, so an empty box returns an empty string under msg.
            setResult(RESULT_OK, new Intent().putExtra("msg", edit.getText().toString()));
            finish();
        });
    }
}
