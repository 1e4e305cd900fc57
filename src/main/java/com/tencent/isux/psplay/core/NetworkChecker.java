/*
 * Reports whether Wi-Fi is connected by asking the system ConnectivityManager. The manager is
 * fetched from the application instance on first use and kept in static fields for later calls.
 * Each check also records whether mobile data is connected.
 */
package com.tencent.isux.psplay.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.isux.psplay.components.PsPlayApplication;

public final class NetworkChecker {
    private static boolean wifiConnected = false;

    private static boolean mobileConnected = false;

    private static Context context = null;

    private static ConnectivityManager connectivityManager = null;

    /**
     * 检查是否已连接WiFi网络，同时记录移动网络的连接状态
     * @return 若已连接到WiFi网络，返回true；否则，返回false
     */
    public static boolean isWifiConnected()
    {
        NetworkInfo wifiInfo = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo, as on a device without that network type, counts as not connected.
        wifiConnected = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
        NetworkInfo mobileInfo = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        mobileConnected = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;

        if(wifiConnected) {
            return true;
        }
        return false;
    }

    /**
     * 当connectivityManager为空时，将其初始化
     * @return ConnectivityManager
     */
    private static ConnectivityManager getConnectivityManager()
    {
        // The manager is obtained only on the first call and reused afterwards.
        if(connectivityManager == null) {
            context = PsPlayApplication.getInstance();
            connectivityManager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return connectivityManager;
    }
}
