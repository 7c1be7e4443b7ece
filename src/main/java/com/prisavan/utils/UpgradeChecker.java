/*
 * Posts the app version to the upgrade endpoint, and opens TencentUpgradeActivity from the given
 * activity when the reply has errcode 0 and upgrade 1. The request is tagged with this instance,
 * so cancel() drops only this checker's pending request.
 */
package com.prisavan.utils;

import android.content.Intent;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.TencentUpgradeActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 向服务器查询新版本，有新版本时在当前页面打开升级页
 */
public class UpgradeChecker {
    public static final String VERSION = "2.8.7";
    private final BaseActivity activity;

    public UpgradeChecker(BaseActivity activity) {
        this.activity = activity;
    }

    public void start() {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", VERSION);
        map.put("from", "androidapp");
        HttpHelper.post(activity, this, App.apiBaseUrl + "/appversion/checkupgrade", "【升级】检查新版本", map, response -> {
            try {
                JSONObject jso = new JSONObject(response);
                // optInt reads a missing field as 0, so a reply without upgrade never opens the
                // page. A reply that is not JSON is caught and only printed.
                if (jso.optInt("errcode") == 0 && jso.optInt("upgrade") == 1) {
                    activity.startActivity(new Intent(activity, TencentUpgradeActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> LogUtil2.e("UpgradeChecker", String.valueOf(error)));
    }

    /**
     * After cancelAll, Volley no longer delivers the response, so no upgrade page opens.
     */
    public void cancel() {
        App.requestQueue.cancelAll(this);
    }
}
