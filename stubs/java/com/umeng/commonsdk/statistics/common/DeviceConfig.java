/*
 * Stand-in (stubs/) for Umeng's DeviceConfig, the device ids GalnovioEvents logs: what the device gives
 * (Settings.Secure ANDROID_ID for the ids; no MAC is readable on current Android, so ""), "" where nothing.
 */
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.provider.Settings;

public class DeviceConfig {

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getDeviceIdForGeneral(Context context) {
        return getAndroidId(context);
    }

    public static String getMac(Context context) {
        return "";
    }
}
