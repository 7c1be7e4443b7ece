/*
 * Dialog that shows each prize as a text row of its name and time. The constructor makes a
 * vertical LinearLayout the content and fills it, and setPrize can refill it later.
 */
package com.prisavan.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.bean.MyPrizeBean;

/**
 * 我的奖品：奖品名与中奖时间列表
 */
public class DrawPrizeDialog extends Dialog {
    private final LinearLayout list;

    public DrawPrizeDialog(Activity activity, Context context, MyPrizeBean prize) {
        super(activity);
        setTitle("我的奖品");
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Padding values are in pixels, not dp, so the visible spacing varies with screen density.
        list.setPadding(32, 16, 32, 32);
        setContentView(list);
        setPrize(prize);
    }

    public void setPrize(MyPrizeBean prize) {
        // Clearing first makes setPrize replace the rows instead of appending to them.
        list.removeAllViews();
        for (MyPrizeBean.Prize item : prize.getList()) {
            TextView line = new TextView(getContext());
            line.setPadding(0, 8, 0, 8);
            line.setText(item.getPrizeName() + "  " + item.getTime());
            list.addView(line);
        }
    }
}
