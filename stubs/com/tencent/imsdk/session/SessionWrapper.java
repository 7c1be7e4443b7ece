/* Stand-in for the Tencent IM SDK (native, not served here): process check. */
package com.tencent.imsdk.session;

import android.app.ActivityManager;
import android.content.Context;

public class SessionWrapper {
    /**
     * True when this process is the application's main process (its name is the package name).
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            if (p.pid == android.os.Process.myPid()) {
                return context.getPackageName().equals(p.processName);
            }
        }
        return true;
    }
}
