/*
 * Stand-in (stubs/) for TopOn / AnyThink's event listener of a custom interstitial adapter (the type
 * of CustomInterstitialAdapter.mImpressListener): the adapter reports its playback to the host.
 */
package com.anythink.interstitial.unitgroup.api;

public interface CustomInterstitialEventListener {

    void onInterstitialAdShow();

    void onInterstitialAdClicked();

    void onInterstitialAdClose();

    void onInterstitialAdVideoEnd();

    void onInterstitialAdVideoError(String code, String msg);
}
