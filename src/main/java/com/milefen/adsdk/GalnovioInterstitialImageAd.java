/*
 * Image variant of the base wrapper. Clicks reach GalnovioEvents.onInterstitialImageAdClicked
 * reflectively, and impressions of non-rewarded ads report only the placement key, leaving out the
 * ad info.
 */
package com.milefen.adsdk;

import android.content.Context;

import com.milefen.gaming.GalnovioEvents;

import java.util.Map;

public class GalnovioInterstitialImageAd extends GalnovioBaseInterstitialAd {

    public GalnovioInterstitialImageAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected String adImpressionName() {
        return "onInterstitialImageAdImpression";
    }

    @Override
    protected String adClickedName() {
        return "onInterstitialImageAdClicked";
    }

    @Override
    protected void onAdImpEvent(String key, Map adinfo) {
        GalnovioEvents.onInterstitialImageAdImpression(key);
    }
}
