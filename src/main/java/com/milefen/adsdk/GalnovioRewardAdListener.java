package com.milefen.adsdk;

import java.util.Map;

/**
 * リワード広告
 * Reward Ad Listener
 */
public interface GalnovioRewardAdListener {

    //　広告受信成功
    void onRewardedVideoAdLoaded();

    //　広告受信失敗
    void onRewardedVideoAdFailed(GalnovioAdError adError);

    //　広告表示
    void onRewardedVideoAdPlayStart(Map callbackInfo);

    //　再生完了
    void onRewardedVideoAdPlayEnd();

    //　再生失敗
    void onRewardedVideoAdPlayFailed(GalnovioAdError adError);

    // 広告閉じる
    void onRewardedVideoAdClosed();

    //　広告クリック
    void onRewardedVideoAdPlayClicked();

    //　リワード付与成功
    void onReward(Map callbackInfo);
}
