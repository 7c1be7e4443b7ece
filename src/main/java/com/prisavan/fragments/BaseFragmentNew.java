/*
 * Keeps the host context from onAttach for showToast and subclass use, and offers a main-looper
 * handler. All of the handler's pending messages and callbacks are removed in onDestroy, so posted
 * work never runs after the fragment is destroyed.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.prisavan.view.ToastUtils;

/**
 * Fragment 基类：宿主 context、主线程 handler、提示
 */
public class BaseFragmentNew extends Fragment {
    public Context context;
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void showToast(String msg) {
        ToastUtils.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
