/*
 * Starts the game and then drives the SDK's own activities and platform calls. These are the
 * launch splash, which finishes after dismissal, at once with no placement, or on no fill; the
 * policy page opened from the game activity; the feedback call arguments; and the default game
 * adapter's log lines. NAME_ASCENDING runs the methods in the order aPolicy, feedback, launch,
 * ovh, so the policy test sees the first game activity's started intents. Tests in the class share
 * one JVM, so a test that changes the bridge context restores it.
 */
package com.milefen.adsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.anythink.splashad.api.ATSplashAd;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalvarelActivity;
import com.galvarel.common.SdkTestBase;
import com.milefen.adsdk.activity.GalnovioPolicyActivity;
import com.milefen.adsdk.ovh.GalnovioGameAdapter;
import com.milefen.adsdk.ui.GalnovioLaunchActivity;
import com.milefen.gaming.GameSDK;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The SDK's pages and platform calls: launch splash, policy page, feedback, the OVH game adapter. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkPagesTest extends SdkTestBase {

    @Test
    public void launchActivityShowsTheSplashAndFinishesOnDismissalOrAtOnceWithoutOne() {
        startGame();
        GalnovioLaunchActivity launch = Robolectric.buildActivity(GalnovioLaunchActivity.class,
                launchIntent("b_splash_launch_8")).setup().get();
        // The splash has to be shown before the clock is moved, or the display time would run
        // before the ad starts.
        waitFor("the splash shown", () -> ATSplashAd.calls.contains(asList("show", "b_splash_launch_8")));
        assertFalse(launch.isFinishing());
        // Moving the main looper's clock by the splash's display time dismisses it, and the launch
        // activity finishes on the dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ATSplashAd.DISPLAY_MILLIS));
        assertTrue(launch.isFinishing());

        // With no placement extra the activity finishes during setup, before any looper idle.
        assertTrue(Robolectric.buildActivity(GalnovioLaunchActivity.class, launchIntent(null)).setup().get().isFinishing());
        // On no fill the activity finishes only once the failure is delivered, hence the idle.
        GalnovioLaunchActivity noFill = Robolectric.buildActivity(GalnovioLaunchActivity.class, launchIntent("b_splash_nofill")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noFill.isFinishing());
    }

    /** Runs first: the SDK opens the page from the game activity it started with, whose starts Robolectric records in that test only. */
    @Test
    public void aPolicyPageShowsTheAppNameAndItsBackButtonFinishesIt() {
        startGame();
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.showPolicyPage();
        shadowOf(Looper.getMainLooper()).idle();
        Activity from = bridge.findActivity(bridge.ctx); // the game's activity the SDK started with
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Other starts, such as the game's splash page, can be queued ahead, so intents are
        // skipped until the policy activity's.
        while (intent != null && !GalnovioPolicyActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity(); // past the game's splash page
        }
        assertNotNull("GalnovioPolicyActivity started", intent);

        GalnovioPolicyActivity page = Robolectric.buildActivity(GalnovioPolicyActivity.class, intent).setup().get();
        String text = ((TextView) page.findViewById(R.id.tv_policy_txt)).getText().toString();
        assertTrue(text, text.startsWith(GameSDK.getAppName() + "隐私政策"));
        // The text names the app instead of keeping the generic "本游戏" wording.
        assertFalse(text.contains("本游戏"));
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());

        // With only the application as the context, showing the page must start nothing and throw
        // nothing.
        bridge.ctx = RuntimeEnvironment.getApplication(); // no activity to open the page from: nothing opens, nothing fails
        bridge.showPolicyPage();
        shadowOf(Looper.getMainLooper()).idle();
        // Put back so the later tests in this class find the game activity again.
        bridge.ctx = from;
    }

    @Test
    public void feedbackGetsTheAppNameDeviceIdAndUserDetails() throws Exception {
        startGame();
        // The feedback id is split at '#': init is expected to get "fb_key" and "fb_secret".
        config("mFeedbackId", "fb_key#fb_secret");
        FeedbackAPI.calls.clear();
        GalnovioGamingSDKBridge.getInstance().goFeedbackActivity("{\"level\":\"12\"}");
        shadowOf(Looper.getMainLooper()).idle();

        String deviceId = GameSDK.getGalnovioDeviceId();
        List<Object> names = FeedbackAPI.calls.stream().map(c -> c.get(0)).collect(Collectors.toList());
        assertEquals(asList("init", "setUserNick", "setAppExtInfo", "openFeedbackActivity"), names);
        assertEquals(asList("init", "fb_key", "fb_secret"), FeedbackAPI.calls.get(0));
        // The nick is the app name and the device id joined by a colon.
        assertEquals(GameSDK.getAppName() + ":" + deviceId, FeedbackAPI.calls.get(1).get(1));
        // The extra info keeps the game's own JSON keys (level) and adds the device id and the
        // user details.
        JSONObject ext = new JSONObject((String) FeedbackAPI.calls.get(2).get(1));
        assertEquals("12", ext.getString("level"));
        assertEquals(deviceId, ext.getString("did"));
        assertTrue(ext.has("rewardShownTimes") && ext.has("launch_times"));
    }

    @Test
    public void ovhCallsAndTheBackKeyReachTheDefaultGameAdapter() {
        GalvarelActivity game = startGame().get();
        // The exact class is checked, so a platform subclass in the build would fail this.
        assertEquals(GalnovioGameAdapter.class, GalnovioGameAdapter.getInstance().getClass());
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        ShadowLog.clear();
        bridge.enterHomeScene();
        bridge.exitHomeScene();
        bridge.requstAuth();
        bridge.goGameCenter();
        bridge.exitGame();
        // The back key asks the adapter to exit, so "exitGame" is logged twice: once from the
        // bridge and once from the key. Volume up logs nothing.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)); // not an exit
        // the default adapter (no platform module in this build) only logs what it was asked
        List<String> logged = ShadowLog.getLogsForTag("GalnovioSDK:").stream().map(l -> l.msg).collect(Collectors.toList());
        // The logged names are the adapter's, not the bridge's: requstAuth logs "requestAuth" and
        // goGameCenter logs "goPlatformCenter".
        assertEquals(asList("enterHomeScene", "exitHomeScene", "requestAuth", "goPlatformCenter", "exitGame", "exitGame"), logged);
    }

    private static Intent launchIntent(String placementId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalnovioLaunchActivity.class);
        // A null placement leaves the extra out entirely, which is the case where the activity
        // finishes at once.
        if (placementId != null) {
            intent.putExtra("splash_placement_id", placementId);
        }
        return intent;
    }
}
