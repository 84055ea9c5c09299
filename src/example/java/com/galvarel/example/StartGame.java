package com.galvarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalvarelActivity;
import com.milefen.adsdk.ui.GalnovioSplashActivity;
import com.milefen.gaming.GameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The example game: Android (Robolectric here) starts its main activity, GalvarelActivity, with the
 * game server stand-in running; the SDK's log goes to the console. Run with: mvn -Pstart clean test
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        // Robolectric captures android.util.Log calls; this sends them to standard out so the SDK
        // log shows while the test runs.
        ShadowLog.stream = System.out;
        GameServer.start();
        // the device's download provider, which a phone has
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        // Registers the package with the shadow package manager before setup, so lookups for it
        // made during the activity's startup find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);

        // setup drives the activity through create, start, resume and visible.
        ActivityController<GalvarelActivity> game = Robolectric.buildActivity(GalvarelActivity.class).setup();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !(GameSDK.isFirstHeartBeatSuccess() && GalvarelActivity.loginSuccess)) {
            // The loop needs this: tasks posted to the main looper, such as callbacks the SDK
            // hands back through a main-thread Handler, only run when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Takes the next intent the game activity started; null means no splash was launched.
        Intent splash = shadowOf(game.get()).getNextStartedActivity();
        if (splash != null) {
            Robolectric.buildActivity(GalnovioSplashActivity.class, splash).setup();
            // Moves the main looper's clock forward 5 seconds so the splash screen's delayed posts
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // Calls onKeyDown directly, without going through the window's key dispatch.
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("example: heartbeat answered " + GameSDK.isFirstHeartBeatSuccess() + ", login " + GalvarelActivity.loginSuccess
                + ", splash " + (splash != null) + ", back key handled");
        // Runs the remaining lifecycle callbacks so the activity ends destroyed.
        game.pause().stop().destroy();
    }
}
