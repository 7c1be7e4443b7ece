/*
 * Only sets the placeholder layout; it reads no extras and returns no result.
 */
package com.prisavan.baijiayun.activity;

import android.os.Bundle;

import com.prisavan.activities.BaseActivity;
import com.prisavan_junioraccountant.R;

/**
 * 百家云离线播放页
 */
public class BaiJiaYunOfflineVodPlayAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
    }
}
