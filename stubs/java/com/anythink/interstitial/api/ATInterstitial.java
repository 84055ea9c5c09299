/*
 * Stand-in (stubs/) for TopOn / AnyThink's ATInterstitial, as InterstitialTopAdSDK uses it: a plain ad network,
 * or the host of a CustomInterstitialAdapter, with load / ready / show as ATBaseAd tells.
 * - load answers onInterstitialAdLoaded, or onInterstitialAdLoadFail(AdError "4001") for a "nofill" placement.
 * - show plays the ready ad: onInterstitialAdShow, onInterstitialAdVideoStart, onInterstitialAdVideoEnd,
 *   onInterstitialAdClose, each with the ad's ATAdInfo; without a ready ad onInterstitialAdVideoError.
 * - A custom adapter's mImpressListener events reach the listener with the ad being shown.
 * Recording: `calls` gets [method, placementId] for load and show.
 */
package com.anythink.interstitial.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATBaseAd;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ATInterstitial extends ATBaseAd<ATInterstitialListener, CustomInterstitialEventListener> {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public ATInterstitial(Context context, String placementId) {
        super(calls, CustomInterstitialAdapter.class, context, placementId);
    }

    @Override
    protected void onLoaded(ATInterstitialListener l) {
        l.onInterstitialAdLoaded();
    }

    @Override
    protected void onLoadFailed(ATInterstitialListener l, AdError error) {
        l.onInterstitialAdLoadFail(error);
    }

    @Override
    protected void onShowFailed(ATInterstitialListener l, AdError error) {
        l.onInterstitialAdVideoError(error);
    }

    @Override
    protected void play(ATAdInfo ad) {
        post(l -> l.onInterstitialAdShow(ad));
        post(l -> l.onInterstitialAdVideoStart(ad));
        post(l -> l.onInterstitialAdVideoEnd(ad));
        post(l -> l.onInterstitialAdClose(ad));
    }

    @Override
    protected CustomInterstitialEventListener adapterEvents() {
        return new CustomInterstitialEventListener() {
            @Override
            public void onInterstitialAdShow() {
                tell(l -> l.onInterstitialAdShow(playingAd));
            }

            @Override
            public void onInterstitialAdClicked() {
                tell(l -> l.onInterstitialAdClicked(playingAd));
            }

            @Override
            public void onInterstitialAdClose() {
                tell(l -> l.onInterstitialAdClose(playingAd));
            }

            @Override
            public void onInterstitialAdVideoEnd() {
                tell(l -> l.onInterstitialAdVideoEnd(playingAd));
            }

            @Override
            public void onInterstitialAdVideoError(String code, String msg) {
                tell(l -> l.onInterstitialAdVideoError(new AdError(code, msg)));
            }
        };
    }
}
