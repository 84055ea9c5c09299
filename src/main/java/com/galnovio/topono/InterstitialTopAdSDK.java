/*
 * Adapts the SDK's interstitial object to the app's interstitial adapter base class. Each load,
 * show and readiness call runs the base class method first and then acts on the wrapped SDK
 * object. setAdListener installs an SDK listener that passes each SDK event on to the given app
 * listener. It turns SDK errors into GalnovioAdError and show info into the map built by
 * AdapterTopon. Only the two-argument constructor creates the SDK object, and every other method
 * relies on that object.
 */
package com.galnovio.topono;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioInterstitialAdListener;
import com.milefen.adsdk.adapter.GalnovioInterstitialAdAdapter;

import java.util.HashMap;
import java.util.Map;

public class InterstitialTopAdSDK extends GalnovioInterstitialAdAdapter {
    private ATInterstitial interstitialAd;
    public InterstitialTopAdSDK(){}
    public InterstitialTopAdSDK(Context ctx, String placementId) {
        super(ctx, placementId);
        interstitialAd = new ATInterstitial(ctx,placementId);
    }

    @Override
    public void loadInterstitialAd() {
        super.loadInterstitialAd();
        interstitialAd.load();
    }

    @Override
    public void showInterstitialAd(Activity activity) {
        super.showInterstitialAd(activity);
        interstitialAd.show(activity);
    }

    @Override
    public boolean interstitialIsReady() {
        // The base class result is dropped, so readiness comes only from the SDK object.
        super.interstitialIsReady();
        return interstitialAd.isAdReady();
    }

    @Override
    public Map getAdInfo() {
        // If getATTopAdInfo returns null, the map comes back empty. Otherwise it holds only the
        // unrounded ecpm under "ecpm".
        ATAdStatusInfo statusInfo = interstitialAd.checkAdStatus();
        ATAdInfo atAdInfo = statusInfo.getATTopAdInfo();
        Map map = new HashMap();
        if(atAdInfo != null) {
            map.put("ecpm", atAdInfo.getEcpm());
        }
        return map;
    }

    @Override
    public void setAdListener(GalnovioInterstitialAdListener listener) {
        super.setAdListener(listener);
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                listener.onInterstitialAdLoaded();
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                // The error message is the full toString text of the SDK error, not just its
                // description.
                GalnovioAdError galnovioAdError = new GalnovioAdError(adError.getCode(),adError.toString());
                listener.onInterstitialAdLoadFail(galnovioAdError);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                listener.onInterstitialAdClicked();
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                // mPlacementId comes from the base class and becomes the at_adunit_id entry of the
                // show map.
                listener.onInterstitialAdShow(AdapterTopon.convertAtInfoToMap(atAdInfo,mPlacementId));
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                listener.onInterstitialAdClose();
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                listener.onInterstitialAdVideoStart();
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                listener.onInterstitialAdVideoEnd();
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                GalnovioAdError galnovioAdError = new GalnovioAdError(adError.getCode(),adError.toString());
                listener.onInterstitialAdVideoError(galnovioAdError);
            }
        });
    }
}
