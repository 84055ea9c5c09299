/*
 * Runs the game with mCheck_mode set and checks that no splash starts. Every ad call then answers
 * through both listeners without reaching ATRewardVideoAd or ATInterstitial. The first two shows
 * run on a fresh thread with no looper, after the bridge's saved looper is cleared. Then loads and
 * shows run on the test thread, and one idle of the main looper delivers their callbacks.
 */
package com.milefen.adsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalvarelActivity;
import com.galvarel.common.SdkTestBase;
import com.milefen.adsdk.ui.GalnovioSplashActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;


/** mCheck_mode=true (the store's review build): ads answer at once, with no ad network. */
public class CheckModeAdTest extends SdkTestBase {

    @Test
    public void adCallsAnswerAtOnceWithoutTheAdNetwork() throws InterruptedException {
        // Set before startGame so the SDK reads review mode when it starts.
        config("mCheck_mode", "true");
        GalvarelActivity game = startGame().get();
        Intent started;
        // Every started activity is drained, so a splash anywhere in the queue fails the test.
        while ((started = shadowOf(game).getNextStartedActivity()) != null) {
            assertTrue("no splash", !GalnovioSplashActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        GameAdListener listener = new GameAdListener();
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.setAndroidListener(listener);
        bridge.setAdListener(listener);
        for (Runnable show : new Runnable[]{() -> bridge.showVideo("double"), () -> bridge.showInterstitialAd("pause")}) {
            // Clearing the saved looper before each show makes both shows take the path where the
            // caller has no looper. Their four callbacks still arrive first.
            ReflectionHelpers.setStaticField(GalnovioGamingSDKBridge.class, "mylooper", null); // no looper saved yet
            Thread gameThread = new Thread(show); // a game thread without a looper shows first
            gameThread.start();
            // Joining keeps the video callbacks ahead of the interstitial ones in the recorded
            // order.
            gameThread.join();
        }

        bridge.loadVideoAd();
        bridge.showVideo("double");
        bridge.loadInterstitialAd();
        bridge.showInterstitialAd("pause");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(bridge.videoIsReady());
        assertTrue(bridge.interstitialIsReady());
        // In review mode a load reports 3 at once, and a show reports 4 and then 1, as a completed
        // close.
        assertEquals(asList("1003/4", "1003/1", "1002/4", "1002/1",
                "1003/3", "1003/4", "1003/1", "1002/3", "1002/4", "1002/1"), listener.codes);
        // The rebate in play start is 0, since no ad network revenue exists in review mode.
        assertEquals(asList("onRewardedVideoAdPlayStart 0", "onRewardedVideoAdClosed true", "onInterstitialAdShow", "onInterstitialAdClose",
                "onRewardedVideoAdLoaded", "onRewardedVideoAdPlayStart 0", "onRewardedVideoAdClosed true",
                "onInterstitialAdLoaded", "onInterstitialAdShow", "onInterstitialAdClose"), listener.heard);
        assertEquals(0, ATRewardVideoAd.calls.size());
        assertEquals(0, ATInterstitial.calls.size());
    }
}
