/*
 * Provides the shared base for the app's screens. Each instance registers with the app's activity
 * list on create and unregisters on destroy, and it saves the account to the instance state and
 * restores it from there. A main-thread Handler forwards messages to handleMessage. postRequest
 * sends a form POST tagged with the class name, shows and hides a loading dialog, and routes the
 * parsed JSON to handleJsonResponse or handleRequestError. onDestroy cancels those requests and
 * clears pending messages so no callback reaches a destroyed screen.
 */
package com.prisavan.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.prisavan.App;
import com.prisavan.utils.HttpHelper;
import com.prisavan.utils.LoadingDialogs;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_junioraccountant.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

import java.util.Map;

/**
 * 页面基类：页面栈、账户状态保存、主线程 Handler、网络请求、加载框、提示与确认框
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Static fields, so every activity reads and writes the same WeChat API object and settings.
     */
    public static IWXAPI wxApi;
    public static String wxAppId;
    public static String wxSecret;
    public static String wxTemplateId;

    public Context context;
    /**
     * Used as the request tag, so every request this activity starts can be cancelled together in
     * onDestroy.
     */
    public String tag = getClass().getSimpleName();
    /**
     * 主线程 Handler，消息交给 handleMessage
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The account is restored before the activity registers itself; on a first launch the
        // bundle is null.
        App.restoreAccountFromBundle(savedInstanceState);
        App.addActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        App.saveAccountToBundle(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling requests first keeps their responses from calling back into a destroyed
        // activity.
        App.requestQueue.cancelAll(tag);
        // The null token removes every pending message and runnable posted to this handler.
        handler.removeCallbacksAndMessages(null);
        LoadingDialogs.dismiss();
        App.removeActivity(this);
        super.onDestroy();
    }

    protected void handleMessage(Message msg) {
    }

    /**
     * 刷新页面，子类按需覆盖
     */
    public void onRefresh() {
    }

    /**
     * POST 表单；errcode 为 0 的 JSON 交给 handleJsonResponse，其余交给 handleRequestError
     * （网络错误的 errorNo 为 -1）
     */
    protected void postRequest(String url, String desc, Map<String, String> params, final int requestCode,
                               boolean showLoading, boolean cancelable) {
        if (showLoading) {
            showLoading("", cancelable);
        }
        // The loading dialog is dismissed on every outcome before the result is handled.
        HttpHelper.post(this, tag, url, desc, params, response -> {
            dismissLoading();
            try {
                JSONObject json = new JSONObject(response);
                // optInt returns 0 when errcode is missing, so a JSON reply without errcode counts
                // as success.
                int errcode = json.optInt("errcode");
                if (errcode == 0) {
                    handleJsonResponse(json, requestCode);
                } else {
                    handleRequestError(requestCode, errcode, json.optString("errmsg"));
                }
            } catch (Exception e) {
                // A reply that is not valid JSON is reported with errorNo -1, the same value as a
                // network failure, so it leads to onNetworkError.
                handleRequestError(requestCode, -1, e.getMessage());
            }
        }, error -> {
            dismissLoading();
            // String.valueOf turns a null error message into the text "null" instead of passing
            // null.
            handleRequestError(requestCode, -1, String.valueOf(error.getMessage()));
        });
    }

    protected void handleJsonResponse(JSONObject json, int requestCode) {
    }

    protected void handleRequestError(int requestCode, int errorNo, String strMsg) {
        // Only -1 counts as a network failure; any other code shows the server's errmsg as a
        // toast.
        if (errorNo == -1) {
            onNetworkError();
        } else {
            ToastUtils.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onNetworkError() {
        showToast(R.string.network_error);
    }

    protected void showToast(int resId) {
        ToastUtils.makeText(context, getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String msg, boolean cancelable) {
        LoadingDialogs.show(this, msg, cancelable);
    }

    public void dismissLoading() {
        LoadingDialogs.dismiss();
    }

    public void showConfirmDialog(String msg, ConfirmDialog.ConfirmListener confirm) {
        showConfirmDialog(null, msg, null, confirm, null, null);
    }

    public void showConfirmDialog(String title, String msg, String confirmText, ConfirmDialog.ConfirmListener confirm) {
        showConfirmDialog(title, msg, confirmText, confirm, null, null);
    }

    public void showConfirmDialog(String title, String msg, String confirmText, ConfirmDialog.ConfirmListener confirm,
                                  String cancelText, ConfirmDialog.ConfirmListener cancel) {
        // Nothing is shown once the activity is finishing, because a dialog cannot be added to a
        // window that is going away.
        if (!isFinishing()) {
            ConfirmDialog.show(this, title, msg, confirmText, confirm, cancelText, cancel);
        }
    }

    /**
     * Keeps the screen awake while this activity's window is showing, until it is called with
     * false.
     */
    protected void keepScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
