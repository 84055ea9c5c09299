/*
 * With mIap_debugable on, payNow shows a "test mode" dialog instead of ordering. Its positive
 * button pays with order id "0", its negative fails the pay with code -1 and message "-1", and its
 * neutral leaves the pay unreported, so the next checkOrder hands it over once as a missed order.
 * None of them makes a POST /b/wx request. testDialog waits for a new showing dialog, and click
 * idles the main looper so results are in before the asserts.
 */
package com.milefen.gaming.toolbox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.galvarel.common.GalnovioOrderInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test IAP (mIap_debugable=true): the test-mode dialog stands in for WeChat. */
public class PayTestModeTest extends PayTestBase {

    @Override
    protected void beforeStart() {
        config("mIap_debugable", "true");
    }

    @Test
    public void testDialogSucceedsOrFailsWithoutAnOrder() {
        loadProducts();
        // Counted before paying, so the last assert shows that the test dialogs added no order.
        long orders = count("POST /b/wx");
        bridge().payNow(101, null);
        AlertDialog dialog = testDialog(null);
        assertEquals("test mode", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, paid.size());
        GalnovioOrderInfo order = paid.get(0);
        assertEquals("101", order.goodsId);
        assertEquals("diamond_60", order.item);
        assertEquals("0", order.orderId);
        assertTrue(told(2001), told(2001).startsWith("2001 1 {") && told(2001).contains("\"item\":\"diamond_60\""));

        unity.clear();
        bridge().payNow(102, null);
        // Passing the first dialog makes the wait skip it and take the second pay's own dialog.
        click(testDialog(dialog), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[-1 -1]", failures.toString());
        assertEquals("2001 -1 ", told(2001));
        assertEquals(1, paid.size());
        assertEquals(orders, count("POST /b/wx"));
    }

    @Test
    public void missedTestOrderComesWithTheNextCheckOrderOnce() {
        loadProducts();
        bridge().payNow(103, null);
        click(testDialog(null), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(paid.isEmpty() && failures.isEmpty() && unity.stream().noneMatch(s -> s.startsWith("2001 ")));

        bridge().checkOrder();
        waitFor("the missed order", () -> !missed.isEmpty());
        GalnovioOrderInfo order = missed.get(0);
        assertEquals("103", order.goodsId);
        assertEquals("month_card", order.item);
        assertEquals("0", order.orderId);
        assertTrue(told(2002), told(2002).startsWith("2002 1 {") && told(2002).contains("\"item\":\"month_card\""));

        unity.clear();
        // Nothing is left to hand over, so this checkOrder answers 2002 with status -1 and missed
        // keeps its one entry.
        bridge().checkOrder();
        waitFor("the answer", () -> !told(2002).isEmpty());
        assertEquals("2002 -1 ", told(2002));
        assertEquals(1, missed.size());
    }

    /** The test-mode dialog shown after the one given. */
    private static AlertDialog testDialog(AlertDialog before) {
        waitFor("the test-mode dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main looper, so callers can assert without waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
