/*
 * Stand-in (stubs/) for TopOn / AnyThink's ATBaseAdAdapter, the base of a custom network adapter
 * (CustomRewardVideoAdapter, CustomInterstitialAdapter; E is the type's event listener). The mediation
 * host (the stand-in's ATBaseAd: ATRewardVideoAd or ATInterstitial, for a placement configured with
 * ATSDK.setCustomAdapter) instantiates the adapter, sets mLoadListener and the event listener, then
 * calls loadCustomNetworkAd and, on show, show(activity).
 */
package com.anythink.core.api;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public abstract class ATBaseAdAdapter<E> {

    protected ATCustomLoadListener mLoadListener;

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    public abstract void show(Activity activity);

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkName();

    public abstract boolean isAdReady();

    /** Host side: the mediation host sets the adapter's listeners before it loads. */
    public final void setMediationListeners(ATCustomLoadListener loadListener, E eventListener) {
        mLoadListener = loadListener;
        setEventListener(eventListener);
    }

    /** The type's base keeps the event listener in its own field (mImpressListener / mImpressionListener). */
    protected abstract void setEventListener(E eventListener);
}
