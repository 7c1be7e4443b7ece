/*
 * Opens a screen whose content is only the null_act layout, with no other setup.
 */
package com.prisavan.offline.activity;

import android.os.Bundle;

import com.prisavan.activities.BaseActivity;
import com.prisavan_junioraccountant.R;

/**
 * 讲义查看页
 */
public class PDFLookActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
    }
}
