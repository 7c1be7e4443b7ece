/*
 * Opens a placeholder page and keeps the draw details and live id passed by the launching intent.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.bean.DrawDetailBean;
import com.prisavan_junioraccountant.R;

/**
 * 抽奖页：extras drawdetailbean、liveId
 */
public class DrawActivity extends BaseActivity {
    DrawDetailBean drawDetail;
    String liveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
        // The cast yields null when the extra is absent, and throws ClassCastException if another
        // Serializable type was stored under this key.
        drawDetail = (DrawDetailBean) getIntent().getSerializableExtra("drawdetailbean");
        liveId = getIntent().getStringExtra("liveId");
    }
}
