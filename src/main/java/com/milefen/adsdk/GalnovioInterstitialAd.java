/*
 * Full-screen variant of the base wrapper. Clicks are reported by reflectively calling
 * GalnovioEvents.onInterstitialAdClicked. Impressions of ads not flagged as rewarded go to
 * GalnovioEvents.onInterstitialAdImpression together with the ad info map.
 */
package com.milefen.adsdk;

import android.content.Context;

import com.milefen.adsdk.adapter.GalnovioAdapterManager;
import com.milefen.adsdk.adapter.GalnovioInterstitialAdAdapter;
import com.milefen.gaming.GalnovioEvents;

import java.util.Map;

public class GalnovioInterstitialAd extends GalnovioBaseInterstitialAd{

    public GalnovioInterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    private GalnovioInterstitialAdAdapter createAdapter() {
        return GalnovioAdapterManager.getInstance(mContext).createInterstitialAdapter(mContext, mPlacementId);
    }
    @Override
    protected String adImpressionName() {
        return "onInterstitialAdImpression";
    }

    @Override
    protected String adClickedName() {
        return "onInterstitialAdClicked";
    }

    /**
     * Passes both the placement key and the ad info, unlike the image variant.
     */
    @Override
    protected void onAdImpEvent(String key, Map adinfo) {
        GalnovioEvents.onInterstitialAdImpression(key, adinfo);
    }
}
