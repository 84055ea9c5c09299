/*
 * Wraps one rewarded-video adapter, which GalnovioAdapterManager picks for the context and
 * placement at construction, and forwards load, readiness and show straight to it. show records
 * the placement key that every later analytics event carries, so events fired before the first
 * show carry null. setAdListener hands the adapter a relay that calls the caller's listener first.
 * On play start, click and reward, the relay then reports the matching event.
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.milefen.adsdk.adapter.GalnovioAdapterManager;
import com.milefen.adsdk.adapter.GalnovioRewardAdAdapter;
import com.milefen.gaming.GalnovioEvents;

import java.lang.reflect.Constructor;
import java.util.Map;

public class GalnovioRewardAd {
    String mPlacementId;
    boolean isLoading;
    private Context mContext;
    private GalnovioRewardAdAdapter adapter;
    private String mPlacementKey;

    public GalnovioRewardAd(Context context, String placementId) {
        this.mContext = context;
        this.mPlacementId = placementId;
        adapter = createAdapter();
    }


    public void load() {
        adapter.loadRewardAd();
    }

    public boolean isAdReady() {
        return adapter.rewardAdIsReady();
    }

    public void show(Activity activity, String placementKey) {
        mPlacementKey = placementKey;
        adapter.showRewardAd(activity);
    }

    private GalnovioRewardAdAdapter createAdapter() {
        return GalnovioAdapterManager.getInstance(mContext).createRewardAdapter(mContext, mPlacementId);
    }


    /**
     * Yields 0 when there is no info map or no "ecpm" entry. The entry must be a boxed Double for
     * the cast; for example, {ecpm=2.0} gives 2.0.
     */
    public double getEcpm() {
        double ecpm = 0;
        Map map = adapter.getAdInfo();
        if (map != null && map.containsKey("ecpm"))  ecpm = (double) map.get("ecpm");
        return ecpm;
    }

    private static GalnovioRewardAdAdapter tryCreateObj(String className, Context context, String placementId) {
        GalnovioRewardAdAdapter obj = null;
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getConstructor(Context.class, String.class);
            obj = (GalnovioRewardAdAdapter) constructor.newInstance(context, placementId);
        } catch (Exception e) {
            Log.i("GalnovioSDK::", "tryCreateObj: " + e);
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The caller's listener is captured only by the relay and is not kept in a field.
     */
    public void setAdListener(GalnovioRewardAdListener listener) {
        Log.i("GalnovioSDK::", "setAdListener: " + adapter);
        adapter.setAdListener(new GalnovioRewardAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewardedVideoAdFailed(GalnovioAdError adError) {
                listener.onRewardedVideoAdFailed(adError);
            }

            @Override
            public void onRewardedVideoAdPlayStart(Map adinfo) {
                listener.onRewardedVideoAdPlayStart(adinfo);

                // Unlike the interstitial reward path, no "is_iv" flag is added to the ad info
                // here.
                GalnovioEvents.onRewardedAdImpression(mPlacementKey, adinfo);
            }

            @Override
            public void onRewardedVideoAdPlayEnd() {
                listener.onRewardedVideoAdPlayEnd();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(GalnovioAdError adError) {
                listener.onRewardedVideoAdPlayFailed(adError);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                listener.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewardedVideoAdPlayClicked() {
                listener.onRewardedVideoAdPlayClicked();
                // The click goes through the reflective event helper, while impression and reward
                // call GalnovioEvents directly.
                GalnovioAdSDK.onEvent("onRewardedAdClicked", mPlacementKey);
            }

            @Override
            public void onReward(Map adinfo) {
                listener.onReward(adinfo);
                // Reported only after the caller has handled the reward, with the same ad info
                // map.
                GalnovioEvents.onRewardedAdReward(mPlacementKey, adinfo);
            }
        });
    }
}
