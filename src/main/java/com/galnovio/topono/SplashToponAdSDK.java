/*
 * Starts loading a splash ad as soon as it is constructed and shows it in the given container when
 * show() is called. The object acts as its own SDK splash listener. It passes load, error, show,
 * click and dismiss events on to the app listener. A load timeout leads to no listener call.
 */
package com.galnovio.topono;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.adsdk.adapter.GalnovioSplashAdapter;

public class SplashToponAdSDK extends GalnovioSplashAdapter implements ATSplashAdListener {
    private Activity mActivity;
    private ViewGroup mViewGroup;
    private ATSplashAd splashAd;
    GalnovioSplashAdListener mListener;

    public SplashToponAdSDK(Activity activity, ViewGroup viewGroup, String placementId, GalnovioSplashAdListener listener) {
        super(activity, viewGroup, placementId, listener);
        mActivity = activity;
        mViewGroup = viewGroup;
        mListener = listener;
        // The object registers itself as the SDK listener, so mListener has to be set before
        // loadAd runs.
        splashAd = new ATSplashAd(activity, placementId, this);
        splashAd.loadAd();
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void show() {
        super.show();
        splashAd.show(mActivity,mViewGroup);
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        // The isTimeout flag is not passed on, so a load flagged as timed out looks to the
        // listener like any other load.
        mListener.onAdLoaded();
    }

    @Override
    public void onAdLoadTimeout() {

    }

    @Override
    public void onNoAdError(AdError adError) {
        // The message is the full toString text of the SDK error.
        GalnovioAdError galnovioAdError = new GalnovioAdError(adError.getCode(),adError.toString());
        mListener.onNoAdError(galnovioAdError);
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        // A null placement means the show map carries no at_adunit_id entry.
        mListener.onAdShow(AdapterTopon.convertAtInfoToMap(atAdInfo,null));
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        mListener.onAdClick();
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, IATSplashEyeAd iatSplashEyeAd) {
        mListener.onAdDismiss();
    }
}
