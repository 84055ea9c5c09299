package com.galvarel.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galnovio.stubs.GameServer;
import com.milefen.gaming.GameSDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Runs the SDK as a game joins it, against the game server stand-in (each test class gets its own JVM). */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    @Before
    public void device() {
        GameServer.start();
        // the download provider that a phone has
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
    }

    /** Runs the main looper while the SDK's threads work, until the condition holds; fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Idling runs the tasks posted to the paused main looper. The sleep then gives the
            // SDK's background threads time, in 20 ms steps up to 15 s.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever the step that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android starts the game's main activity; returns once the first heartbeat and the login are done. */
    protected static ActivityController<GalvarelActivity> startGame() {
        // setup() takes the activity through create, start and resume, as Android would.
        ActivityController<GalvarelActivity> game = Robolectric.buildActivity(GalvarelActivity.class).setup();
        waitFor("the first heartbeat and the login", () -> GameSDK.isFirstHeartBeatSuccess() && GalvarelActivity.loginSuccess);
        return game;
    }

    /** Sets an entry of the game's assets/config.properties for this run. */
    protected static void config(String key, String value) {
        // A key is read first so the properties are loaded before the entry is set through
        // reflection.
        PropertiesUtils.getBasicConfigValueFromAssets(key);
        try {
            // The field is static, hence get(null). Each class has its own JVM, so the change
            // lasts only for this class's run.
            Field field = PropertiesUtils.class.getDeclaredField("properties");
            field.setAccessible(true);
            ((Properties) field.get(null)).setProperty(key, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
