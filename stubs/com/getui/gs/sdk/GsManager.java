/* Stand-in for the Getui statistics SDK (not served here): records its setup only. */
package com.getui.gs.sdk;

import android.content.Context;

public class GsManager {
	private static final GsManager instance = new GsManager();
	private Context context;

	public static GsManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}
}
