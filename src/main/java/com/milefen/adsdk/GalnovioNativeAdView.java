/*
 * Declares context, size and listener fields, but the constructor and methods leave them
 * untouched. Loading, showing and destroying do nothing, and isAdReady always returns false.
 */
package com.milefen.adsdk;

import android.content.Context;

public class GalnovioNativeAdView {
    private static final String TAG = "GalnovioNativeAdView";

    private Context mContext;
    private int mAdViewWidth = 0;
    private int mAdViewHeight = 0;
    private GalnovioNativeAdViewListener mListener;

    public GalnovioNativeAdView(Context context, String nativePlacementId, GalnovioNativeAdViewListener listener) {

    }

    public void loadNativeAd(int adViewWidth, int adViewHeight) {

    }

    public void showNativeAd() {

    }

    public boolean isAdReady() {
        return false;
    }

    public void destory() {

    }
}
