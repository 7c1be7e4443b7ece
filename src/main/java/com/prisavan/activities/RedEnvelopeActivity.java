/*
 * Opens a placeholder page and keeps the coupon detail object and the red type string passed by
 * the launching intent.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.bean.RedCouponDetail;
import com.prisavan_junioraccountant.R;

/**
 * 优惠券领取页：extras redCouponDetail、redtype
 */
public class RedEnvelopeActivity extends BaseActivity {
    RedCouponDetail redCouponDetail;
    String redType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
        // Yields null when the extra is absent; a different Serializable type stored under this
        // key makes the cast throw.
        redCouponDetail = (RedCouponDetail) getIntent().getSerializableExtra("redCouponDetail");
        redType = getIntent().getStringExtra("redtype");
    }
}
