/*
 * Base type for the rewarded ad adapters that GalnovioAdapterManager builds by class name. The
 * defaults here log or do nothing, report the ad as never ready, return no ad info and require no
 * permission.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.milefen.adsdk.GalnovioRewardAdListener;

import java.util.Map;

public class GalnovioRewardAdAdapter {

    public Context context;
    public String mPlacementId;

    private static final String TAG = "GalnovioSDK";

    public GalnovioRewardAdAdapter() {

    }

    /**
     * Backend subclasses must expose this public (Context, String) constructor for the manager's
     * reflective lookup.
     */
    public GalnovioRewardAdAdapter(Context context, String placementId) {
        this.context = context;
        this.mPlacementId = placementId;
    }

    public void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "setNetworkLogDebug: " + debug);
    }

    public void loadRewardAd() {
        Log.i(TAG, "loadRewardAd: ");
    }

    public void showRewardAd(Activity activity) {
        Log.i(TAG, "showRewardAd: ");
    }

    public boolean rewardAdIsReady() {
        return false;
    }

    public Map getAdInfo() {
        return null;
    }

    public boolean mustAllowPermission() {
        return false;
    }

    public void releaseAssets() {

    }

    /**
     * Discards the listener, so no callbacks are delivered unless a subclass overrides this.
     */
    public void setAdListener(GalnovioRewardAdListener adListener) {

    }
}
