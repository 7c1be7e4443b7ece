/*
 * Builds its whole view in code as one centered TextView from the fragment arguments, treating
 * missing arguments as an empty bundle. With no kejianurl it shows only the empty text; otherwise
 * it shows the title and, on tap, sends an ACTION_VIEW intent for the parsed url so another app
 * opens it.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 讲义页：参数 title、kejianurl（讲义地址，空时提示暂无讲义）、kpid、tag；点击用系统应用打开讲义
 */
public class HandOutFragment extends BaseFragmentNew {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String url = args.getString("kejianurl");
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(url)) {
            view.setText("暂无讲义");
        } else {
            view.setText("《" + args.getString("title") + "》讲义\n点击查看");
            view.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        }
        return view;
    }
}
