/*
 * Checks app-lifecycle events, activation, crash reports, the interstitial strategy expression,
 * the DMP adapter and ShareTrace. Most checks read event records that reached GameServer or the
 * call logs of GDTAction, ActionUtils and ShareTrace. The first @Before run starts the game and
 * keeps it in a static field, so the SDK starts once for the whole class and every test sees the
 * state, counters and events earlier tests left. The lifecycle test ends by destroying that shared
 * game.
 */
package com.milefen.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Process;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalvarelActivity;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.storage.CrashReporter;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.ChannelType;
import com.qq.gdt.action.GDTAction;

import cn.net.shoot.sharetracesdk.ShareTrace;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** App lifecycle, activation, crash reports, the interstitial strategy, the DMP adapter and ShareTrace. */
public class AppLifecycleTest extends SdkTestBase {
    /**
     * Static because JUnit makes a new test instance per method and the game must outlive them.
     */
    private static ActivityController<GalvarelActivity> game;

    @Before
    public void start() {
        // The DMP test expects init with "1110" and "dmp_secret", so the SDK splits this value at
        // '#' into the app id and the secret.
        config("mDMP_APPID", "1110#dmp_secret");
        GameServer.cloudConfig().put("yl_inter_strategy", "l_interstitial_lst_triger >= 2 || g_stage_no == 12");  // every third try per place, or any at level 12
        // Only the first test of the class starts the game.
        if (game == null) {
            game = startGame();
        }
    }

    /**
     * Every event record the server received is a map; this keeps those whose et field equals the
     * given type.
     */
    private static List<Map<String, Object>> events(String et) {
        return GameServer.events().stream().filter(e -> et.equals(e.get("et"))).collect(Collectors.toList());
    }

    @Test
    public void lifecycleEventsAndOneActivationReachTheServer() {
        // A process record under the game's own package and pid, so the SDK sees its own process
        // reported as cached.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;   // what the phone says once the game is left
        shadowOf(game.get().getApplicationContext().getSystemService(ActivityManager.class))  // the game's own app
                .setProcesses(Collections.singletonList(process));
        // Waits until the SDK has sent its activation, which is marked by isActivationDisabled
        // turning true.
        waitFor("the activation", AppLifecycle::isActivationDisabled);
        AppLifecycle.sendActivation();                  // once is all
        // One trip to the background and back, then destroy. That gives app_launch once and,
        // counting the start, two of each active/foreground and resign/background event.
        game.pause().stop();
        game.restart().resume();
        game.pause().stop().destroy();

        // app_terminate comes from the destroy, the last step, so its arrival is taken to mean the
        // others have arrived too.
        waitFor("the lifecycle events", () -> !events("app_terminate").isEmpty());
        // The extra sendActivation call must not have produced a second activation.
        assertEquals(1, events("app_activation").size());
        assertEquals(1, events("app_launch").size());
        for (String et : new String[]{"app_become_active", "app_foreground", "app_resign_active", "app_background"}) {
            assertEquals(et, 2, events(et).size());
        }
        assertTrue(AppLifecycle.isActivationDisabled());
    }

    @Test
    public void crashesAreReportedToTheServer() throws InterruptedException {
        // Reported directly with the tag "shop", which becomes the prefix of the message.
        CrashReporter.report(new IllegalStateException("boom"), "shop");
        // Nothing here catches this exception, so its report must come from the SDK's handling of
        // uncaught exceptions, and it must name the thread.
        Thread worker = new Thread(() -> {
            throw new IllegalArgumentException("worker died");
        }, "game-worker");
        worker.start();
        worker.join();

        // Expected form: tag, colon, the exception's toString, then a tab and the first stack
        // frame, which is this test method.
        String trace = "shop: java.lang.IllegalStateException: boom\tat " + getClass().getName() + ".crashesAreReportedToTheServer(";
        waitFor("the error reports", () -> errors().stream().anyMatch(m -> m.startsWith(trace))
                && errors().stream().anyMatch(m -> m.contains("game-worker") && m.contains("IllegalArgumentException: worker died")));
    }

    /**
     * The msg field of every err_exception record; String.valueOf turns a missing msg into "null"
     * rather than failing.
     */
    private static List<String> errors() {
        return events("err_exception").stream().map(e -> String.valueOf(e.get("msg"))).collect(Collectors.toList());
    }

    @Test
    public void interstitialStrategyAllowsAndRefuses() {
        // Under the strategy set in @Before, the first two tries at inter_a are refused, the third
        // is allowed and the fourth is refused again, so the count for a place starts over after
        // an allowed show.
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        assertFalse(bridge.canShowInterstitial("inter_a"));
        assertFalse(bridge.canShowInterstitial("inter_a"));
        assertTrue(bridge.canShowInterstitial("inter_a"));
        assertFalse(bridge.canShowInterstitial("inter_a"));
        // A different place has its own count, so its first try is refused.
        assertFalse(bridge.canShowInterstitial("inter_b"));   // counted per place
        // Reaching level 12 satisfies the second clause of the expression, so even the first try
        // at inter_c is allowed.
        bridge.startLevel("11");
        bridge.startLevel("12");
        assertTrue(bridge.canShowInterstitial("inter_c"));
    }

    @Test
    public void dmpAdapterGetsTheGamesActions() {
        // The whole call log is the failure message, so a mismatch shows every call made.
        assertTrue(GDTAction.calls.toString(),
                GDTAction.calls.contains(Arrays.asList("init", "1110", "dmp_secret", ChannelType.CHANNEL_TENCENT, "test")));
        assertTrue(GDTAction.calls.contains(Arrays.asList("logAction", "START_APP")));
        // Setting the level must reach ActionUtils as onUpdateLevel, and a rewarded impression
        // must be logged as REGISTER.
        GalnovioGamingSDKBridge.getInstance().setUserLevel(12);
        GalnovioEvents.onRewardedAdImpression("reward_place");
        assertTrue(ActionUtils.calls.contains(Arrays.asList("onUpdateLevel", 12)));
        assertTrue(GDTAction.calls.contains(Arrays.asList("logAction", "REGISTER")));
    }

    @Test
    public void shareTraceIsConfigured() {
        GameSDK.configShareTrace(RuntimeEnvironment.getApplication());
        // Equality with a one-element list means exactly one init was recorded and no other
        // ShareTrace call.
        assertEquals(Collections.singletonList(Arrays.asList("init")), ShareTrace.calls);
    }
}
