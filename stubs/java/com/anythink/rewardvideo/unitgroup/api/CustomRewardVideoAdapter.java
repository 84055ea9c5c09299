/*
 * Stand-in (stubs/) for TopOn / AnyThink's CustomRewardVideoAdapter, the base of a custom rewarded-video
 * network adapter (com.galnovio.topono.onewayadapter.Rewardad), hosted by the stand-in's
 * ATRewardVideoAd as ATBaseAdAdapter tells; its event listener is mImpressionListener.
 */
package com.anythink.rewardvideo.unitgroup.api;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomRewardVideoAdapter extends ATBaseAdAdapter<CustomRewardedVideoEventListener> {

    protected CustomRewardedVideoEventListener mImpressionListener;

    @Override
    protected final void setEventListener(CustomRewardedVideoEventListener eventListener) {
        mImpressionListener = eventListener;
    }
}
