/*
 * With check mode on and the server's pay hold off, payNow completes on the phone: paySuccess
 * comes with order id "0", code 2001 reports status 1 with the order, no WeChat order is posted
 * and no dialog appears.
 */
package com.milefen.gaming.toolbox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioOrderInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Check mode (mCheck_mode=true): pays complete on the phone. */
public class PayCheckModeTest extends PayTestBase {

    @Override
    protected void beforeStart() {
        // beforeStart runs only while no game has been started, so these settings are in place
        // when the game starts.
        config("mCheck_mode", "true");
        GameServer.cloudConfig().put("yl_pay_indulge", false);
    }

    @Test
    public void payNowSucceedsWithoutAServerOrder() {
        bridge().payNow(101, null); // before the product list: paid, without the item
        waitFor("the first pay", () -> !paid.isEmpty());
        assertEquals("101", paid.remove(0).goodsId);
        // Drops the first pay's reports so that told(2001) below finds the second pay's report.
        unity.clear();
        loadProducts();
        bridge().payNow(102, null);
        waitFor("the pay", () -> !paid.isEmpty());
        GalnovioOrderInfo order = paid.get(0);
        assertEquals("102", order.goodsId);
        assertEquals("diamond_300", order.item);
        assertEquals("0", order.orderId);
        assertTrue(told(2001), told(2001).startsWith("2001 1 {") && told(2001).contains("\"goodsId\":\"102\""));
        assertTrue(failures.isEmpty());
        assertEquals(0, count("POST /b/wx"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
