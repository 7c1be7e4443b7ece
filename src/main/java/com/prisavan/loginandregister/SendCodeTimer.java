/*
 * Holds the BindingWxActivity given at construction and, on each CountDownTimer tick and at the
 * finish, writes only that activity's countTime; total length and tick interval come from the
 * caller.
 */
package com.prisavan.loginandregister;

import android.os.CountDownTimer;

/**
 * 验证码发送倒计时：计时期间把剩余毫秒记在页面的 countTime，结束时归零
 */
public class SendCodeTimer extends CountDownTimer {
    private final BindingWxActivity activity;

    public SendCodeTimer(BindingWxActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.countTime = millisUntilFinished;
    }

    @Override
    public void onFinish() {
        activity.countTime = 0;
    }
}
