/*
 * Stand-in for the Tencent IM SDK (native, not served here): an in-process chat service.
 * Results are delivered on the main looper.
 */
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TIMManager {
	private static final TIMManager instance = new TIMManager();
	final Handler main = new Handler(Looper.getMainLooper());
	private TIMSdkConfig config;
	String loginUser;

	public static TIMManager getInstance() {
		return instance;
	}

	public boolean init(Context context, TIMSdkConfig config) {
		this.config = config;
		return true;
	}

	public void logout(TIMCallBack callBack) {
		String was = loginUser;
		loginUser = null;
		if (callBack != null) {
			main.post(() -> {
				if (was == null) callBack.onError(6014, "not logged in");
				else callBack.onSuccess();
			});
		}
	}
}
