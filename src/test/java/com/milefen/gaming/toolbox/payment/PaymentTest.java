/*
 * Runs payments with the real-name pay hold turned off in the server's cloud config, so pays go
 * straight to ordering. The tests cover the product list reaching both listeners, a WeChat pay
 * that orders and then fails for lack of WeChat, and checkOrder handing over a gift the server
 * granted. They also cover PayTools pay-page orders polled through GET /b/check until paid or
 * timed out, and the event reports for product views and reward steps. The game is kept between
 * tests, so request counts are compared with counts taken just before each step.
 */
package com.milefen.gaming.toolbox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.galnovio.stubs.GameServer;
import com.galvarel.common.GalnovioBridgeProductInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Payments of a player who may pay (the server turns the real-name pay hold off). */
public class PaymentTest extends PayTestBase {

    @Override
    protected void beforeStart() {
        // Runs only before the game is first started, so the hold is off in every test here.
        GameServer.cloudConfig().put("yl_pay_indulge", false);
    }

    @Test
    public void productsReachBothListeners() {
        loadProducts();
        assertEquals(3, products.size());
        // Index 2 is the third product, goods 103.
        GalnovioBridgeProductInfo card = products.get(2);
        assertEquals("103", card.getGoodsId());
        assertEquals("月卡", card.goodsName);
        assertEquals("month_card", card.item);
        assertEquals(Integer.valueOf(2800), card.price);
        assertEquals("30天每日领取钻石", card.detail);
        assertTrue(told(2003), told(2003).startsWith("2003 1 "));
        // substring(7) cuts the seven characters of "2003 1 " to leave the JSON answer. Its list
        // field holds the products as a JSON string, which is parsed a second time.
        JsonObject answer = JsonParser.parseString(told(2003).substring(7)).getAsJsonObject();
        JsonArray list = JsonParser.parseString(answer.get("list").getAsString()).getAsJsonArray();
        assertEquals(3, list.size());
        JsonObject first = list.get(0).getAsJsonObject();
        assertEquals("101", first.get("goodsId").getAsString());
        assertEquals("diamond_60", first.get("item").getAsString());
        assertEquals(600, first.get("price").getAsInt());
    }

    @Test
    public void wechatPayOrdersThenFindsNoWechat() {
        loadProducts();
        long orders = count("POST /b/wx");
        bridge().payNow(102, null);
        waitFor("the pay failure", () -> !failures.isEmpty());
        // The order is posted first; only after that does the pay find no WeChat and fail.
        assertEquals(orders + 1, count("POST /b/wx"));
        assertEquals("-1 未安装微信", failures.get(0));
        assertEquals("2001 -1 ", told(2001));
        assertTrue(paid.isEmpty());
    }

    @Test
    public void checkOrderHandsOverAGrantedGiftOnly() {
        long asks = count("GET /v1/item/gift");
        bridge().checkOrder();
        // Waits for both the new gift query and the 2002 answer, so the answer belongs to this
        // checkOrder.
        waitFor("the gift question", () -> count("GET /v1/item/gift") > asks && !told(2002).isEmpty());
        assertEquals("2002 -1 ", told(2002));     // no pay of this device is missing either
        assertTrue(missed.isEmpty());

        // Grants goods 103 to this device on the server, so the next checkOrder has one gift to
        // hand over.
        GameServer.grantGift(bridge().getDeviceId(), 103, "month_card");
        bridge().checkOrder();
        waitFor("the gift", () -> !missed.isEmpty());
        assertEquals(1, missed.size());
        assertEquals("month_card", missed.get(0).item);
        // A gift has order id "-1", and its report below uses status 2 rather than 1.
        assertEquals("-1", missed.get(0).orderId);
        assertTrue(unity.toString(), unity.stream().anyMatch(s -> s.startsWith("2002 2 ") && s.contains("\"item\":\"month_card\"")));
    }

    @Test
    public void payPageOrderIsPolledUntilPaid() {
        List<String> ordered = new ArrayList<>();
        // PayTools is driven directly with the bridge's context, not through the bridge's payNow.
        PayTools tools = PayTools.getInstance(bridge().ctx);
        PayTools.OrderListener orderListener = new PayTools.OrderListener() {
            @Override public void onOrderSuccess() { ordered.add("ordered"); }
            @Override public void onOrderFailure(String message) { ordered.add(message); }
        };
        tools.payNow(101, PayTools.PaymentChannel.PAYMENT_CHANNEL_WECHAT, orderListener);
        waitFor("the order", () -> ordered.size() == 1);
        assertEquals("未检测到微信，请先安装微信", ordered.get(0));   // nothing opens the pay page

        // With a browser that views https links, the same order succeeds and the pay page is
        // opened.
        installBrowser();
        tools.payNow(101, PayTools.PaymentChannel.PAYMENT_CHANNEL_WECHAT, orderListener);
        waitFor("the order", () -> ordered.size() == 2);
        assertEquals("ordered", ordered.get(1));
        Uri page = startedByTheGame().getData();
        assertEquals("/pay", page.getPath());
        assertEquals("13", page.getQueryParameter("channel"));
        // This is the order the server is told to mark paid below.
        String orderNo = page.getQueryParameter("orderNo");

        List<String> result = new ArrayList<>();
        PayTools.OnPayListener payListener = new PayTools.OnPayListener() {
            @Override public void onPaySuccess(PayTools.OrderStatus status, String message, Integer productId) {
                result.add(status + " " + message + " " + productId);
            }
            @Override public void onPayFailure(PayTools.OrderStatus status, String message) {
                result.add(status + " " + message);
            }
        };
        long checks = count("GET /b/check");
        tools.payComplete(payListener);
        // The order is marked paid only after one check has gone out unpaid, so at least two
        // checks are made in all.
        waitFor("the order check", () -> count("GET /b/check") > checks);
        assertTrue(GameServer.markPaid(orderNo));
        waitFor("the paid order", () -> !result.isEmpty());
        assertEquals("ORDER_STATUS_SUCCESS " + orderNo + " 101", result.get(0));
        assertTrue(count("GET /b/check") >= checks + 2);

        tools.payComplete(payListener);      // the paid order is done with
        waitFor("the answer", () -> result.size() == 2);
        assertEquals("ORDER_STATUS_UNKNOWN no orderid", result.get(1));
    }

    @Test
    public void unpaidPayPageOrderTimesOut() {
        installBrowser();
        PayTools tools = PayTools.getInstance(bridge().ctx);
        List<String> result = new ArrayList<>();
        tools.payNow(102, PayTools.PaymentChannel.PAYMENT_CHANNEL_WECHAT, new PayTools.OrderListener() {
            @Override public void onOrderSuccess() { result.add("ordered"); }
            @Override public void onOrderFailure(String message) { result.add(message); }
        });
        waitFor("the order", () -> !result.isEmpty());
        // Shortened only after ordering; the order is never marked paid, so polling ends in
        // failure after at least two checks.
        tools.setOrderTimeOut(1);
        long checks = count("GET /b/check");
        tools.payComplete(new PayTools.OnPayListener() {
            @Override public void onPaySuccess(PayTools.OrderStatus status, String message, Integer productId) {
                result.add("paid");
            }
            @Override public void onPayFailure(PayTools.OrderStatus status, String message) {
                result.add(status + " " + message);
            }
        });
        waitFor("the time-out", () -> result.size() == 2);
        // Set back to 5 before the asserts, so a failing assert does not leave the short time-out
        // for later tests.
        tools.setOrderTimeOut(5);
        assertEquals("ORDER_STATUS_FAILURE 交易失败", result.get(1));
        assertTrue(count("GET /b/check") >= checks + 2);
    }

    @Test
    public void productViewAndRewardStepsAreReported() {
        loadProducts();
        bridge().showIapProduct("102");
        bridge().sendIapReward("shop_closed");
        // Matched on params because events of the same name from earlier tests may already be on
        // the server.
        waitFor("the product view", () -> events("yl_user_pay_show_product").stream()
                .anyMatch(e -> Long.valueOf(102).equals(params(e).get("product_id"))));
        Map<String, Object> view = events("yl_user_pay_show_product").stream()
                .filter(e -> Long.valueOf(102).equals(params(e).get("product_id"))).findFirst().get();
        // Event params hold numbers as Longs, hence Long.valueOf(102) and 3000L; an Integer would
        // never equal them.
        assertEquals(3000L, params(view).get("amount"));
        waitFor("the reward step", () -> events("yl_user_pay_send_reward").stream()
                .anyMatch(e -> "shop_closed".equals(params(e).get("send_step"))));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(Map<String, Object> event) {
        // Each event map keeps its name under "et" and its parameters under "ev".
        return (Map<String, Object>) event.get("ev");
    }

    /** A browser on the phone, for the pay page. */
    private static void installBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        // Makes the registered activity answer VIEW intents for https data.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // addIntentFilterForActivity can throw a checked exception, which is turned into a test
        // failure.
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the game's activity started last (it keeps the Instrumentation of the test that started the game). */
    private static Intent startedByTheGame() {
        // mInstrumentation is a private field of Activity, so it is read by reflection, and its
        // shadow's getNextStartedActivity is called the same way.
        Instrumentation first = ReflectionHelpers.getField(game.get(), "mInstrumentation");
        Intent next = ReflectionHelpers.callInstanceMethod(Shadow.extract(first), "getNextStartedActivity");
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next;
    }
}
