/*
 * Starts the game against a server that accepts logins. It checks that exactly one login request
 * was made and that a listener registered afterwards is answered with success straight away. It
 * also checks that a later event carries the uid the server gave.
 */
package com.milefen.gaming.toolbox;

import static org.junit.Assert.assertEquals;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalvarelActivity;
import com.galvarel.common.SdkTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginTest extends SdkTestBase {

    /** The uid the stand-in gives its first device (game-server.json first_uid). */
    private static final int FIRST_UID = 10001;

    @Test
    public void logsInOnceAndSendsTheUidWithLaterReports() {
        startGame();
        List<String> answers = new ArrayList<>();
        // Registered after the game has already logged in, yet answered synchronously with
        // success.
        GalvarelActivity.setLoginListener(new GalvarelActivity.LoginListener() {
            @Override public void loginSuccess() { answers.add("success"); }
            @Override public void loginFailure() { answers.add("failure"); }
        });
        assertEquals("a logged-in game is answered at once", List.of("success"), answers);
        assertEquals(1, GameServer.requests().stream().filter("POST /v1/user/login"::equals).count());

        GalnovioGamingSDKBridge.getInstance().onEnterGame();
        waitFor("the enter-game event", () -> enterGame() != null);
        // Read through Number because the uid may be parsed as Integer or Long.
        assertEquals(FIRST_UID, ((Number) enterGame().get("uid")).intValue());
    }

    /**
     * The first yl_enter_game record the server received, or null while there is none.
     */
    private static Map<String, Object> enterGame() {
        for (Map<String, Object> event : GameServer.events()) {
            if ("yl_enter_game".equals(event.get("et"))) return event;
        }
        return null;
    }
}
