/* Stand-in for the Gensee SDK (live-class service, not served here): global settings. */
package com.gensee.common;

public class GenseeConfig {
    /** whether chat messages are delivered to the players' listeners */
    public static boolean isNeedChatMsg;
}
