/*
 * Reports network state and the local IPv4 address. The connection checks go through
 * getActiveNetwork, which gives null when there is no ConnectivityManager or no active network. In
 * that case isNetworkConnected returns false and getNetworkType returns null.
 */
package com.prisavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态与本机地址
 */
public class IpUtils {
    /**
     * 本机第一个非回环 IPv4 地址，没有时为空串
     */
    public static String getIp() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order. When
            // several networks are up, the result depends on that order; IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the scan, and the method falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return ConnectivityManager 的网络类型，无网络时为 null
     */
    public static Integer getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Returns a boxed Integer so that null (no network) differs from TYPE_MOBILE, which is 0.
        return info == null ? null : info.getType();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
