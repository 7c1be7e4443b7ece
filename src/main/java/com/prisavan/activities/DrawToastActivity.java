/*
 * Opens a placeholder page and stores the toasttype extra, which stays null if the launcher sent
 * none.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan_junioraccountant.R;

/**
 * 抽奖提示页（无抽奖次数等）：extras toasttype
 */
public class DrawToastActivity extends BaseActivity {
    String toastType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
        toastType = getIntent().getStringExtra("toasttype");
    }
}
