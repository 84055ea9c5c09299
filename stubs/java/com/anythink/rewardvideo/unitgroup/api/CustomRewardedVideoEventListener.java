/*
 * Stand-in (stubs/) for TopOn / AnyThink's event listener of a custom rewarded-video adapter (the type
 * of CustomRewardVideoAdapter.mImpressionListener): the adapter reports its playback to the host.
 */
package com.anythink.rewardvideo.unitgroup.api;

public interface CustomRewardedVideoEventListener {

    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayFailed(String code, String msg);

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdPlayClicked();

    void onReward();
}
