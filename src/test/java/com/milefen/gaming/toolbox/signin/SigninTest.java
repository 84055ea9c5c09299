/*
 * Runs one player's day of sign-in through SigninTools, in a fixed name order, with the activity
 * and the signed-in multiple id kept in static fields across tests. Test a asks for a multiple
 * before any sign-in and expects an error and no server request. Test b signs in, reads the
 * multiple id from the answer, checks the day count and the reported event, then sees a second
 * sign-in refused. Test c pays that multiple at double the amount once and refuses a second
 * payment. Each listener appends a string to answers, which the tests poll with waitFor.
 */
package com.milefen.gaming.toolbox.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalvarelActivity;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.toolbox.ErrorCodes;
import com.milefen.gaming.toolbox.GalnovioException;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One day of one player: multiple before a sign-in, the sign-in, the multiple. In name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SigninTest extends SdkTestBase {

    /**
     * Static so the one activity started before the first test serves the later ones; the tests
     * depend on its sign-in state carrying over.
     */
    private static GalvarelActivity game;
    /**
     * Set by b_signsInOnceADay and read by c_multiplePaysThePendingMultipleOnce, so c passes only
     * after b has run.
     */
    private static int signedInId;
    /**
     * Per test instance, so each test starts with no answers and counts its answers from one.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void started() {
        // JUnit makes a new instance per test, but the static field keeps the first activity, so
        // the game is started only once for the class.
        if (game == null) game = startGame().get();
    }

    @Test
    public void a_multipleIsNotAvailableBeforeASignin() {
        SigninTools.getInstance(game).multiple(multipleListener());
        waitFor("the multiple answer", () -> !answers.isEmpty());
        assertEquals(List.of("failed " + ErrorCodes.MULTIPLE_NOT_AVAILABLE + " 暂无可翻倍的红包"), answers);
        assertFalse(GameServer.requests().contains("POST /v1/re/multiple"));
    }

    @Test
    public void b_signsInOnceADay() {
        SigninTools signin = SigninTools.getInstance(game);
        assertEquals(0, signin.getSigninDays());
        assertTrue(signin.allowSign());

        signin.completeSignin(signinListener());
        waitFor("the sign-in", () -> answers.size() == 1);
        // The answer has the form "signed in <id>:10"; day 1's amount is 10.
        assertTrue("day 1 of the stand-in's rewards: " + answers, answers.get(0).matches("signed in \\d+:10"));
        // The regex matches the leading non-digits, the id and everything from the colon on, and
        // keeps only the id: "signed in 42:10" gives 42.
        signedInId = Integer.parseInt(answers.get(0).replaceAll("\\D+(\\d+):.*", "$1"));
        assertEquals(1, signin.getSigninDays());
        assertFalse(signin.allowSign());
        waitFor("the SigninComplete event", () -> signinEvent() != null);
        // The event's ev map carries the day number, which is 1 after the first sign-in, and uid
        // carries the player id.
        assertEquals(1, ((Number) ((Map<?, ?>) signinEvent().get("ev")).get("key")).intValue());
        assertEquals(10001, ((Number) signinEvent().get("uid")).intValue());

        signin.completeSignin(signinListener());
        waitFor("the second sign-in", () -> answers.size() == 2);
        // The second call fails with SIGNIN_ALREADY_DONE, and the day count stays at 1.
        assertEquals("failed " + ErrorCodes.SIGNIN_ALREADY_DONE + " 今日已签到", answers.get(1));
        assertEquals(1, signin.getSigninDays());
    }

    @Test
    public void c_multiplePaysThePendingMultipleOnce() {
        SigninTools.getInstance(game).multiple(multipleListener());
        waitFor("the multiple", () -> answers.size() == 1);
        // The multiple pays twice day 1's reward, 20, under the id taken from the sign-in answer.
        assertEquals("twice day 1's reward", "paid " + signedInId + ":20", answers.get(0));

        SigninTools.getInstance(game).multiple(multipleListener());
        waitFor("the second multiple", () -> answers.size() == 2);
        assertEquals("failed " + ErrorCodes.MULTIPLE_NOT_AVAILABLE + " 暂无可翻倍的红包", answers.get(1));
    }

    private SigninTools.SigninListener signinListener() {
        return new SigninTools.SigninListener() {
            @Override public void onSigninSuccess(int multipleId, int amount) { answers.add("signed in " + multipleId + ":" + amount); }
            @Override public void onFailure(GalnovioException error) { answers.add(failed(error)); }
        };
    }

    private SigninTools.SigninMultipleListener multipleListener() {
        return new SigninTools.SigninMultipleListener() {
            @Override public void onMultipleSuccess(int multipleId, int amount) { answers.add("paid " + multipleId + ":" + amount); }
            @Override public void onFailure(GalnovioException error) { answers.add(failed(error)); }
        };
    }

    /**
     * Formats a failure the same way for both listeners as "failed <code> <message>", so
     * assertions compare whole strings.
     */
    private static String failed(GalnovioException error) {
        return "failed " + error.getErrorCode() + " " + error.getMessage();
    }

    /**
     * Returns the first recorded event whose et is yl_sign_in, or null while none has arrived; the
     * waitFor in b polls on this.
     */
    private static Map<String, Object> signinEvent() {
        for (Map<String, Object> event : GameServer.events()) {
            if ("yl_sign_in".equals(event.get("et"))) return event;
        }
        return null;
    }
}
