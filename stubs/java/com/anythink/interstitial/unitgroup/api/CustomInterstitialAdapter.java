/*
 * Stand-in (stubs/) for TopOn / AnyThink's CustomInterstitialAdapter, the base of a custom interstitial
 * network adapter (com.galnovio.topono.onewayadapter.Interstitialad). The mediation host (the stand-in's
 * ATInterstitial, for a placement configured with ATSDK.setCustomAdapter) instantiates the adapter,
 * sets mLoadListener and mImpressListener, then calls loadCustomNetworkAd and, on show, show(activity).
 */
package com.anythink.interstitial.unitgroup.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATCustomLoadListener;

import java.util.Map;

public abstract class CustomInterstitialAdapter {

    protected ATCustomLoadListener mLoadListener;
    protected CustomInterstitialEventListener mImpressListener;

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    public abstract void show(Activity activity);

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkName();

    public abstract boolean isAdReady();

    /** Host side: the mediation host sets the adapter's listeners before it loads. */
    public final void setMediationListeners(ATCustomLoadListener loadListener, CustomInterstitialEventListener impressListener) {
        mLoadListener = loadListener;
        mImpressListener = impressListener;
    }
}
