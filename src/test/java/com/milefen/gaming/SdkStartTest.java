/*
 * Starts the game and reads back what the first heartbeat delivered: cloud text, a cloud map, the
 * A/B group and the server timestamp, plus a device id that stays the same across calls. The
 * timestamp listener is registered before startGame so it receives the first value. The test ends
 * by parsing a refusal response that carries no data.
 */
package com.milefen.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.analytics.HeartbeatResponse;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SdkStartTest extends SdkTestBase {

    @Test
    public void startsAndReadsWhatTheFirstHeartbeatSent() {
        GameServer.cloudConfig().put("yl_test_flag", "on");
        Map<String, Object> adConfig = new HashMap<>();
        adConfig.put("spl", "b_splash_cloud");
        GameServer.cloudConfig().put("yl_test_map", adConfig);
        AtomicLong serverTime = new AtomicLong();
        // Registered before startGame, so the timestamp from the first heartbeat is not missed.
        GameSDK.setTimestampListerner(serverTime::set);

        startGame();

        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        assertEquals("on", bridge.getCloudConfig("yl_test_flag", "off"));
        assertEquals("off", bridge.getCloudConfig("yl_missing", "off"));
        assertEquals("b_splash_cloud", bridge.getCloudMapConfig("yl_test_map", new HashMap()).get("spl"));
        assertEquals("A", bridge.getAbTest().get("ab_group"));
        // The timestamp can arrive after startGame returns, hence the wait.
        waitFor("the server timestamp", () -> serverTime.get() > 0);
        String deviceId = bridge.getDeviceId();
        assertFalse(deviceId.isEmpty());
        // A second call must return the same id.
        assertEquals(deviceId, bridge.getDeviceId());
        assertTrue(GameServer.heartbeats() >= 1);

        // A failure response parses without data: debug mode is off and toString still shows the
        // code.
        HeartbeatResponse refused = HeartbeatResponse.fromJson("{\"status\":\"failure\",\"code\":403,\"msg\":\"refused\"}");
        assertFalse(refused.isDebugMode());                         // a refusal has no data
        assertTrue(refused.toString().contains("403"));
    }
}
