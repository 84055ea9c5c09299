/*
 * Callbacks an interstitial adapter raises, from the load outcome through display, click, close
 * and video playback. GalnovioBaseInterstitialAd both implements it as a relay and accepts one
 * from callers.
 */
package com.milefen.adsdk;

import java.util.Map;

/**
 * 全画面系広告
 * Interstitial Ad Listener
 */

public interface GalnovioInterstitialAdListener {
    // 広告受信成功
    void onInterstitialAdLoaded();

    // 広告受信失敗
    void onInterstitialAdLoadFail(GalnovioAdError adError);

    // 広告表示
    void onInterstitialAdShow(Map callbackInfo);

    // 広告クリック
    void onInterstitialAdClicked();

    // 広告閉じる
    void onInterstitialAdClose();

    void onInterstitialAdVideoStart();

    void onInterstitialAdVideoEnd();

    void onInterstitialAdVideoError(GalnovioAdError adError);
}
