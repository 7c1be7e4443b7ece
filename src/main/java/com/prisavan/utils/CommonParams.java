package com.prisavan.utils;

import android.content.Context;

import java.util.UUID;

/**
 * 公共参数
 */
public class CommonParams {
	/**
	 * 本机标识：首次生成后保存在 AppPreferences 中，之后一直沿用
	 */
	public static String getDeviceIdentifier(Context context) {
		AppPreferences pref = new AppPreferences(context, null, 0);
		String id = pref.getString("device_identifier", "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString("device_identifier", id).commit();
		}
		return id;
	}
}
