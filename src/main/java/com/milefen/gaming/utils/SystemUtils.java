/*
 * Guesses whether the process runs on an emulator from the static Build strings; the context
 * parameter is not used.
 */
package com.milefen.gaming.utils;

import android.content.Context;
import android.os.Build;

public class SystemUtils {

    /**
     * Whether the app runs on an emulator, judged from the build fields emulators are known to carry.
     */
    public static boolean isEmulator(Context context) {
        // The checks are OR'd, so any single match returns true; only BRAND and DEVICE must both
        // start with "generic". Matching is case-sensitive, so "Emulator" in MODEL and "emulator"
        // in FINGERPRINT are separate tests.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
