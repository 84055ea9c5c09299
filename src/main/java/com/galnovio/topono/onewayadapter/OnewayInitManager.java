package com.galnovio.topono.onewayadapter;

import android.content.Context;

import com.milefen.gaming.utils.Logger;

import java.util.Map;

import mobi.oneway.export.OnewaySdk;

/**
 * Initializes the OneWay SDK once for the custom adapters Rewardad and Interstitialad, with the publish id
 * that the mediation's server extras carry under the key "publish_id". Without it the SDK stays uninited
 * and the adapters answer "galnovio define error: not init".
 */
public class OnewayInitManager {
    static final String KEY_PUBLISH_ID = "publish_id";
    private static final Logger sLogger = new Logger("GalnovioSDK");
    private static OnewayInitManager sInstance;

    private OnewayInitManager() {
    }

    public static synchronized OnewayInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new OnewayInitManager();
        }
        return sInstance;
    }

    /**
     * Synchronized so the configured check and the configure call run as one step when both
     * adapters start at the same time.
     */
    public synchronized void initSDK(Context context, Map<String, Object> serverExtras) {
        if (sdkIsInited()) {
            return;
        }
        String publishId = valueForKey(KEY_PUBLISH_ID, serverExtras);
        // valueForKey never returns null. A missing key, a null map and an empty value all stop
        // here, and a later call tries again.
        if (publishId.length() == 0) {
            sLogger.warnLog("oneway init: no " + KEY_PUBLISH_ID + " in server extras");
            return;
        }
        sLogger.infoLog("oneway init: " + publishId);
        OnewaySdk.configure(context, publishId);
    }

    public static boolean sdkIsInited() {
        return OnewaySdk.isConfigured();
    }

    /**
     * Gives "" and never null for a null map or a missing or null value. Other values go through
     * toString, so a numeric id arrives as its text.
     */
    public static String valueForKey(String key, Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }
}
