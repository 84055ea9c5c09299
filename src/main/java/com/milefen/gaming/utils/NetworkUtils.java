/*
 * Reports whether the device is online and labels the active connection. Both public methods go
 * through getActiveNetworkInfo, which turns a missing ConnectivityManager or any exception into
 * null. Callers therefore see "offline" rather than an error. Mobile connections are then narrowed
 * by their subtype to a generation label such as "3g" or "5g".
 */
package com.milefen.gaming.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's current connection, as ConnectivityManager reports it.
 */
public class NetworkUtils {
    /**
     * Failures in this class use warnLog, so unlike DeviceUtils they reach logcat even with debug
     * logging off.
     */
    private static final Logger logger = new Logger(NetworkUtils.class.getSimpleName());

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "ethernet", "2g", "3g", "4g", "5g" or "mobile" for the active connection; "none" when offline,
     * "unknown" for any other kind.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Null info and a not-yet-connected network both give "none", matching isConnected
        // returning false.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile networks consult the subtype; a wifi connection returns "wifi"
                // whatever its subtype.
                return getMobileType(info.getSubtype());
            default:
                return "unknown";
        }
    }

    /**
     * Example: NETWORK_TYPE_HSPAP gives "3g" and NETWORK_TYPE_LTE gives "4g"; NETWORK_TYPE_UNKNOWN
     * (0) and any subtype not listed fall through to "mobile".
     */
    private static String getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE and reported as "4g".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when no network is active, which getNetworkType reports as "none".
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            logger.warnLog("Fail to read network state: " + e);
            return null;
        }
    }
}
