/*
 * Tests the pay limits that VerifyName applies to a bridge pay before any WeChat order, based on
 * the birth date and month total kept in LocalConfigManager. The setup starts the game, records
 * pay failures through a listener and waits for the product list; each test then sets its own
 * account, birth date and month total. A refused pay shows its reason in a dialog and fails as
 * restricted, and an unverified player is held by the verify dialog. showPayDialog is also checked
 * directly at each age boundary.
 */
package com.milefen.gaming.toolbox.realname.verifyname;

import static com.milefen.gaming.toolbox.realname.verifyname.VerifyNameDialogTest.ADULT_ID;
import static com.milefen.gaming.toolbox.realname.verifyname.VerifyNameDialogTest.idle;
import static com.milefen.gaming.toolbox.realname.verifyname.VerifyNameDialogTest.submit;
import static com.milefen.gaming.toolbox.realname.verifyname.VerifyNameDialogTest.verifyDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioBridgeProductInfo;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalnovioIapListener;
import com.galvarel.common.GalnovioOrderInfo;
import com.galvarel.common.SdkTestBase;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.R;
import com.milefen.gaming.storage.LocalConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Pay limits of GameSDK.openPayIndulge() (on by default), paid through the bridge as a game pays. */
public class VerifyNamePayTest extends SdkTestBase {
    /**
     * Each failure is kept as "code message", in order.
     */
    private final List<String> failures = new ArrayList<>();
    private final GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
    private Activity game;
    /**
     * Set by the product listener; the setup waits on it so that tests pay with the products
     * loaded.
     */
    private boolean loaded;

    @Before
    public void gameWithProducts() {
        game = startGame().get();
        bridge.setIapListener(new GalnovioIapListener() {
            @Override public void productsIsLoaded(List<GalnovioBridgeProductInfo> products) { loaded = true; }
            @Override public void paySuccess(GalnovioOrderInfo orderInfo) { }
            @Override public void payFailure(int code, String errMsg) { failures.add(code + " " + errMsg); }
            @Override public void payMissorder(GalnovioOrderInfo orderInfo) { }
        });
        bridge.getProducts();
        waitFor("the products", () -> loaded);
    }

    private static long wechatOrders() {
        return GameServer.requests().stream().filter(r -> r.equals("POST /b/wx")).count();
    }

    /** Births on this day `years` ago, less `days`. */
    private static void born(int years, int days) {
        // born(8, 1) gives the date eight years ago plus a day, so the player turns 8 tomorrow and
        // is 7 today. BASIC_ISO_DATE writes the date in the yyyyMMdd form that the store keeps.
        LocalConfigManager.getInstance().setBirthDate(
                LocalDate.now().minusYears(years).plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    @Test
    public void minorOverTheMonthLimitIsHeldWithItsReasonAndNoOrder() {
        GameSDK.setAccountId("pay-minor");
        born(12, 0);
        // Month totals are in fen: 18000 plus the 3000 of goods 102 makes 21000, over the 200-yuan
        // month limit that the refusal names.
        LocalConfigManager.getInstance().saveMonthPrice(18000);
        long orders = wechatOrders();

        bridge.payNow(102, null); // 30 yuan: 210 in the month
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("根据国家相关规定，8周岁以上未满16周岁的用户每月充值累计不能超过200元",
                shadowOf(refusal).getMessage().toString());
        // Dismissing the refusal leads to the restricted failure.
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the pay failure", () -> !failures.isEmpty());
        assertEquals(List.of("-1 支付受限"), failures);
        assertEquals(orders, wechatOrders());
    }

    @Test
    public void adultPayGoesOn() {
        GameSDK.setAccountId("pay-adult");
        born(30, 0);
        // An adult with 100000 already paid this month is not held, so no dialog shows and one
        // order goes out.
        LocalConfigManager.getInstance().saveMonthPrice(100000);
        long orders = wechatOrders();

        bridge.payNow(102, null);
        waitFor("the WeChat order", () -> wechatOrders() == orders + 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void heldPayEndsOnCancelAndResumesAfterVerification() {
        GameSDK.setAccountId("pay-unverified");
        long orders = wechatOrders();

        bridge.payNow(101, null);
        // idle(0) lets the dialog be added before it is looked for.
        idle(0);
        VerifyNameDialog dialog = verifyDialog(game);
        assertNotNull("an unverified pay asks for the real name", dialog);
        dialog.findViewById(R.id.cancel_btn).performClick();
        waitFor("the pay failure", () -> !failures.isEmpty());
        assertEquals(List.of("-1 支付受限"), failures);

        bridge.payNow(101, null);
        idle(0);
        dialog = verifyDialog(game);
        // The held pay has not placed an order while the dialog waits.
        assertEquals(orders, wechatOrders());
        assertEquals("实名认证成功", submit(dialog, "李四", ADULT_ID));
        idle(1);
        waitFor("the resumed WeChat order", () -> wechatOrders() == orders + 1);
        // The resumed pay adds no failure; only the earlier cancel failed.
        assertEquals(1, failures.size());
    }

    @Test
    public void limitsByAgeSinglePayAndMonth() {
        GameSDK.setAccountId("pay-limits");
        VerifyName rules = VerifyName.getInstance();
        LocalConfigManager.getInstance().saveMonthPrice(0);
        born(8, 1); // 7 until tomorrow
        // True means the pay is refused; under 8, even a pay of 1 is refused.
        assertTrue(rules.showPayDialog(1));
        born(8, 0);
        // From 8, a single pay of up to 5000 passes and 5001 is refused.
        assertFalse(rules.showPayDialog(5000));
        assertTrue(rules.showPayDialog(5001));
        born(16, 1);
        assertTrue(rules.showPayDialog(5001));
        // From 16, the single limit is 10000, and it holds until the eighteenth birthday, after
        // which 10001 passes.
        born(16, 0);
        assertFalse(rules.showPayDialog(10000));
        assertTrue(rules.showPayDialog(10001));
        born(18, 1);
        assertTrue(rules.showPayDialog(10001));
        born(18, 0);
        assertFalse(rules.showPayDialog(10001));

        born(15, 0);
        LocalConfigManager.getInstance().saveMonthPrice(15000);
        // At 15 with 15000 paid, a 5000 pay makes exactly 20000 and passes. After paysuccess(1)
        // the same pay is refused, so the month limit is 20000.
        assertFalse(rules.showPayDialog(5000));
        rules.paysuccess(1);
        assertTrue(rules.showPayDialog(5000));
        born(17, 0);
        LocalConfigManager.getInstance().saveMonthPrice(30000);
        // At 17 the month limit is 40000: 30000 plus 10000 passes, and one more paid unit refuses
        // it.
        assertFalse(rules.showPayDialog(10000));
        rules.paysuccess(1);
        assertTrue(rules.showPayDialog(10000));
    }
}
