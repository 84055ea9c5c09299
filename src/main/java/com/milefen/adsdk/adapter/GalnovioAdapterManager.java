/*
 * Chooses the ad mediation backend and builds ad adapters for it by class name. The single
 * instance reads the ad configuration once: from an A/B test value if one is present, otherwise
 * from cloud config. It wraps that in GalnovioAdConfig, derives the ad type from it and records
 * the mediation name for events. Each create method loads the preferred backend's adapter class
 * reflectively, then falls back to the other backend's class, and returns null when neither can be
 * built. A build that lacks one backend's classes therefore still gets the other backend's
 * adapter.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.gaming.GalnovioEvents;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class GalnovioAdapterManager {
    /**
     * Created lazily by getInstance and then reused, so the configuration is read only on the
     * first call.
     */
    private static GalnovioAdapterManager sManager;

    public enum GalnovioAdType {
        TOPON,
        OPENUNION
    }

    private final GalnovioAdType adType;
    private GalnovioAdConfig adConfig;

    private GalnovioAdapterManager(Context context) {

        // 获取广告配置
        Map abTest = GalnovioGamingSDKBridge.getInstance().getAbTest();

        // Stays null unless the A/B test result holds a map under ab_value that itself holds a map
        // under ad_config.
        Map adConfigMap = null;

        if (!abTest.isEmpty() && abTest.get("ab_value") instanceof Map) {
            Map abValue = (Map)abTest.get("ab_value");
            if (abValue.containsKey("ad_config") && abValue.get("ad_config") instanceof Map) {
                adConfigMap = (Map)(abValue.get("ad_config"));
            }
        }

        if (adConfigMap == null) {
            // Falls back to the cloud ad_config entry, passing a new empty HashMap along with the
            // key. An empty result makes GalnovioAdConfig read local asset properties.
            adConfigMap = GalnovioGamingSDKBridge.getInstance().getCloudMapConfig("ad_config", new HashMap());
        }

        adConfig = new GalnovioAdConfig(adConfigMap);

        // TOPON exactly when an anythink sub-config exists; a config with only msk, or only
        // top-level ids, gives OPENUNION. For an empty config this follows the mDefaultAdBusiness
        // asset value: "msdk" gives OPENUNION, anything else gives TOPON.
        adType = adConfig.anythink == null ? GalnovioAdType.OPENUNION : GalnovioAdType.TOPON;

        // 记录到 event

        String mediationName;
        if (adType == GalnovioAdType.TOPON) {
            mediationName = "topon";
        } else  {
            mediationName = "msdk";
        }

        // OPENUNION is recorded under the name "msdk".
        GalnovioEvents.setMediationName(mediationName);
    }

    /**
     * The context plays no part in building the manager, and a later call with a different context
     * gets the same instance.
     */
    public static GalnovioAdapterManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new GalnovioAdapterManager(context);
        }
        return sManager;
    }

    public GalnovioAdType currentAdType() {
        return adType;
    }

    public GalnovioAdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Tries the adapter class for the current ad type first and the other backend's class second,
     * and returns null if both fail. The placement id is passed unchanged to the adapter's
     * constructor.
     */
    public GalnovioRewardAdAdapter createRewardAdapter(Context context, String placementId) {
        GalnovioRewardAdAdapter obj = null;
        final String kToponRewardName = "com.galnovio.topono.RewardToponAdSDK";
        final String kOpenunionRewardName = "com.galnovio.openunionadapter.RewardOpenUnionSDK";

        if (currentAdType() == GalnovioAdType.TOPON) {
            obj = tryCreateRewardObj(kToponRewardName, context, placementId);

            if (obj == null) {
                obj = tryCreateRewardObj(kOpenunionRewardName, context, placementId);
            }
        } else {
            obj = tryCreateRewardObj(kOpenunionRewardName, context, placementId);
            if (obj == null) {
                obj = tryCreateRewardObj(kToponRewardName, context, placementId);
            }

        }
        return obj;
    }

    /**
     * Loads the class by name and calls its public (Context, String) constructor. Each of these
     * failures is caught, logged and turned into null: a missing class, a missing or non-public
     * constructor, an exception thrown by the constructor, or a class that is not a
     * GalnovioRewardAdAdapter.
     */
    private GalnovioRewardAdAdapter tryCreateRewardObj(String name, Context context, String placementId) {
        Class<?> clazz = null;
        Constructor<?> constructor = null;
        GalnovioRewardAdAdapter obj = null;

        try {
            clazz = Class.forName(name);
            constructor = clazz.getConstructor(Context.class, String.class);
            obj = (GalnovioRewardAdAdapter) constructor.newInstance(context, placementId);
        } catch (Exception e) {
            Log.i("GalnovioSDK::", "tryCreateRewardObj: " + e);
            e.printStackTrace();
        }
        return obj;
    }

    public GalnovioInterstitialAdAdapter createInterstitialAdapter(Context context, String placementId) {
        final String kToponInterstitialName = "com.galnovio.topono.InterstitialTopAdSDK";
        final String kOpenunionInterstitialName = "com.galnovio.openunionadapter.InterstitialOpenUnionSDK";

        GalnovioInterstitialAdAdapter obj = null;
        if (currentAdType() == GalnovioAdType.TOPON) {
            obj = tryCreateInterObj(kToponInterstitialName, context, placementId);

            if (obj == null) {
                obj = tryCreateInterObj(kOpenunionInterstitialName, context, placementId);
            }
        } else {
            obj = tryCreateInterObj(kOpenunionInterstitialName, context, placementId);
            if (obj == null) {
                obj = tryCreateInterObj(kToponInterstitialName, context, placementId);
            }
        }

        return obj;
    }

    /**
     * Same reflective construction as tryCreateRewardObj, except that failures are only printed as
     * stack traces.
     */
    private GalnovioInterstitialAdAdapter tryCreateInterObj(String name, Context context, String placementId) {
        Class<?> clazz = null;
        Constructor<?> constructor = null;
        GalnovioInterstitialAdAdapter obj = null;

        try {
            clazz = Class.forName(name);
            constructor = clazz.getConstructor(Context.class, String.class);
            obj = (GalnovioInterstitialAdAdapter) constructor.newInstance(context, placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Same ordering and fallback as createRewardAdapter; the activity, container view and listener
     * are handed on to the splash adapter's constructor.
     */
    public GalnovioSplashAdapter createSplashAdapter(Activity activity, ViewGroup containerView, final String placementId, GalnovioSplashAdListener adListener) {
        final String kToponSplashName = "com.galnovio.topono.SplashToponAdSDK";
        final String kOpenunionSplashName = "com.galnovio.openunionadapter.SplashOpenUnionSDK";

        GalnovioSplashAdapter obj = null;

        if (currentAdType() == GalnovioAdType.TOPON) {
            obj = tryCreateSplashObj(kToponSplashName, activity, containerView, placementId, adListener);

            if (obj == null) {
                obj = tryCreateSplashObj(kOpenunionSplashName, activity, containerView, placementId, adListener);
            }
        } else {
            obj = tryCreateSplashObj(kOpenunionSplashName, activity, containerView, placementId, adListener);

            if (obj == null) {
                obj = tryCreateSplashObj(kToponSplashName, activity, containerView, placementId, adListener);
            }
        }
        return obj;
    }

    /**
     * getConstructor matches the declared parameter types exactly, so an implementation must
     * declare Activity, ViewGroup, String and GalnovioSplashAdListener. One that declares, say, a
     * FrameLayout parameter is not found.
     */
    private GalnovioSplashAdapter tryCreateSplashObj(String name, Activity activity, ViewGroup containerView, final String placementId, GalnovioSplashAdListener adListener) {
        Class<?> clazz = null;
        Constructor<?> constructor = null;
        GalnovioSplashAdapter obj = null;

        try {
            clazz = Class.forName(name);
            constructor = clazz.getConstructor(Activity.class, ViewGroup.class, String.class, GalnovioSplashAdListener.class);
            obj = (GalnovioSplashAdapter) constructor.newInstance(activity, containerView, placementId, adListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
