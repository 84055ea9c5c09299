/*
 * Serves the game's placements through the OneWay reward and interstitial adapters by registering
 * each one with ATSDK as a custom adapter, with server extras. OneWay is reset after the game
 * starts. So the first load in each test runs without a publish_id and fails as not initialized,
 * and later loads supply a publish_id. The tests check the codes, the listener calls and the calls
 * recorded by OnewaySdk, OWRewardedAd and OWInterstitialAd.
 */
package com.milefen.adsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATSDK;
import com.galnovio.topono.onewayadapter.Interstitialad;
import com.galnovio.topono.onewayadapter.Rewardad;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.SdkTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import mobi.oneway.export.Ad.OWInterstitialAd;
import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.OnewaySdk;
import mobi.oneway.export.enums.OnewayAdCloseType;

/** The OneWay custom adapters, hosted by the TopOn stand-in for the game's placements (set on its dashboard). */
public class OnewayAdapterTest extends SdkTestBase {

    final GameAdListener game = new GameAdListener();
    GalnovioGamingSDKBridge bridge;

    @Before
    public void start() {
        config("mPlacementId_rewardvideo_all", "b_ow_reward_40");
        config("mPlacementId_interstitial_all", "b_ow_inter_25");
        startGame();
        bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.setAndroidListener(game);
        bridge.setAdListener(game);
        // Reset after startGame, so nothing the game did at start leaves OneWay configured.
        OnewaySdk.reset(); // OneWay not initialized yet
    }

    @Test
    public void rewardadFailsBeforeInitThenLoadsPlaysAndRewardsOnlyWhenCompleted() {
        // Without a publish_id the adapter cannot configure OneWay. The load fails as not
        // initialized and never reaches OWRewardedAd.
        serve("b_ow_reward_40", Rewardad.class, "reward_id", "ow_reward", null);
        bridge.loadVideoAd();
        waitFor("failed", () -> game.codes.contains("1003/-1"));
        assertEquals(asList("onRewardedVideoAdFailed galnovio define error: not init"), game.heard);
        assertEquals(0, OWRewardedAd.calls.size());

        serve("b_ow_reward_40", Rewardad.class, "reward_id", "ow_nofill", "ow_pub");
        game.clear();
        bridge.loadVideoAd();
        waitFor("no fill", () -> game.codes.contains("1003/-1"));
        assertEquals(asList("onRewardedVideoAdFailed no fill for placement ow_nofill"), game.heard);
        // Exactly one configure call with the publish_id, even though the placement then returns
        // no fill.
        assertEquals(asList(asList("configure", "ow_pub")), OnewaySdk.calls);

        serve("b_ow_reward_40", Rewardad.class, "reward_id", "ow_reward", "ow_pub");
        game.clear();
        bridge.loadVideoAd();
        waitFor("loaded", () -> game.codes.contains("1003/3"));
        // With userClicks set, the play reports a click (code 2) between show (4) and close (1).
        OnewaySdk.userClicks = true;
        bridge.showVideo("open");
        waitFor("closed", () -> game.codes.contains("1003/1"));
        // The rebate is 0.15 × 40 / 1000 = 0.006 yuan, which is 6000 millionths.
        assertEquals(asList("1003/3", "1003/4", "1003/2", "1003/1"), game.codes);
        // u_re: 15% of the revenue 40 / 1000, in millionths
        assertEquals(asList("onRewardedVideoAdLoaded", "onRewardedVideoAdPlayStart 6000",
                "onRewardedVideoAdPlayClicked", "onRewardedVideoAdClosed true"), game.heard);
        assertTrue(OWRewardedAd.calls.contains(asList("show", "ow_reward")));

        // skipped: no reward
        OnewaySdk.userClicks = false;
        // A skipped close is reported as code 0 and closed false. The ad is already loaded again
        // because the SDK reloads after the first close.
        OnewaySdk.closeType = OnewayAdCloseType.SKIPPED;
        waitFor("loaded again", () -> bridge.videoIsReady());
        game.clear();
        bridge.showVideo("open");
        waitFor("closed", () -> game.codes.contains("1003/0"));
        assertEquals(asList("onRewardedVideoAdPlayStart 6000", "onRewardedVideoAdClosed false"), game.heard);
    }

    @Test
    public void interstitialadFailsBeforeInitThenLoadsAndShows() {
        serve("b_ow_inter_25", Interstitialad.class, "inter_id", "ow_inter", null);
        bridge.loadInterstitialAd();
        waitFor("failed", () -> game.codes.contains("1002/-1"));
        // Only a contains check: the interstitial's failure text holds the not-init message, but
        // it is not matched in full.
        assertTrue(game.heard.get(0), game.heard.get(0).contains("galnovio define error: not init"));

        serve("b_ow_inter_25", Interstitialad.class, "inter_id", "ow_inter", "ow_pub");
        game.clear();
        bridge.loadInterstitialAd();
        waitFor("loaded", () -> game.codes.contains("1002/3"));
        OnewaySdk.userClicks = true;
        bridge.showInterstitialAd("pause");
        waitFor("closed", () -> game.codes.contains("1002/1"));
        assertEquals(asList("1002/3", "1002/4", "1002/2", "1002/1"), game.codes);
        assertEquals(asList("onInterstitialAdLoaded", "onInterstitialAdShow", "onInterstitialAdClicked", "onInterstitialAdClose"), game.heard);
        assertTrue(OWInterstitialAd.calls.contains(asList("show", "ow_inter")));
    }

    /** The TopOn dashboard: the placement is served by the OneWay adapter with these server extras. */
    private static void serve(String placementId, Class<?> adapter, String idKey, String oneWayId, String publishId) {
        Map<String, Object> extras = new HashMap<>();
        extras.put(idKey, oneWayId);
        if (publishId != null) {
            extras.put("publish_id", publishId);
        }
        ATSDK.setCustomAdapter(placementId, adapter.getName(), extras);
    }
}
