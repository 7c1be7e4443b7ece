/*
 * Screen that only inflates the null_act layout after the inherited onCreate runs; it adds nothing
 * else.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan_junioraccountant.R;

/**
 * 商品页
 */
public class MerchandiseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
    }
}
