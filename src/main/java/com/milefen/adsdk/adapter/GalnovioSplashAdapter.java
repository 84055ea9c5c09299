/*
 * Base type for the splash ad adapters that GalnovioAdapterManager builds reflectively. The
 * constructor keeps none of its arguments, and destory and show only log.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.milefen.adsdk.GalnovioSplashAdListener;

public class GalnovioSplashAdapter {

    private static final String TAG = "GalnovioSDK";

    public GalnovioSplashAdapter(Activity activity, ViewGroup containerView, String placementID, GalnovioSplashAdListener adListener) {

    }

    public void destory() {
        Log.i(TAG, "destory: ");
    }

    public void show() {
        Log.i(TAG, "show: ");
    }

}
