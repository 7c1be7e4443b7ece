/*
 * Opens a placeholder page and keeps the deposit product passed under the SingleDepositBean key.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.bean.SingleDepositBean;
import com.prisavan_junioraccountant.R;

/**
 * 定金商品页：extras SingleDepositBean
 */
public class SingleDepositActivity extends BaseActivity {
    SingleDepositBean depositBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
        // An absent extra gives null; the key is case-sensitive and must match exactly.
        depositBean = (SingleDepositBean) getIntent().getSerializableExtra("SingleDepositBean");
    }
}
