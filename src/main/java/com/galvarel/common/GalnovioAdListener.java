/*
 * Callbacks for three ad formats: video interstitial, rewarded video and image interstitial. Each
 * format covers loading, failure, showing, clicking and closing. Every failure callback carries a
 * GalnovioAdError, and the rewarded close reports a completion flag.
 */
package com.galvarel.common;

import com.milefen.adsdk.GalnovioAdError;

public interface GalnovioAdListener {

	void onInterstitialAdLoaded();

	void onInterstitialAdLoadFail(GalnovioAdError error);

	void onInterstitialAdShow();

	void onInterstitialAdClose();

	void onInterstitialAdClicked();

	void onInterstitialAdVideoError(GalnovioAdError error);

	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdFailed(GalnovioAdError error);

	void onRewardedVideoAdPlayStart(int rebate);

	void onRewardedVideoAdPlayClicked();

	void onRewardedVideoAdClosed(boolean isComplete);

	void onRewardedVideoAdPlayFailed(GalnovioAdError error);

	void onImageInterstitialAdLoaded();

	void onImageInterstitialAdLoadFail(GalnovioAdError error);

	void onImageInterstitialAdVideoError(GalnovioAdError error);

	void onImageInterstitialAdShow();

	void onImageInterstitialAdClose();

	void onImageInterstitialAdClicked();

}
