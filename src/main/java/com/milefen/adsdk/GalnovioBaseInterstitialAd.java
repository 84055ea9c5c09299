/*
 * Wraps one interstitial adapter, which GalnovioAdapterManager picks for the context and placement
 * when the object is built, and adds network checks and analytics on top. load refuses to start
 * without a connection. show records the placement key that later events carry. setAdListener
 * installs a relay that passes every adapter callback to the caller and also reports an event on
 * clicks and impressions. Reward-flagged instances report through the rewarded-ad events, while
 * others use the hooks that subclasses override. Set the listener before loading, or a no-network
 * failure goes unreported.
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;

import com.milefen.adsdk.adapter.GalnovioAdapterManager;
import com.milefen.adsdk.adapter.GalnovioInterstitialAdAdapter;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioEvents;

import java.lang.reflect.Constructor;
import java.util.Map;

public class GalnovioBaseInterstitialAd {
    public Context mContext;
    public String mPlacementId;
    private GalnovioInterstitialAdAdapter mAdapter;

    private GalnovioInterstitialAdListener mListener;
    private boolean isRewardAd;
    private String placementKey;


    public GalnovioBaseInterstitialAd(Context context, String placementId) {
        this.mPlacementId = placementId;
        this.mContext = context;
        mAdapter = createAdapter();
    }

    private GalnovioInterstitialAdAdapter createAdapter() {
        return GalnovioAdapterManager.getInstance(mContext).createInterstitialAdapter(mContext, mPlacementId);
    }

    private static GalnovioInterstitialAdAdapter tryCreateObj(String className, Context context, String placementId) {
        GalnovioInterstitialAdAdapter obj = null;
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getConstructor(Context.class, String.class);
            obj = (GalnovioInterstitialAdAdapter) constructor.newInstance(context, placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 加载广告信息
     * load ad configs.
     */
    public void load() {
        if (GameSDK.netIsConnected()) {
            mAdapter.loadInterstitialAd();
        } else {
            if (mListener != null) mListener.onInterstitialAdLoadFail(new GalnovioAdError("-1", "network is not reachable"));
        }
    }

    /**
     * 判断广告最终缓存数据接口实现
     * check cache ad is ready.
     *
     * @return true ready;false not ready.
     */
    public boolean isAdReady() {
        return mAdapter.interstitialIsReady();
    }

    public void show(Activity activity) {
        // Clears any key left from an earlier keyed show, so events from this show carry a null
        // placement key.
        placementKey = null;
        mAdapter.showInterstitialAd(activity);
    }

    public void show(Activity activity, String key) {
        placementKey = key;
        mAdapter.showInterstitialAd(activity);
    }

    public void setRewardAd(boolean rewardAd) { // ad is reward ad
        isRewardAd = rewardAd;
    }

    public boolean isRewardAd(){ return isRewardAd;}

    /**
     * Returns 0 when the adapter has no info map or no "ecpm" entry. The entry must be a boxed
     * Double, because an Integer would fail the cast. For example, {ecpm=1.5} gives 1.5.
     */
    public double getEcpm() {
        double ecpm = 0;
        Map map = mAdapter.getAdInfo();
        if (map != null && map.containsKey("ecpm")) ecpm = (double) map.get("ecpm");
        return ecpm;
    }

    /**
     * These are subclass hooks. adClickedName names the GalnovioEvents method invoked reflectively
     * on a click, and onAdImpEvent reports an impression for ads not flagged as rewarded.
     */
    protected String adImpressionName(){return "";}
    protected String adClickedName(){return "";}

    protected void onAdImpEvent(String key, Map adinfo){}

    public void setAdListener(GalnovioInterstitialAdListener listener) {
        // Keeps the raw listener for load's offline path. The adapter gets a wrapper instead, so
        // analytics can run after each caller callback.
        mListener = listener;
        mAdapter.setAdListener(new GalnovioInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded() {
                listener.onInterstitialAdLoaded();
            }

            @Override
            public void onInterstitialAdLoadFail(GalnovioAdError adError) {
                listener.onInterstitialAdLoadFail(adError);
            }

            @Override
            public void onInterstitialAdClicked() {
                listener.onInterstitialAdClicked();
                if (isRewardAd()){
                    GalnovioEvents.onRewardedAdClicked(placementKey);
                }else{
                    GalnovioAdSDK.onEvent(adClickedName(), placementKey);
                }
            }

            @Override
            public void onInterstitialAdShow(Map adinfo) {
                listener.onInterstitialAdShow(adinfo);
                // The "is_iv" flag is written into the same map only after the caller's callback
                // has returned, so the caller does not see it during that callback. A map that
                // rejects put would throw here.
                if (isRewardAd()){
                    adinfo.put("is_iv", true);
                    GalnovioEvents.onRewardedAdImpression(placementKey, adinfo);
                }else{
                    onAdImpEvent(placementKey, adinfo);
                }
            }

            @Override
            public void onInterstitialAdClose() {
                listener.onInterstitialAdClose();
            }

            @Override
            public void onInterstitialAdVideoStart() {
                listener.onInterstitialAdVideoStart();
            }

            @Override
            public void onInterstitialAdVideoEnd() {
                listener.onInterstitialAdVideoEnd();
            }

            @Override
            public void onInterstitialAdVideoError(GalnovioAdError adError) {
                listener.onInterstitialAdVideoError(adError);
            }
        });
    }
}
