/* Stand-in for the Getui statistics SDK (not served here): its settings, which no service here reads. */
package com.getui.gs.ias.core;

public class GsConfig {
    public static void setDebugEnable(boolean enable) {
    }
}
