/*
 * Stand-in (stubs/) for TopOn / AnyThink's CustomInterstitialAdapter, the base of a custom interstitial
 * network adapter (com.galnovio.topono.onewayadapter.Interstitialad), hosted by the stand-in's
 * ATInterstitial as ATBaseAdAdapter tells; its event listener is mImpressListener.
 */
package com.anythink.interstitial.unitgroup.api;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomInterstitialAdapter extends ATBaseAdAdapter<CustomInterstitialEventListener> {

    protected CustomInterstitialEventListener mImpressListener;

    @Override
    protected final void setEventListener(CustomInterstitialEventListener eventListener) {
        mImpressListener = eventListener;
    }
}
