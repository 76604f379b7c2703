package com.sollavo.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Reports the device's network: whether it is connected, its type and its signal level.
 */
public class ConnectionListener {
    private static ConnectionListener instance;

    public static ConnectionListener getInstatnce() {
        if (instance == null) {
            instance = new ConnectionListener();
        }
        return instance;
    }

    public boolean checkConnection() {
        NetworkInfo info = getNetworkInfo(SollavoApplication.getAppContext());
        // False with no active network or one that is not yet connected.
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE", ... or "NONE" with no active network.
     */
    public String getNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null ? info.getTypeName() : "NONE";
    }

    /**
     * The Wi-Fi signal level from 0 to 4; 0 when not on Wi-Fi.
     */
    public int getNetworkSignal() {
        Context context = SollavoApplication.getAppContext();
        // Only Wi-Fi has a level here; mobile data reports 0, the same as no connection.
        if (!"WIFI".equals(getNetworkType(context))) {
            return 0;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With 5 levels the result runs from 0 to 4.
        return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
    }

    private NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network.
        return manager.getActiveNetworkInfo();
    }
}
