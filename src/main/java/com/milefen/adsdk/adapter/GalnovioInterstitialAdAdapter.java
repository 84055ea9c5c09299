/*
 * Base type for the interstitial ad adapters that GalnovioAdapterManager instantiates by class
 * name. Its own methods only log, report the ad as not ready and return no ad info, so backend
 * classes override them.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.milefen.adsdk.GalnovioInterstitialAdListener;

import java.util.Map;

public class GalnovioInterstitialAdAdapter {

    public Context mContext;
    public String mPlacementId;
    private static final String TAG = "GalnovioSDK";

    public GalnovioInterstitialAdAdapter() {

    }

    /**
     * Backend subclasses need a public constructor with this (Context, String) signature for the
     * manager's reflective lookup.
     */
    public GalnovioInterstitialAdAdapter(Context context, String placementId) {
        this.mContext = context;
        this.mPlacementId = placementId;
    }

    public void loadInterstitialAd() {
        Log.i(TAG, "loadInterstitialAd: ");
    }

    public void showInterstitialAd(Activity activity) {
        Log.i(TAG, "showInterstitialAd: ");
    }

    public boolean interstitialIsReady() {
        Log.i(TAG, "interstitialIsReady: ");
        return false;
    }

    public void setAdListener(GalnovioInterstitialAdListener adListener) {

        Log.i(TAG, "setAdListener: ");
    }

    public Map getAdInfo() {
        return null;
    }
}
