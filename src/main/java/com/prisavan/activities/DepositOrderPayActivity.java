/*
 * Opens a placeholder page and copies the orderGuid and commodityId extras from the launching
 * intent into fields.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan_junioraccountant.R;

/**
 * 定金订单支付页：extras orderGuid、commodityId
 */
public class DepositOrderPayActivity extends BaseActivity {
    String orderGuid;
    String commodityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
        // Each extra the launcher omits leaves its field null; the keys are case-sensitive.
        orderGuid = getIntent().getStringExtra("orderGuid");
        commodityId = getIntent().getStringExtra("commodityId");
    }
}
