/*
 * Checks that ad calls which cannot play report failures to both listeners of the game. It also
 * checks that a rewarded manager built with placeholder ids fails on each load, and that an ad
 * config without nested sections falls back to its top-level placement keys.
 */
package com.milefen.adsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.SdkTestBase;
import com.milefen.adsdk.adapter.GalnovioAdConfig;

import org.junit.Test;

/** Ads that can't play: shows before any load, rewarded placements without fill or with placeholder ids; a bare ad config. */
public class AdFailuresTest extends SdkTestBase {

    @Test
    public void showsBeforeAnyLoadAndLoadsWithoutAdsFail() {
        // Both rewarded placements are set to return no fill, so a load can only fail.
        config("mPlacementId_rewardvideo_all", "b_reward_nofill");
        config("mPlacementId_interstitial_reward", "b_inter_reward_nofill"); // answers after the rewarded placement
        startGame();
        GameAdListener game = new GameAdListener();
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.setAndroidListener(game);
        bridge.setAdListener(game);
        // Each show comes before any load and reports code 5 under its own flag: 1003 rewarded,
        // 1002 interstitial, 1004 image interstitial. The codes arrive in the order of the calls.
        bridge.showVideo("double");
        bridge.showInterstitialAd("pause");
        bridge.showInterstitialImageAd("home");
        waitFor("the failures", () -> game.codes.size() == 3);
        assertEquals(asList("1003/5", "1002/5", "1004/5"), game.codes);

        game.clear();
        bridge.loadVideoAd();
        // Code -1 is the load failure. Only one failure is reported, and it carries the error of
        // the reward-interstitial placement.
        waitFor("no fill", () -> game.codes.contains("1003/-1"));
        assertEquals(asList("onRewardedVideoAdFailed AdError{code=4001, desc=no fill for placement b_inter_reward_nofill}"), game.heard);

        game.clear();
        GalnovioRewardAdManager placeholders = new GalnovioRewardAdManager(bridge.ctx, "xxxx,xxxxxx");
        placeholders.setAdListener(game);
        // No waitFor follows these loads, so each failure has to be reported during its load call.
        // Loading twice gives two failures, not one.
        placeholders.load();
        placeholders.load();
        assertEquals(asList("onRewardedVideoAdFailed rewardmanager has no ad", "onRewardedVideoAdFailed rewardmanager has no ad"), game.heard);
    }

    @Test
    public void anAdConfigWithOnlyTopLevelPlacementsUsesThem() {
        // The JSON has no "inter" key, so getInter is expected to give an empty string, not null.
        GalnovioAdConfig config = new GalnovioAdConfig("{\"re\":\"b_reward_1\",\"spl\":\"b_splash_2\",\"appid\":\"a_3\",\"appkey\":\"k_4\"}");
        assertEquals(asList("b_reward_1", "", "b_splash_2", "a_3", "k_4"),
                asList(config.getRe(), config.getInter(), config.getSpl(), config.getAppid(), config.getAppkey()));
    }
}
