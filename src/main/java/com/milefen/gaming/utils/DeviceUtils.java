/*
 * Reads identifiers and properties of the device and turns refusals into "". The identifier,
 * carrier and user-agent getters wrap their system calls in try/catch and map a null result or an
 * exception to "", logging the cause only at debug level. The three telephony reads share
 * getTelephonyManager. The user agent is cached in a static field: init fills it once, and later
 * getUserAgent calls return the cached string.
 */
package com.milefen.gaming.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.util.Locale;

/**
 * What the device tells about itself; "" where it refuses (no permission, no service).
 */
public class DeviceUtils {
    /**
     * Failures go through debugLog, so they appear only while logging is switched on.
     */
    private static final Logger logger = new Logger(DeviceUtils.class.getSimpleName());

    /**
     * Null means not read yet; once set, even to "", it is never recomputed.
     */
    private static String userAgent;

    /** Reads the WebView user agent once, on the main thread the SDK starts on. */
    public static void init(Application application) {
        // The result is discarded; the call only fills the cache so later reads skip WebView.
        getUserAgent(application);
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            if (tm == null) {
                return "";
            }
            // From API 26 (O) getImei is used, and older releases fall back to getDeviceId;
            // without the phone permission these throw, and the catch below returns "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            logger.debugLog("imei unavailable: %s", e);
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            // A missing TelephonyManager and a null subscriber id both end as "".
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            logger.debugLog("imsi unavailable: %s", e);
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            logger.debugLog("android id unavailable: %s", e);
            return "";
        }
    }

    /**
     * The advertising id the system settings hold ("advertising_id"), "" when the user limits ad tracking
     * or the device keeps none (no Google Play services here).
     */
    public static String getAdvertisingId(Context context) {
        try {
            // A nonzero limit_ad_tracking value returns "" before the id is read; a missing
            // setting defaults to 0, meaning not limited.
            if (Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0) {
                return "";
            }
            String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
            return id == null ? "" : id;
        } catch (Exception e) {
            logger.debugLog("advertising id unavailable: %s", e);
            return "";
        }
    }

    public static String getLanguage() {
        // Language code only, without country, e.g. "en" for an en_US locale.
        return Locale.getDefault().getLanguage();
    }

    public static String getModel(Context context) {
        // The context is not read.
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            logger.debugLog("carrier unavailable: %s", e);
            return "";
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout; LARGE and XLARGE count as tablet, while SMALL,
        // NORMAL and UNDEFINED (0) do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            String ua = null;
            try {
                // Throws when WebView is missing or disabled; the exception is logged and the
                // http.agent system property is tried next.
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                logger.debugLog("WebView user agent unavailable: %s", e);
            }
            if (ua == null) {
                ua = System.getProperty("http.agent");
            }
            // "" is cached as well, so a failed read is not retried in this process.
            userAgent = ua == null ? "" : ua;
        }
        return userAgent;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        // Can be null on devices without telephony, which is why every caller checks.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
