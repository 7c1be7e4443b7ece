/*
 * Opens a placeholder page and keeps the activityId extra from the launching intent; the field
 * stays null when the extra is missing.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan_junioraccountant.R;

/**
 * 定金活动页：extras activityId
 */
public class DepositActActActivity extends BaseActivity {
    String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
        activityId = getIntent().getStringExtra("activityId");
    }
}
