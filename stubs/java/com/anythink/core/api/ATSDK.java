/*
 * Stand-in (stubs/) for TopOn / AnyThink's ATSDK: the calls GalnovioAdSDK (by reflection) and
 * AdapterTopon make (init, setChannel, setNetworkLogDebug).
 *
 * It is also the stand-in's side of the mediation dashboard: setCustomAdapter(placementId,
 * adapterClassName, serverExtras) says that a placement is served by a custom adapter class (such as
 * com.galnovio.topono.onewayadapter.Rewardad / Interstitialad) with the given server extras.
 * ATRewardVideoAd and ATInterstitial then host that adapter for the placement: they instantiate it,
 * set its listeners, call loadCustomNetworkAd(context, serverExtras, localExtras) and later show(activity).
 *
 * Recording: every stand-in keeps a public static list `calls`; each entry is
 * [method name, arguments...] with Context/Activity/Application arguments left out.
 * reset() clears the calls and the dashboard.
 */
package com.anythink.core.api;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ATSDK {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    private static final Map<String, String> adapterClassNames = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> adapterServerExtras = new ConcurrentHashMap<>();

    public static void init(Context context, String appId, String appKey) {
        calls.add(Arrays.<Object>asList("init", appId, appKey));
    }

    public static void setChannel(String channel) {
        calls.add(Arrays.<Object>asList("setChannel", channel));
    }

    public static void setNetworkLogDebug(boolean debug) {
        calls.add(Arrays.<Object>asList("setNetworkLogDebug", debug));
    }

    /** Dashboard: serve placementId with the custom adapter class adapterClassName, given serverExtras. */
    public static void setCustomAdapter(String placementId, String adapterClassName, Map<String, Object> serverExtras) {
        adapterClassNames.put(placementId, adapterClassName);
        adapterServerExtras.put(placementId, serverExtras == null ? new HashMap<String, Object>() : new HashMap<>(serverExtras));
    }

    /** The custom adapter class configured for the placement, or null when the stand-in network fills it itself. */
    public static String customAdapterClassName(String placementId) {
        return placementId == null ? null : adapterClassNames.get(placementId);
    }

    /** A copy of the server extras configured with the placement's custom adapter. */
    public static Map<String, Object> customAdapterServerExtras(String placementId) {
        Map<String, Object> extras = placementId == null ? null : adapterServerExtras.get(placementId);
        return extras == null ? new HashMap<String, Object>() : new HashMap<>(extras);
    }

    public static void reset() {
        calls.clear();
        adapterClassNames.clear();
        adapterServerExtras.clear();
    }
}
