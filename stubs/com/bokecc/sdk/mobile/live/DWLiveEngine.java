/* Stand-in for the Bokecc live SDK (not served here): the engine singleton. */
package com.bokecc.sdk.mobile.live;

import android.content.Context;

public class DWLiveEngine {
	private static DWLiveEngine instance;
	private final Context context;

	private DWLiveEngine(Context context) {
		this.context = context;
	}

	public static DWLiveEngine getInstance() {
		return instance;
	}

	public static synchronized void init(Context context, boolean debug, boolean httpDns) {
		if (instance == null) {
			instance = new DWLiveEngine(context.getApplicationContext());
		}
	}
}
