/* Stand-in for the Getui statistics SDK (not served here): its settings. */
package com.getui.gs.ias.core;

public class GsConfig {
	private static boolean debugEnable;

	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
	}
}
