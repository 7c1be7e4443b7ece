/* Stand-in for the Getui push SDK (not served here): no push service runs; it only reports its setup to the debug logger. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        if (logger != null) {
            logger.log("initialize " + context.getPackageName());
        }
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
        logger.log("debug logger set");
    }
}
