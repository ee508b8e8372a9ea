/*
 * Names the type of the device's active network connection as a short text, using the
 * ConnectivityManager.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    /**
     * The kind of the active connection: "wifi", "mobile", "ethernet", "unknown", or "disconnect"
     * when there is none.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, also counts as
        // "disconnect".
        if (info == null || !info.isConnected()) {
            return "disconnect";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            // Any other connection type falls through to "unknown".
            default:
                return "unknown";
        }
    }
}
