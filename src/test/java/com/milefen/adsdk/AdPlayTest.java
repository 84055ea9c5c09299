/*
 * Plays rewarded video, text interstitials and image interstitials through the bridge. It checks
 * the "flag/code" sequence, the listener calls, the ad network calls that get recorded, the user
 * rebate and the events the server receives. Each test loads first and waits for code 3, then
 * clears the listener so that the assertions see only the show and close. A cloud strategy set
 * before the game starts limits the game to one interstitial.
 */
package com.milefen.adsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.GalnovioEvents;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Rewarded video and interstitials through the bridge, against the TopOn stand-in. */
public class AdPlayTest extends SdkTestBase {

    final GameAdListener game = new GameAdListener();
    final List<String> codes = game.codes;
    final List<String> heard = game.heard;
    GalnovioGamingSDKBridge bridge;

    @Before
    public void start() {
        // three rewarded placements (eCPM 30, 50, 20) and a reward-interstitial (eCPM 40); one interstitial ever
        config("mPlacementId_rewardvideo_all", "b_reward_30,b_reward_50,b_reward_20");
        config("mPlacementId_interstitial_reward", "b_inter_reward_40");
        // Set before startGame so the SDK gets it with the cloud config. The second interstitial
        // test depends on it refusing a show once one interstitial has played.
        GameServer.cloudConfig().put("yl_inter_strategy", "l_interstitial_lst == 0");
        startGame();
        bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.setAndroidListener(game);
        bridge.setAdListener(game);
    }

    @Test
    public void rewardedVideoPlaysTheHighestEcpmRewardsAndLoadsAgain() {
        bridge.loadVideoAd();
        // Showing while the load is still running fails with code 5 and does not cancel the load,
        // which then reports code 3.
        bridge.showVideo("double"); // still loading
        waitFor("loaded", () -> codes.contains("1003/3"));
        assertEquals(asList("1003/5", "1003/3"), codes);
        assertEquals(asList("onRewardedVideoAdPlayFailed", "onRewardedVideoAdLoaded"), heard);
        assertTrue(bridge.videoIsReady());

        // The counters and rebate are read before the show, so later checks are relative and do
        // not depend on earlier plays in this JVM.
        Map details = GalnovioEvents.getUserDetails();
        int shown = (int) details.get("rewardShownTimes");
        int rewarded = (int) details.get("rewardedTimes");
        // Called with 0 so the current rebate is read unchanged. The assertion after the close
        // depends on this.
        int rebateBefore = GalnovioConfig.updateUserRebate(0);
        game.clear();
        ATRewardVideoAd.calls.clear();
        ATInterstitial.calls.clear();
        bridge.showVideo("double");
        waitFor("closed", () -> codes.contains("1003/1"));

        // Of the loaded rewarded placements (eCPM 30, 50, 20) the one at 50 is shown, and only
        // once. The reward-interstitial at 40 ranks below it, so no interstitial is shown.
        assertTrue(ATRewardVideoAd.calls.contains(asList("show", "b_reward_50")));
        assertEquals(1, ATRewardVideoAd.calls.stream().filter(c -> c.get(0).equals("show")).count());
        assertFalse(ATInterstitial.calls.stream().anyMatch(c -> c.get(0).equals("show")));
        // u_re: 15% of the revenue 50 / 1000 = 0.0075 yuan, as 7500 millionths, kept in the user rebate
        assertEquals(asList("1003/4", "1003/1"), codes);
        assertEquals(asList("onRewardedVideoAdPlayStart 7500", "onRewardedVideoAdClosed true"), heard);
        assertEquals(rebateBefore + 7500, GalnovioConfig.updateUserRebate(0));
        // After the close the SDK loads the placement it just played again, so the video is ready
        // without a new loadVideoAd call.
        assertTrue("loads again", ATRewardVideoAd.calls.contains(asList("load", "b_reward_50")));
        assertTrue(bridge.videoIsReady());

        waitFor("the impression and reward events", () -> event("yl_ads_rewarded_imp", "double", shown + 1) != null
                && event("yl_ads_rewarded_reward", "double", rewarded + 1) != null);
        Map imp = event("yl_ads_rewarded_imp", "double", shown + 1);
        assertEquals(50.0, ((Number) imp.get("at_ecpm")).doubleValue(), 0.001);
        // The impression carries the reward count from before this play, while the reward event's
        // rv_ct already counts this impression (shown + 1). So the impression is counted before
        // the reward.
        assertEquals((long) rewarded, ((Number) imp.get("rvd_ct")).longValue());
        assertEquals((long) shown + 1, ((Number) event("yl_ads_rewarded_reward", "double", rewarded + 1).get("rv_ct")).longValue());
    }

    @Test
    public void interstitialShowsAndClosesThenTheStrategyRefusesTheNext() {
        bridge.loadInterstitialAd();
        waitFor("loaded", () -> codes.contains("1002/3"));
        assertTrue(bridge.interstitialIsReady());
        game.clear();
        bridge.showInterstitialAd("pause");
        waitFor("closed", () -> codes.contains("1002/1"));
        assertEquals(asList("1002/4", "1002/1"), codes);
        assertEquals(asList("onInterstitialAdShow", "onInterstitialAdClose"), heard);

        bridge.loadInterstitialAd();
        waitFor("loaded again", () -> bridge.interstitialIsReady());
        game.clear();
        ATInterstitial.calls.clear();
        bridge.showInterstitialAd("pause"); // "l_interstitial_lst == 0": one interstitial, not two
        waitFor("refused", () -> codes.contains("1002/5"));
        // The refused show never reaches the ad network: no show call is recorded for the
        // interstitial placement.
        assertFalse(ATInterstitial.calls.contains(asList("show", "b_inter_20")));
        assertEquals(asList("1002/5"), codes);
        assertEquals(asList("onInterstitialAdVideoError"), heard);
    }

    @Test
    public void imageInterstitialShowsAndCloses() {
        bridge.loadInterstitialImageAd();
        waitFor("loaded", () -> codes.contains("1004/3"));
        assertTrue(bridge.interstitialImageIsReady());
        game.clear();
        bridge.showInterstitialImageAd("home");
        waitFor("closed", () -> codes.contains("1004/1"));
        assertEquals(asList("1004/4", "1004/1"), codes);
        assertEquals(asList("onImageInterstitialAdShow", "onImageInterstitialAdClose"), heard);
        // The image interstitial goes through ATInterstitial as well, with its own placement.
        assertTrue(ATInterstitial.calls.contains(asList("show", "b_inter_image_5")));
        waitFor("the impression event", () -> GameServer.events().stream()
                .anyMatch(e -> "yl_ads_interstitial_image_imp".equals(e.get("et")) && "home".equals(e.get("place"))));
    }

    /** The event of that kind, place and yl_count the server received, or null. */
    static Map event(String type, String place, int count) {
        // The events are scanned in the order received, and the first match wins. Events without
        // an ev map are skipped.
        for (Map<String, Object> e : GameServer.events()) {
            Map ev = (Map) e.get("ev");
            if (type.equals(e.get("et")) && place.equals(e.get("place")) && ev != null
                    && ((Number) ev.get("yl_count")).intValue() == count) {
                return ev;
            }
        }
        return null;
    }
}
