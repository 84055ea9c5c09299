package com.milefen.gaming.toolbox.payment;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.AndroidListener;
import com.galvarel.common.GalnovioBridgeProductInfo;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalnovioIapListener;
import com.galvarel.common.GalnovioOrderInfo;
import com.galvarel.common.GalvarelActivity;
import com.galvarel.common.SdkTestBase;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts the game once per class and stands as the game's AndroidListener and GalnovioIapListener. */
public abstract class PayTestBase extends SdkTestBase implements AndroidListener, GalnovioIapListener {
    /**
     * Static, so the game starts once and later tests reuse it. beforeStart runs only before that
     * first start.
     */
    static ActivityController<GalvarelActivity> game;

    final List<String> unity = new ArrayList<>();                 // "code status message"
    final List<GalnovioBridgeProductInfo> products = new ArrayList<>();
    final List<GalnovioOrderInfo> paid = new ArrayList<>();
    final List<GalnovioOrderInfo> missed = new ArrayList<>();
    final List<String> failures = new ArrayList<>();              // "code message"

    /** Config or server state the class needs before the game starts. */
    protected void beforeStart() {
    }

    @Before
    public void joinGame() {
        if (game == null) {
            beforeStart();
            game = startGame();
        }
        // Listeners are set again before every test because each test instance has its own fresh
        // lists.
        bridge().setAndroidListener(this);
        bridge().setIapListener(this);
    }

    static GalnovioGamingSDKBridge bridge() {
        return GalnovioGamingSDKBridge.getInstance();
    }

    /** getProducts, as a game calls it before paying. */
    void loadProducts() {
        bridge().getProducts();
        waitFor("the products", () -> !products.isEmpty());
    }

    /** The first thing the AndroidListener was told with this code, "" when none. */
    String told(int code) {
        // The space after the code keeps 2001 from matching 20010.
        return unity.stream().filter(s -> s.startsWith(code + " ")).findFirst().orElse("");
    }

    /**
     * Counts only exact "METHOD path" matches.
     */
    static long count(String request) {
        return GameServer.requests().stream().filter(request::equals).count();
    }

    /** The event reports of this name the server received. */
    static List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> e : GameServer.events()) {
            if (name.equals(e.get("et"))) found.add(e);
        }
        return found;
    }

    /**
     * Recorded as "code status message" so told() can find an entry by code.
     */
    @Override public void onCallbackAdToUnity(int code, int status, String message) {
        unity.add(code + " " + status + " " + message);
    }

    @Override public void productsIsLoaded(List<GalnovioBridgeProductInfo> list) {
        products.addAll(list);
    }

    @Override public void paySuccess(GalnovioOrderInfo info) {
        paid.add(info);
    }

    @Override public void payFailure(int code, String message) {
        failures.add(code + " " + message);
    }

    @Override public void payMissorder(GalnovioOrderInfo info) {
        missed.add(info);
    }
}
