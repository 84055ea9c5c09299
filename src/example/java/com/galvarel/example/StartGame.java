package com.galvarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalvarelActivity;
import com.milefen.gaming.GameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The example game: Android (Robolectric here) starts its main activity, GalvarelActivity, with the
 * game server stand-in running; the SDK's log goes to the console. Run with: mvn -Pstart clean test
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        GameServer.start();
        ActivityController<GalvarelActivity> game = Robolectric.buildActivity(GalvarelActivity.class).setup();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !(GameSDK.isFirstHeartBeatSuccess() && GalvarelActivity.loginSuccess
                && shadowOf(game.get()).getNextStartedActivity() != null)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("example: heartbeat " + GameSDK.isFirstHeartBeatSuccess() + ", login " + GalvarelActivity.loginSuccess
                + ", back key handled");
        game.pause().stop().destroy();
    }
}
