package com.milefen.gaming.utils;

import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under "GalnovioSDK" with the logger's own tag in front.
 * Info, warning and error lines always go out; debug lines only while logging is switched on
 * (GalnovioGamingSDKBridge.setLoggable).
 */
public class Logger {

    private static final String LOG_TAG = "GalnovioSDK";
    private static boolean loggable = false;

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static void setLoggable(boolean value) {
        loggable = value;
    }

    public boolean isLoggable() {
        return loggable;
    }

    public void debugLog(String format, Object... args) {
        if (loggable) {
            Log.d(LOG_TAG, prefix(args.length == 0 ? format : String.format(format, args)));
        }
    }

    public void infoLog(String msg) {
        Log.i(LOG_TAG, prefix(msg));
    }

    public void warnLog(String msg) {
        Log.w(LOG_TAG, prefix(msg));
    }

    public void errorLog(String msg) {
        Log.e(LOG_TAG, prefix(msg));
    }

    public void errorLog(String msg, Throwable tr) {
        Log.e(LOG_TAG, prefix(msg), tr);
    }

    public void printStackTrace(Throwable tr) {
        Log.e(LOG_TAG, prefix(tr.toString()), tr);
    }

    private String prefix(String msg) {
        return "[" + tag + "] " + msg;
    }
}
