/*
 * Builds the base request map with the device id and app version. It also creates a random device
 * identifier once and stores it in the default AppPreferences file, so later calls return the same
 * value.
 */
package com.prisavan.utils;

import android.content.Context;

import com.prisavan.App;

import java.util.HashMap;
import java.util.UUID;

/**
 * 公共参数
 */
public class CommonParams {
    /**
     * 每个请求都带的参数：本机标识、应用版本
     */
    public static HashMap<String, String> build(Context context) {
        HashMap<String, String> map = new HashMap<>(16);
        map.put("deviceid", App.getDeviceId(context));
        map.put("version", UpgradeChecker.VERSION);
        return map;
    }

    /**
     * 本机标识：首次生成后保存在 AppPreferences 中，之后一直沿用
     */
    public static String getDeviceIdentifier(Context context) {
        AppPreferences pref = new AppPreferences(context, null, 0);
        String id = pref.getString("device_identifier", "");
        if (id.isEmpty()) {
            // A random UUID with its hyphens removed leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned.
            pref.edit().putString("device_identifier", id).commit();
        }
        return id;
    }
}
