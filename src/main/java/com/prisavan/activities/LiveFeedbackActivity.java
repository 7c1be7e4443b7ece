/*
 * Only sets the placeholder layout; it reads no extras and returns no result.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan_junioraccountant.R;

/**
 * 直播反馈页
 */
public class LiveFeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
    }
}
