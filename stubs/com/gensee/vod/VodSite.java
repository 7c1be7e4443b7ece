/* Stand-in for the Gensee SDK (live-class service, not served here): the replay site. */
package com.gensee.vod;

import android.content.Context;

public class VodSite {
	private static Context appContext;

	/**
	 * Keeps the application context for the replay site; the callback is not used here.
	 */
	public static void init(Context context, Object callback) {
		appContext = context.getApplicationContext();
	}

	public static void release() {
		appContext = null;
	}
}
