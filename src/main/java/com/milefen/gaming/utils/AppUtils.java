/*
 * Reads the app's label, package name and version through the package manager, and returns "" or 0
 * instead of throwing when that information can't be read.
 */
package com.milefen.gaming.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The host app's name, package and version, as the package manager gives them.
 */
public class AppUtils {
    private static final Logger logger = new Logger(AppUtils.class.getSimpleName());

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Any exception while loading the label gives "" instead of reaching the caller.
            return info.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            logger.warnLog("Fail to read app name: " + e);
            return "";
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package and an unset versionName both give "".
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        // From API 28 the long version code is used. The int cast keeps its low 32 bits, which
        // hold versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    /**
     * Returns the version name, not the version code.
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * Flag 0 asks for the basic PackageInfo. An unknown package logs a warning and returns null,
     * which the callers above turn into their defaults.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.warnLog("Fail to read package info: " + e);
            return null;
        }
    }
}
