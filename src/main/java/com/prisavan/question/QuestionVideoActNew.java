/*
 * Activity that only sets the null_act layout. Callers start it through createIntent, which builds
 * an explicit Intent for this class with no extras.
 */
package com.prisavan.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisavan.activities.BaseActivity;
import com.prisavan_junioraccountant.R;

/**
 * 视频播放页
 */
public class QuestionVideoActNew extends BaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, QuestionVideoActNew.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.null_act);
    }
}
