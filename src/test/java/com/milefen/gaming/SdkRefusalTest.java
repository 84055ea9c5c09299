package com.milefen.gaming;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.galvarel.common.SdkTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Without mGameId_analytic_key the SDK refuses to start (its own JVM: the SDK starts once per class). */
public class SdkRefusalTest extends SdkTestBase {

    /**
     * An empty key must stop initialize, leave isInitialized false and log an error on tag
     * GalnovioSDK that names the key.
     */
    @Test
    public void refusesToStartWithoutTheAnalyticKey() {
        config("mGameId_analytic_key", "");

        GameSDK.initialize(RuntimeEnvironment.getApplication());

        assertFalse(GameSDK.isInitialized());
        assertTrue(ShadowLog.getLogsForTag("GalnovioSDK").stream().anyMatch(
                log -> log.type == Log.ERROR && log.msg.contains("mGameId_analytic_key")));
    }
}
