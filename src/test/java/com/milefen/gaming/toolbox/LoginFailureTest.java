/*
 * Tells one story in method-name order, a_ before b_. The server refuses every login, and the
 * sign-in, red-envelope and turntable tools then answer with failures. After that, products are
 * refused until logins are allowed again. The first @Before run starts the game and keeps it in a
 * static field; later runs return at once, so the refusal, the listener and the first login happen
 * once. The order matters, because b_ turns logins back on, which would change what a_ sees.
 */
package com.milefen.gaming.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioBridgeProductInfo;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalnovioIapListener;
import com.galvarel.common.GalnovioOrderInfo;
import com.galvarel.common.GalvarelActivity;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.toolbox.signin.SigninTools;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The server refuses logins from the start: one story, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginFailureTest extends SdkTestBase {

    /**
     * Static so the game outlives the per-test instances JUnit creates.
     */
    private static GalvarelActivity game;

    @Before
    public void startRefused() {
        if (game != null) return;
        // Set before the activity exists, so the very first login is refused.
        GameServer.failLogins(true);
        game = Robolectric.buildActivity(GalvarelActivity.class).setup().get();
        List<String> logins = new ArrayList<>();
        // Registered after setup; the wait below needs the SDK to report the refused login to this
        // listener.
        GalvarelActivity.setLoginListener(new GalvarelActivity.LoginListener() {
            @Override public void loginSuccess() { logins.add("success"); }
            @Override public void loginFailure() { logins.add("failure"); }
        });
        waitFor("the first heartbeat and the refused login", () -> GameSDK.isFirstHeartBeatSuccess() && !logins.isEmpty());
        // Exactly one answer, a failure, and no success.
        assertEquals(List.of("failure"), logins);
        assertFalse(GalvarelActivity.loginSuccess);
    }

    @Test
    public void a_withoutALoginTheToolsAnswerFailures() {
        List<Object> answers = new ArrayList<>();
        // Without a login the server's error comes back as the message, in the form status(code):
        // msg.
        SigninTools.getInstance(game).completeSignin(new SigninTools.SigninListener() {
            @Override public void onSigninSuccess(int multipleId, int amount) { answers.add("signed in"); }
            @Override public void onFailure(GalnovioException error) { answers.add(error.getMessage()); }
        });
        waitFor("the sign-in answer", () -> answers.size() == 1);
        assertEquals("the server's error", "failure(1001): 用户未登录", answers.get(0));

        // This call fails before any request is sent, with CERTIFICATE_ERROR as its code, and the
        // server never sees the multiple request.
        RedEnvelopeTools.create(game, "inner").multipleRedEnvelope(1L, new RedEnvelopeTools.MultipleRedEnvelopeListener() {
            @Override public void onSuccess(Integer id, Integer amount, Map<String, Integer> items) { answers.add("paid"); }
            @Override public void onFailure(GalnovioException e) { answers.add(e.getErrorCode()); }
        });
        waitFor("the multiple answer", () -> answers.size() == 2);
        assertEquals(ErrorCodes.CERTIFICATE_ERROR, answers.get(1));
        assertFalse(GameServer.requests().contains("POST /v1/re/multiple"));

        TurntableTools turntable = TurntableTools.getInstance(game);
        turntable.login(new TurntableTools.LoginListener() {
            @Override public void onSuccess(boolean enable, String start, String end, CommonConfig c) { answers.add("enabled"); }
            @Override public void onFailure(Exception e) { answers.add(e.getMessage()); }
        });
        waitFor("the turntable answer", () -> answers.size() == 3);
        // The turntable login gets the server's refusal with code 1000 and stays disabled.
        assertEquals("failure(1000): 登录失败", answers.get(2));
        assertFalse(turntable.isEnabled());
        LocalConfigManager.getInstance().reduceMissionCount("daily"); // no mission task without a login: nothing to reduce
    }

    @Test
    public void b_productsArriveOnlyAfterALogin() {
        List<String> unity = new ArrayList<>();
        List<GalnovioBridgeProductInfo> products = new ArrayList<>();
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        // Each answer to the game is logged as what:ok, with ok 0 for a refusal and 1 for success.
        bridge.setAndroidListener((what, ok, json) -> unity.add(what + ":" + ok));
        bridge.setIapListener(new GalnovioIapListener() {
            @Override public void productsIsLoaded(List<GalnovioBridgeProductInfo> list) { products.addAll(list); }
            @Override public void paySuccess(GalnovioOrderInfo orderInfo) { }
            @Override public void payFailure(int code, String errMsg) { }
            @Override public void payMissorder(GalnovioOrderInfo orderInfo) { }
        });

        bridge.getProducts();
        waitFor("the refused getProducts", () -> !unity.isEmpty());
        // The refused getProducts answers at once with ok 0, without asking the server for the
        // item list.
        assertEquals(List.of("2003:0"), unity);
        assertTrue(products.isEmpty());
        assertTrue(GameServer.requests().stream().noneMatch(r -> r.endsWith("/v1/item/list")));

        // Logins allowed again: the next getProducts has to log in before it asks for the list.
        GameServer.failLogins(false);
        bridge.getProducts();
        waitFor("the products", () -> !products.isEmpty());
        assertEquals(List.of("2003:0", "2003:1"), unity);
        assertEquals("101", products.get(0).getGoodsId());
        assertTrue(GalvarelActivity.loginSuccess);
        List<String> requests = GameServer.requests();
        // Position of the first item-list request; the last login request must come before it.
        int listIndex = requests.indexOf(requests.stream().filter(r -> r.endsWith("/v1/item/list")).findFirst().get());
        assertTrue("logged in before the list was asked for", requests.lastIndexOf("POST /v1/user/login") < listIndex);
    }
}
