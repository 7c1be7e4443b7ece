/*
 * Opens a placeholder page and copies four string extras from the launching intent into fields.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan_junioraccountant.R;

/**
 * 直播评价页：extras module、courseId、liveType、videoid
 */
public class LiveEvaluationActivity extends BaseActivity {
    String module;
    String courseId;
    String liveType;
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
        module = getIntent().getStringExtra("module");
        courseId = getIntent().getStringExtra("courseId");
        liveType = getIntent().getStringExtra("liveType");
        // The key is the lowercase videoid, unlike the camel-case keys above, so launchers have to
        // use that exact spelling or the field stays null.
        videoId = getIntent().getStringExtra("videoid");
    }
}
