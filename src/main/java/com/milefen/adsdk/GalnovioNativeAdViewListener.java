/*
 * Callbacks for a native ad view's lifecycle: load success or failure, impression, click, close
 * button, and video start, progress and end. Every callback after the two load ones carries the
 * GalnovioNativeAdView it concerns.
 */
package com.milefen.adsdk;

public interface GalnovioNativeAdViewListener {
    /**
     * 広告受信成功
     */
    void onNativeAdLoaded();

    /**
     * 広告受信失敗
     */
    void onNativeAdLoadFail();

    /**
     * 広告表示
     */
    void onAdImpressed(GalnovioNativeAdView adView);

    /**
     * 広告クリック
     */
    void onAdClicked(GalnovioNativeAdView adView);

    /**
     * 広告閉じるボタン
     */
    void onAdCloseButtonClick(GalnovioNativeAdView adView);

    /**
     * 動画広告開始
     */
    void onAdVideoStart(GalnovioNativeAdView adView);

    /**
     * 動画広告再生進捗率
     */
    void onAdVideoProgress(GalnovioNativeAdView adView, int progress);

    /**
     * 動画広告再生完了
     */
    void onAdVideoEnd(GalnovioNativeAdView adView);

}
