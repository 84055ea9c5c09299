/*
 * Stand-in (stubs/) for TopOn / AnyThink's ATRewardVideoAd, as RewardToponAdSDK uses it: a plain ad network,
 * or the host of a CustomRewardVideoAdapter, with load / ready / show as ATBaseAd tells.
 * - load answers onRewardedVideoAdLoaded, or onRewardedVideoAdFailed(AdError "4001") for a "nofill" placement.
 * - show plays the ready ad: onRewardedVideoAdPlayStart, onRewardedVideoAdPlayEnd, onReward,
 *   onRewardedVideoAdClosed, each with the ad's ATAdInfo; without a ready ad onRewardedVideoAdPlayFailed.
 * - A custom adapter's mImpressionListener events reach the listener with the ad being shown.
 * Recording: `calls` gets [method, placementId] for load and show.
 */
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATBaseAd;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ATRewardVideoAd extends ATBaseAd<ATRewardVideoListener, CustomRewardedVideoEventListener> {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public ATRewardVideoAd(Context context, String placementId) {
        super(calls, CustomRewardVideoAdapter.class, context, placementId);
    }

    @Override
    protected void onLoaded(ATRewardVideoListener l) {
        l.onRewardedVideoAdLoaded();
    }

    @Override
    protected void onLoadFailed(ATRewardVideoListener l, AdError error) {
        l.onRewardedVideoAdFailed(error);
    }

    @Override
    protected void onShowFailed(ATRewardVideoListener l, AdError error) {
        l.onRewardedVideoAdPlayFailed(error, null);
    }

    @Override
    protected void play(ATAdInfo ad) {
        post(l -> l.onRewardedVideoAdPlayStart(ad));
        post(l -> l.onRewardedVideoAdPlayEnd(ad));
        post(l -> l.onReward(ad));
        post(l -> l.onRewardedVideoAdClosed(ad));
    }

    @Override
    protected CustomRewardedVideoEventListener adapterEvents() {
        return new CustomRewardedVideoEventListener() {
            @Override
            public void onRewardedVideoAdPlayStart() {
                tell(l -> l.onRewardedVideoAdPlayStart(playingAd));
            }

            @Override
            public void onRewardedVideoAdPlayEnd() {
                tell(l -> l.onRewardedVideoAdPlayEnd(playingAd));
            }

            @Override
            public void onRewardedVideoAdPlayFailed(String code, String msg) {
                tell(l -> l.onRewardedVideoAdPlayFailed(new AdError(code, msg), playingAd));
            }

            @Override
            public void onRewardedVideoAdClosed() {
                tell(l -> l.onRewardedVideoAdClosed(playingAd));
            }

            @Override
            public void onRewardedVideoAdPlayClicked() {
                tell(l -> l.onRewardedVideoAdPlayClicked(playingAd));
            }

            @Override
            public void onReward() {
                tell(l -> l.onReward(playingAd));
            }
        };
    }
}
