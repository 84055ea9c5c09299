/*
 * With the pay hold on and no verified real name, a pay opens the verify dialog before any WeChat
 * order. A cancel fails the pay as restricted, with a 2001 status -1 report. Verifying an adult
 * lets the held pay go on to order, and it then fails for lack of WeChat.
 */
package com.milefen.gaming.toolbox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.milefen.gaming.R;
import com.milefen.gaming.toolbox.realname.verifyname.VerifyName;

import org.junit.Test;

import java.time.Duration;

/** A player who has not verified their real name (yl_pay_indulge on, as by default): the pay waits for verification. */
public class PayHoldTest extends PayTestBase {

    @Test
    public void payIsHeldBeforeAnyOrderUntilTheNameIsVerified() {
        loadProducts();
        bridge().payNow(101, null);
        waitFor("the verify dialog", () -> VerifyName.getInstance().showDialog);
        assertTrue(failures.isEmpty());
        game.get().findViewById(R.id.cancel_btn).performClick();
        waitFor("the pay failure", () -> !failures.isEmpty());
        assertEquals("-1 支付受限", failures.get(0));
        assertEquals("2001 -1 ", told(2001));
        assertEquals(0, count("POST /b/wx"));

        // The player is still unverified, so the second pay is held by the dialog again.
        bridge().payNow(101, null);
        waitFor("the verify dialog", () -> VerifyName.getInstance().showDialog);
        assertEquals(0, count("POST /b/wx"));
        ((EditText) game.get().findViewById(R.id.name_ev)).setText("张三");
        ((EditText) game.get().findViewById(R.id.id_card_ev)).setText("110105199003070017");
        game.get().findViewById(R.id.certain_btn).performClick();
        // An age of 18 or more shows that the server accepted the ID.
        waitFor("the verification", () -> VerifyName.getInstance().getAge() >= 18);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));    // the dialog closes, the pay goes on
        waitFor("the second pay failure", () -> failures.size() == 2);
        // Only the resumed pay placed an order; the cancelled one never reached the server.
        assertEquals(1, count("POST /b/wx"));
        assertEquals("-1 未安装微信", failures.get(1));
    }
}
