/*
 * Drives one game session under Robolectric from the launch splash, through the permission request
 * and the in-app splash on returning from the background, to closeSplashAd, and checks each stage.
 * Evidence comes from several places: the activity's started intents, the ATSplashAd call log, the
 * children of the window's decor view and the main looper. The looper is advanced by hand with
 * idle and idleFor, so display timers fire only when the test allows it. The steps must run in
 * this order, because the game asks for permissions only after the launch splash is dismissed.
 * backAfter sleeps in real time rather than advancing the looper, so the gap compared with the
 * interval is wall-clock time.
 */
package com.milefen.adsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.splashad.api.ATSplashAd;
import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalvarelActivity;
import com.galvarel.common.SdkTestBase;
import com.milefen.adsdk.ui.GalnovioSplashActivity;
import com.milefen.adsdk.ui.GalnovioSplashView;
import com.milefen.gaming.GalnovioEvents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

/** The splash: GalnovioSplashActivity at the game's start, the in-app splash back from the background, closeSplashAd. */
public class SplashTest extends SdkTestBase {

    @Test
    public void splashAtStartThenPermissionsThenInAppSplashAfterTheIntervalUntilClosed() throws Exception {
        // One second between in-app splashes, so the 1100 ms gaps below pass it and the 0 ms gap
        // does not.
        GameServer.cloudConfig().put("yl_inner_splash_interval", 1);
        ActivityController<GalvarelActivity> game = startGame();
        GalvarelActivity activity = game.get();

        // The game must have started the splash activity itself; splashStarted finds its intent
        // among everything the activity started.
        Intent intent = splashStarted(activity);
        assertNotNull("GalnovioSplashActivity started", intent);
        assertEquals("b_splash_10", intent.getStringExtra("splash_placement_id"));
        // Read before the splash runs, so the later assertion checks an increase of exactly one
        // whatever count earlier sessions left.
        int splashes = (int) GalnovioEvents.getUserDetails().get("splashShownTimes");
        // Built from the very intent the game sent, so the splash page receives the
        // splash_placement_id the game chose.
        ActivityController<GalnovioSplashActivity> splash = Robolectric.buildActivity(GalnovioSplashActivity.class, intent).setup();
        // waitFor polls until the call log holds a show for this placement.
        waitFor("the splash shown", () -> ATSplashAd.calls.contains(asList("show", "b_splash_10")));
        FrameLayout container = splash.get().findViewById(R.id.splash_ad_contain);
        // The ad view must be the container's only child.
        assertEquals(1, container.getChildCount());
        assertEquals(splashes + 1, GalnovioEvents.getUserDetails().get("splashShownTimes"));
        // While the splash is up, the game must not have asked for any permission yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // dismissed: the splash page finishes, the game asks for the permissions; their result initializes the OVH ad SDK
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ATSplashAd.DISPLAY_MILLIS));
        // After DISPLAY_MILLIS of looper time the ad has dismissed itself, and the dismissal must
        // finish the splash page.
        assertTrue(splash.get().isFinishing());
        // Takes the finished splash activity through the rest of its lifecycle, as the system
        // would.
        splash.pause().stop().destroy();
        // The request the game made after the dismissal; its code and list are checked and fed
        // back below.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10010, asked.requestCode);
        assertTrue(asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // A result array of the same length as the request, every entry PERMISSION_GRANTED,
        // delivered the way the system would after the player agreed.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(10010, asked.requestedPermissions, granted);
        // The log line shows the game's handler received code 10010.
        assertTrue(ShadowLog.getLogsForTag("GalnovioSDK").stream().anyMatch(l -> l.msg.startsWith("onRequestPermissions: 10010")));

        // back from the background after more than yl_inner_splash_interval (1 s): the in-app splash
        backAfter(game, 1100);
        // The in-app splash is a view added to the game's own window, not a new activity.
        waitFor("the in-app splash", () -> splashView(activity) != null);
        // Two shows in all: the launch splash and this in-app one.
        waitFor("shown in it", () -> shows() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ATSplashAd.DISPLAY_MILLIS));
        // Once the display time has passed, the view must be gone from the decor view.
        assertNull("removed on dismissal", splashView(activity));
        // not again before the interval
        int loads = ATSplashAd.calls.size();
        backAfter(game, 0);
        assertEquals(loads, ATSplashAd.calls.size());

        // closeSplashAd(true) (e.g. the player bought "no ads"): neither splash any more
        GalnovioGamingSDKBridge.getInstance().closeSplashAd(true);
        // Even a gap longer than the interval brings no in-app splash after closeSplashAd(true).
        backAfter(game, 1100);
        assertNull(splashView(activity));
        // A new GalvarelActivity plays the next launch; it must start no splash activity and make
        // no ATSplashAd call.
        GalvarelActivity restarted = Robolectric.buildActivity(GalvarelActivity.class).setup().get();
        assertNull(splashStarted(restarted));
        assertEquals(loads, ATSplashAd.calls.size());
    }

    /**
     * Each logged call is a list whose first element is the call's name; this counts the show
     * entries.
     */
    private static long shows() {
        return ATSplashAd.calls.stream().filter(c -> c.get(0).equals("show")).count();
    }

    /**
     * Each getNextStartedActivity call consumes one intent, so this drains the queue in order,
     * skipping other activities, and a later call sees only later starts. Returns null once the
     * queue is empty without a match.
     */
    private static Intent splashStarted(GalvarelActivity activity) {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && GalnovioSplashActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * pause and stop, then restart and resume, reproduce leaving the game and coming back; the
     * final idle runs whatever the SDK posted on resume. A millis of 0 means an immediate return.
     */
    private static void backAfter(ActivityController<GalvarelActivity> game, long millis) throws InterruptedException {
        game.pause().stop();
        Thread.sleep(millis);
        game.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks only at direct children of the decor view, which is where the in-app splash is
     * expected; a view nested deeper would not be found.
     */
    private static GalnovioSplashView splashView(GalvarelActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof GalnovioSplashView) {
                return (GalnovioSplashView) child;
            }
        }
        return null;
    }
}
