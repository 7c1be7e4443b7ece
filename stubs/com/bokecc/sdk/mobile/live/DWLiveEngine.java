/* Stand-in for the Bokecc live SDK (not served here): the engine singleton. */
package com.bokecc.sdk.mobile.live;

import android.content.Context;

public class DWLiveEngine {
    private static DWLiveEngine instance;

    public static DWLiveEngine getInstance() {
        return instance;
    }

    public static synchronized void init(Context context, boolean debug, boolean httpDns) {
        if (instance == null) {
            instance = new DWLiveEngine();
        }
    }
}
