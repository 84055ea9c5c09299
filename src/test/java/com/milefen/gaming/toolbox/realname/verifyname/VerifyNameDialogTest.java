/*
 * Tests the real-name verify dialog from start to a saved birth date, and holds helpers that the
 * other verify tests import. verifyDialog looks among the decor view's direct children, and submit
 * fills in and confirms the form, then waits for a message other than the in-progress one.
 * verifySteps reads the yl_verify_process steps from MobclickAgent's recorded calls, and idle
 * moves the main looper's clock on. The test shows the dialog after an account id is set, refuses
 * bad input locally and at the server, and after success closes it and stores the birth date.
 */
package com.milefen.gaming.toolbox.realname.verifyname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.R;
import com.milefen.gaming.storage.LocalConfigManager;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VerifyNameDialogTest extends SdkTestBase {
    /**
     * Stored after success as the birth date 19900307.
     */
    static final String ADULT_ID = "110105199003071239";

    /** The verify dialog on the game's window, or null. */
    static VerifyNameDialog verifyDialog(Activity game) {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof VerifyNameDialog) return (VerifyNameDialog) decor.getChildAt(i);
        }
        return null;
    }

    /** Types a name and an ID into the dialog, taps 确定 and waits for the answer; returns the dialog's message. */
    static String submit(VerifyNameDialog dialog, String name, String id) {
        ((EditText) dialog.findViewById(R.id.name_ev)).setText(name);
        ((EditText) dialog.findViewById(R.id.id_card_ev)).setText(id);
        dialog.findViewById(R.id.certain_btn).performClick();
        TextView message = dialog.findViewById(R.id.msg_tv);
        // Ends on any text other than the in-progress one, so input errors and server answers are
        // returned alike.
        waitFor("the verify answer", () -> !message.getText().toString().equals("正在认证，请稍后"));
        return message.getText().toString();
    }

    /** The steps of the ShowVerifyDialog events sent so far. */
    static List<Object> verifySteps() {
        List<Object> steps = new ArrayList<>();
        for (List<Object> call : MobclickAgent.calls) {
            // Index 1 of a recorded call is the event id, and index 2 is its parameter map.
            if ("yl_verify_process".equals(call.get(1))) steps.add(((Map<?, ?>) call.get(2)).get("step"));
        }
        return steps;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void checksTheInputVerifiesWithTheServerAndKeepsTheBirthDate() {
        Activity game = startGame().get();
        idle(2);
        assertNull("startVerifyName observes from its second call", verifyDialog(game));

        // Setting an account id brings the dialog within a second, which the call at start did
        // not.
        GalnovioGamingSDKBridge.setAccountId("player-dialog");
        idle(1);
        VerifyNameDialog dialog = verifyDialog(game);
        assertNotNull(dialog);

        assertEquals("请输入姓名", submit(dialog, "  ", ADULT_ID));
        assertEquals("请输入正确的身份证号", submit(dialog, "张三", "110105199003071238"));
        // born 1899-12-31: a real date the local check passes; the server takes only births from 1900
        assertEquals("实名认证失败", submit(dialog, "张三", "110105189912311237"));
        assertEquals("", LocalConfigManager.getInstance().getBirthDate());

        assertEquals("实名认证成功", submit(dialog, "张三", ADULT_ID));
        // There are two auth requests, one for the 1899 birth and one for the adult ID; the blank
        // name and the bad check digit stopped before the server.
        assertEquals(2, GameServer.requests().stream().filter(r -> r.equals("GET /v1/anti-addiction/auth")).count());
        idle(1);
        // The dialog closes a moment after success.
        assertNull(verifyDialog(game));
        assertEquals("19900307", LocalConfigManager.getInstance().getBirthDate());
        assertTrue(VerifyName.getInstance().getAge() >= 36);
        // The two failures caught before the server record no step; only the server refusal
        // records verify_failed.
        assertEquals(List.of("shown", "verify_failed", "verified"), verifySteps());

        GalnovioGamingSDKBridge.setAccountId("player-dialog");
        // 61 seconds lets a further observation run for the same account.
        idle(61);
        assertNull("a verified player is not asked again", verifyDialog(game));

        List<Boolean> onMainThread = new CopyOnWriteArrayList<>(); // the answer comes on the main thread, as the dialog needs
        // Called directly, apart from the dialog, to see which thread the callback runs on.
        NameVerifier.verify("张三", ADULT_ID, new NameVerifier.VerifyCallback() {
            @Override public void onVerifySuccess() { onMainThread.add(Looper.myLooper() == Looper.getMainLooper()); }
            @Override public void onVerifyFailed() { onMainThread.add(false); }
        });
        waitFor("the answer", () -> !onMainThread.isEmpty());
        assertEquals(List.of(true), onMainThread);
    }
}
