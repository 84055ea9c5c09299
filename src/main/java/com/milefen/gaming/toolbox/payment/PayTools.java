/*
 * Runs in-app purchases for an Android game: it caches the product list, starts WeChat app
 * payments from server-issued prepay data, and confirms each order with the server. It can also
 * show a local test dialog or complete a purchase without any server call. A JSON "pay message"
 * kept in LocalConfigManager links the steps. It is written when payment starts, read for
 * verification and analytics, and cleared once the reward is sent or the order fails. Server
 * checks run one at a time on a single-thread executor, with delayed retries posted to a handler.
 * A separate URL-based flow (payNow, then payComplete) stores a merchant order number and polls it
 * on a timer until a timeout. Call getInstance first, and load products with getProductList before
 * paying, because amounts and items are looked up in that cache.
 */
package com.milefen.gaming.toolbox.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.SdkConfig;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.analytics.LogEvent;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.ErrorCodes;
import com.milefen.gaming.toolbox.ResponseData;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.realname.verifyname.VerifyName;
import com.milefen.gaming.utils.Logger;
import com.milefen.gaming.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PayTools {

    /**
     * Static so the static nested dialog classes can log through it too.
     */
    static Logger logger = new Logger(PayTools.class.getSimpleName());
    /**
     * Message given to OnPayListener when the payComplete polling fails or times out.
     */
    private static String failureMessage = "交易失败";
    /**
     * Retry counter shared by every CheckNativeOrderTask run, not kept per order. Each final
     * outcome (result, failure or exception) sets it back to 0.
     */
    private static int wechatRetryCount = 0;
    /**
     * Bound to the looper of the thread that first initializes this class. Delayed order-check
     * retries are posted to it.
     */
    private static Handler mainHandler = new Handler(Looper.myLooper());
    /**
     * Counts how often the missing-order dialog has been shown and is reported as "retry" on
     * CompletePay. It is only ever incremented.
     */
    private static int missingOrderDialogCount = 0;

    /**
     * Assigned by getInstance right after construction. Dialogs, intents and the WeChat API all
     * use it.
     */
    Context context;

    private final PayApi client;
    /**
     * The pending fields hold a nativePay request parked while the real-name dialog is shown.
     * postNativePayNotification replays or rejects it.
     */
    Integer pendingProductId;
    String pendingPayExtend;
    NativePayListener pendingListener;
    /**
     * Seconds the payComplete polling may run before it reports failure. Changed through
     * setOrderTimeOut.
     */
    private Integer orderTimeout = 5;
    /**
     * True while a WeChat order is in flight. onResp acts only while it is true and clears it
     * first, so one payment result is handled at most once.
     */
    private boolean awaitingWxResponse;
    /**
     * Server record id of the current WeChat order. onResp, the missing-order dialog and
     * trackEvent's "recordId" all use it.
     */
    private String orderId;
    /**
     * JSON of the last verified gift. It is cleared by sendIapRewardEvent when the step contains
     * both "after" and "gift".
     */
    private String giftMessage;
    /**
     * Guard so repeated payComplete calls share one polling chain instead of starting several.
     */
    private boolean checkingOrder;
    /**
     * Listener of the latest queued NativePayTask, assigned in that task's constructor.
     */
    private NativePayListener nativePayListener;
    private IWXAPI wxApi;
    /**
     * Product of the latest queued NativePayTask. trackEvent uses it to attach product_id and
     * amount.
     */
    private Integer productId;
    /**
     * Filled by getProductList. Until then it is empty, so amount lookups return 0 and item
     * lookups return null.
     */
    private List<CommonResponseDataProduct> products = new ArrayList<>();
    private OnPayListener payListener;
    /**
     * Time in whole seconds when payComplete was last called. scheduleOrderRetry measures the
     * timeout from here.
     */
    private long payStartTime;
    /**
     * Set only as a side effect of getProductItem. startWechatPay reads it right after that call
     * and then zeroes it.
     */
    private int price;
    private static PayTools instance;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * One core thread and one max thread over an unbounded queue. Order checks, gift checks and
     * pay tasks therefore run one at a time in submission order.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, taskQueue);

    /**
     * Only the API client is built here. The context field is filled in by getInstance after
     * construction.
     */
    private PayTools(Context context) {
        new Handler(context.getMainLooper());
        client = new PayApi(context);
    }

    /**
     * Linear scan that returns the amount of the first product whose id equals productId. It
     * returns 0 when nothing matches, the list is empty, or productId is null.
     */
    private int getProductAmount(Integer productId) {
        int goodsAmount = 0;
        for (CommonResponseDataProduct product : products) {
            if (product.getProductId().equals(productId)) {
                goodsAmount = product.getAmount();
                break;
            }
        }
        return goodsAmount;
    }

    /**
     * Returns false without starting anything when no installed activity can handle the URL.
     * payNow turns false into its not-installed message.
     */
    private Boolean openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    private void trackEvent(LogEvent.LogEventType eventName) {
        trackEvent(eventName, null);
    }

    /**
     * Adds order and product details to an analytics event and sends it. A "gift" key in
     * extraFields suppresses the recordId, the stored pay message and the product lookup, so gift
     * events carry only the fields given. Every exception is caught and logged, so a bad event
     * cannot interrupt a payment callback.
     */
    private void trackEvent(LogEvent.LogEventType eventName, Map extraFields) {
        try {
            if (extraFields == null) {
                extraFields = new HashMap<String, Object>();
            }
            // Without braces, only the put belongs to this if.
            if (orderId != null && !extraFields.containsKey("gift"))
                extraFields.put("recordId", orderId);
            if (eventName == LogEvent.LogEventType.CompletePay) //完成支付记录三种广告次数和完成支付的总额
            {
                // Ad revenue totals are rounded to 4 decimals before being attached. The counts
                // that follow are attached as stored.
                float rewarded = GalnovioEvents.cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(), 4);//激励广告总值
                extraFields.put(GalnovioEvents.FIELD_KEY_AT_REWARD_TOTAL, rewarded);

                float interstitial = GalnovioEvents.cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(), 4);//插屏广告总值
                extraFields.put(GalnovioEvents.FIELD_KEY_AT_INTERSTITIAL_TOTAL, interstitial);

                float splash = GalnovioEvents.cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(), 4);//开屏广告总值
                extraFields.put(GalnovioEvents.FIELD_KEY_SPLASH_TOTAL, splash);


                extraFields.put(GalnovioEvents.FIELD_KEY_REWARD_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardAdTimes());
                extraFields.put(GalnovioEvents.FIELD_KEY_REWARDED_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardedAdTimes());
                extraFields.put(GalnovioEvents.FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, LocalConfigManager.getInstance().getInterAdTimes());
                extraFields.put(GalnovioEvents.FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpAdTimes());


                String payMessage = null;
                // Gift completions skip the pay message, so their revenue is not added to the
                // purchase total.
                if (!extraFields.containsKey("gift")) {
                    payMessage = LocalConfigManager.getInstance().getPayMessage();
                }

                if (payMessage != null) {
                    Gson gson = new Gson();
                    Map map = gson.fromJson(payMessage, Map.class);
                    if (map.containsKey("price")) {
                        // Gson maps every JSON number in a Map to Double, which is why the cast is
                        // to double. For example, a stored price of 600 becomes 600.0 here and 6.0
                        // as revenue on the next lines.
                        double priceDouble = (double) map.get("price");
                        // The raw price goes into the stored running total. The returned total is
                        // divided by 100 so it is in the same units as the revenue field.
                        extraFields.put(GalnovioEvents.FIELD_KEY_IAP_TOTAL, GalnovioEvents.cutDecimal(LocalConfigManager.getInstance().addIapTotalValue((float) priceDouble) / 100.0F, 4));//内购总额
                        extraFields.put(GalnovioEvents.FIELD_KEY_REVENUE, (float) priceDouble / 100.0F);//本次内购金额

                    }

                }

            } else if (eventName == LogEvent.LogEventType.SendIapReward) {
                // Reward events copy the order id and product id from the pay message. The caller
                // must send this event before the message is cleared.
                String payMessage = LocalConfigManager.getInstance().getPayMessage();
                if (payMessage != null) {
                    Map map = new Gson().fromJson(payMessage, Map.class);
                    if (map.containsKey("orderId"))
                        extraFields.put("recordId", map.get("orderId"));
                    if (map.containsKey("goodsId"))
                        extraFields.put("product_id", map.get("goodsId"));
                }
            }

            // Attaches product_id and amount only when the current product is in the cache. On
            // CompletePay it also reports the purchase, in its own try so that failure does not
            // stop the event being sent.
            if (productId != null && products != null) {
                if (!extraFields.containsKey("gift")) {
                    for (int i = 0; i < products.size(); i++) {
                        if (productId.equals(products.get(i).getProductId())) {
                            extraFields.put("product_id", productId);
                            extraFields.put("amount", products.get(i).getAmount());
                            if (eventName == LogEvent.LogEventType.CompletePay) {
                                try {
                                    GalnovioEvents.userBuyEvent(products.get(i));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                }
            }
            GalnovioEvents.sendInnerEvent(eventName, extraFields);
        } catch (Exception e) {
            logger.errorLog("event exception: " + e);
        }
    }

    /**
     * Hands the server's prepay data to the WeChat app. The app id is registered before the
     * install check. If WeChat is missing or sendReq returns false, awaitingWxResponse is cleared
     * before the failure is reported, so a late onResp is ignored. On a successful send, the pay
     * message is saved for later verification and analytics.
     */
    private void startWechatPay(ApiResponse response, Integer productId, String payExtend) {
        int goodsAmount = getProductAmount(productId);
        getWxApi().registerApp(response.getData().getAppId());
        if (!getWxApi().isWXAppInstalled()) {
            awaitingWxResponse = false;
            nativePayListener.onPayFailure(new GalnovioException(ErrorCodes.WX_NOT_INSTALLED));
        } else {
            ResponseData data = response.getData();
            orderId = data.getRecordId();

            PayReq payReq = new PayReq();
            payReq.appId = data.getAppId();
            payReq.partnerId = data.getPartnerId();
            payReq.prepayId = data.getPrepayId();
            payReq.packageValue = data.getPackageName();
            payReq.nonceStr = data.getNonceStr();
            payReq.timeStamp = data.getTimestamp();
            payReq.sign = data.getSign();

            boolean didStartWx = getWxApi().sendReq(payReq);
            logger.infoLog("open wechat: " + didStartWx);
            if (!didStartWx) {
                awaitingWxResponse = false;
                nativePayListener.onPayFailure(new GalnovioException(ErrorCodes.WX_SEND_FAILED));
            } else {
                // 统计微信支付
                Map map = new HashMap<String, Object>();
                // Concatenation stores the id as a string, so 12 becomes "12" and a null id
                // becomes "null".
                map.put("goodsId", productId + "");
                map.put("orderId", orderId);
                if (payExtend != null && payExtend.length() > 0) {
                    map.put("payExtand", payExtend);
                }
                // getProductItem must run before price is read on the next lines, because it is
                // the call that sets price.
                String item = getProductItem(productId);
                if (item != null) map.put("item", item);
                // Zeroing after use means an unmatched product records price 0 rather than an
                // earlier product's price.
                map.put("price", price);
                price = 0;
                if (goodsAmount != 0) {
                    map.put("amount", goodsAmount);
                }
                String value = new Gson().toJson(map, Map.class);
                logger.infoLog(value);
                LocalConfigManager.getInstance().setPayMessage(value);
            }
            // StartPay is tracked after either send outcome, whenever WeChat is installed.
            trackEvent(LogEvent.LogEventType.StartPay);
        }
    }


    /**
     * Completes a purchase with no server call: it stores a pay message with orderId "0", applies
     * the amount to the real-name tracker, and reports success with status 1 and trade number "1".
     * The message must be stored before notifyVerifiedPay, which reads it, and it is cleared right
     * after the listener returns. No CompletePay event is sent here.
     */
    void completeNativePayLocally(Integer productId, NativePayListener nativePayListener) {
        int goodsAmount = getProductAmount(productId);
        // 统计请求订单
        Map map = new HashMap<String, Object>();
        map.put("goodsId", productId + "");
        map.put("orderId", "0");
        String item = getProductItem(productId);
        if (item != null) map.put("item", item);
        if (goodsAmount != 0) {
            map.put("amount", goodsAmount);
        }
        String value = new Gson().toJson(map, Map.class);
        LocalConfigManager.getInstance().setPayMessage(value);
        notifyVerifiedPay();
        nativePayListener.onPaySuccess(1, "1");
        LocalConfigManager.getInstance().setPayMessage(null);
    }

    /**
     * Returns the item of the first product whose id matches, or null. As a side effect it copies
     * that product's amount into price, so for a matched product the stored "price" and "amount"
     * are equal.
     */
    String getProductItem(Integer productId) {
        for (CommonResponseDataProduct product : products) {
            if (product.getProductId().equals(productId)) {
                String item = product.getItem();
                price = product.getAmount();
                return item;
            }
        }
        return null;
    }

    /**
     * Signs a value by concatenating the device id, the value and the app key, digesting the
     * result with the SDK salt, and lowercasing it. A null value yields "", so a gift without an
     * item compares "" against the server's sign.
     */
    private String signPayload(String value) {
        if (value != null) {
            String seed = String.format("%s%s%s", GameSDK.getGalnovioDeviceId(), value, GameSDK.getAppKey());
            value = TimeUtils.digest(seed, new String(SdkConfig.saltBytes)).toLowerCase();
        } else {
            value = "";
        }
        return value;
    }

    /**
     * NativePayTask runs on the executor thread, so the test dialog is posted to the main looper
     * to be shown.
     */
    private void postLocalPay(Integer productId, NativePayListener nativePayListener) {
        int goodsAmount = getProductAmount(productId);
        new Handler(Looper.getMainLooper()).post(new TestPayDialogTask(this, productId, nativePayListener, goodsAmount));
    }

    /**
     * Passes the purchased amount from the pay message to the real-name tracker. Gson parses the
     * amount as a Double, so 600 becomes 600.0 and then 600. A message with no amount (an
     * unmatched product) does nothing, and parse errors are only printed.
     */
    private void notifyVerifiedPay() {
        String payMessage = LocalConfigManager.getInstance().getPayMessage();
        if (payMessage != null) {
            Gson gson = new Gson();
            try {
                Map map = gson.fromJson(payMessage, Map.class);
                if (map.containsKey("amount")) {

                    Double amount = (Double) map.get("amount");
                    VerifyName.getInstance().paysuccess(amount.intValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Lazily created singleton. The context from the first call is kept, and contexts passed in
     * later calls are ignored.
     */
    public static PayTools getInstance(Context ctx) {
        if (instance == null) {
            instance = new PayTools(ctx);
            instance.context = ctx;
        }
        return instance;
    }


    /**
     * Checks the stored merchant order number once. Status 1 reports success, and any status other
     * than 0 or 1 reports failure; both clear the stored number and the checkingOrder guard.
     * Status 0 and request failures go to scheduleOrderRetry. An empty stored number ends the
     * check at once with UNKNOWN.
     */
    private void queryPendingOrder() {

        String pendingOrderNo = LocalConfigManager.getInstance().getMhtOrderNo();
        if (pendingOrderNo.length() > 0) {
            PaymentManager.getInstance(context).checkOrder(pendingOrderNo, new PaymentManager.OrderCallback() {
                @Override public void onSuccess(ResponseData data) {
                    if (data.getStatus() == 1) {
                        payListener.onPaySuccess(OrderStatus.ORDER_STATUS_SUCCESS, data.getOrderNo(), data.getItemId());
                        LocalConfigManager.getInstance().setMhtOrderNo("");
                        checkingOrder = false;
                    } else if (data.getStatus() == 0) {
                        scheduleOrderRetry();
                        logger.infoLog("PayTools: unknown");
                    } else {
                        payListener.onPayFailure(OrderStatus.ORDER_STATUS_FAILURE, failureMessage);
                        LocalConfigManager.getInstance().setMhtOrderNo("");
                        checkingOrder = false;
                        logger.infoLog("PayTools: failure");
                    }
                }

                @Override public void onFailure(Exception e) {
                    scheduleOrderRetry();
                }
            });
        } else {
            payListener.onPayFailure(OrderStatus.ORDER_STATUS_UNKNOWN, "no orderid");
            checkingOrder = false;
        }
    }


    /**
     * Stops with failure once more than orderTimeout seconds have passed since payStartTime;
     * otherwise it schedules one more check 1 s later. Example: with a timeout of 5 and a start at
     * 100, a check at 105 retries and one at 106 fails. The one-shot Timer cancels itself when it
     * fires, so its thread ends.
     */
    private void scheduleOrderRetry() {
        if ((currentTimeSeconds() - payStartTime) > orderTimeout) {
            payListener.onPayFailure(OrderStatus.ORDER_STATUS_FAILURE, failureMessage);
            LocalConfigManager.getInstance().setMhtOrderNo("");
            checkingOrder = false;
        } else {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    queryPendingOrder();
                }
            };
            timer.schedule(task, 1000);
        }
    }

    /**
     * Whole seconds. The truncation makes the timeout comparison work in one-second steps.
     */
    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }


    /**
     * Shown when WeChat reported payment but the server has not confirmed it. The dialog cannot be
     * cancelled. "Query" re-checks the order: result 1 completes the purchase with the dialog
     * count as "retry", while 0 or a request failure shows the dialog again. That loop ends only
     * on payment, another result, or "Close". Close reports failure but keeps the pay message, so
     * checkMissOrder can verify it later.
     */
    private void showMissingOrderDialog() {
        missingOrderDialogCount++;
        GalnovioEvents.showCheckDialog(null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示").setCancelable(false)
                        .setMessage("尚未查到付款信息，如果您已经付款，请查询订单")
                        .setPositiveButton("查询订单", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                checkNativeOrder(orderId, new CheckNativeOrderListener() {
                                    @Override
                                    public void onSuccess(int result) {
                                        logger.infoLog("pay success");
                                        if (result == 1) {
                                            Map extra = new HashMap();
                                            extra.put("retry", missingOrderDialogCount);
                                            trackEvent(LogEvent.LogEventType.CompletePay, extra);
                                            nativePayListener.onPaySuccess(result, orderId);
                                        } else if (result == 0) {
                                            showMissingOrderDialog();
                                        } else {
                                            nativePayListener.onPayFailure(new GalnovioException(ErrorCodes.ORDER_CHECK_FAILED));
                                            LocalConfigManager.getInstance().setPayMessage(null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(GalnovioException e) {
                                        e.printStackTrace();
                                        showMissingOrderDialog();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                nativePayListener.onPayFailure(new GalnovioException(ErrorCodes.ORDER_CHECK_FAILED));
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Recovers a purchase whose result was lost. It first queues a gift check, which may call
     * finalNativePayListener.onSuccess(2) separately, so the listener can be called twice. Both
     * tasks share the single-thread executor, so the gift request finishes before the first order
     * check starts. In test IAP mode any stored pay message counts as paid.
     */
    public void checkMissOrder(CheckNativeOrderListener finalNativePayListener) {
        givingGift(finalNativePayListener);
        if (GameSDK.isTestIap()) {
            String payMessage = LocalConfigManager.getInstance().getPayMessage();
            if (payMessage != null) {// 本地成功统计
                trackEvent(LogEvent.LogEventType.CompletePay);
                notifyVerifiedPay();
                finalNativePayListener.onSuccess(1);
                LocalConfigManager.getInstance().setPayMessage(null);
            } else {
                finalNativePayListener.onFailure(new GalnovioException(ErrorCodes.ORDER_INFO_MISSING));
            }
        } else {
            String payMessage = LocalConfigManager.getInstance().getPayMessage();
            if (payMessage != null) {// 上报服务器验证
                Map map = new Gson().fromJson(payMessage, Map.class);
                // A stored message without an orderId produces no callback from this branch.
                if (map.containsKey("orderId")) {
                    checkNativeOrder((String) map.get("orderId"), new CheckNativeOrderListener() {
                        @Override
                        public void onSuccess(int result) {
                            // On success the pay message is kept; sendIapRewardEvent clears it
                            // after the reward. Result 0 also keeps it, so a later call can retry.
                            if (result == 1) {
                                trackEvent(LogEvent.LogEventType.CompletePay);
                                notifyVerifiedPay();
                                finalNativePayListener.onSuccess(result);
                            } else if (result == 0) {
                                finalNativePayListener.onFailure(new GalnovioException(ErrorCodes.ORDER_NOT_PAID));
                            } else {
                                finalNativePayListener.onFailure(new GalnovioException(ErrorCodes.ORDER_CHECK_FAILED));
                                LocalConfigManager.getInstance().setPayMessage(null);
                            }
                        }

                        @Override
                        public void onFailure(GalnovioException e) {
                            finalNativePayListener.onFailure(e);
                        }
                    });

                }

            } else {
                finalNativePayListener.onFailure(new GalnovioException(ErrorCodes.ORDER_INFO_MISSING));
            }
        }
    }

    /**
     * The listener is called on the executor thread, not the main thread.
     */
    public void checkNativeOrder(final String orderId, final CheckNativeOrderListener listener) {
        executor.execute(new CheckNativeOrderTask(orderId, listener));
    }


    /**
     * Asks the server whether a WeChat order is paid. Example: an unpaid first run moves the count
     * from 0 to 1 and a second run moves it to 2. A third unpaid run then resets it and reports 0,
     * so there are at most three requests about 4 s apart. Retries go through mainHandler, which
     * queues a fresh task onto the executor. An exception fails at once without retrying.
     */
    private class CheckNativeOrderTask implements Runnable {

        private final CheckNativeOrderListener listener;
        private final String orderId;

        CheckNativeOrderTask(String orderId, CheckNativeOrderListener listener) {
            this.listener = listener;
            this.orderId = orderId;
        }

        @Override
        public void run() {
            try {
                ApiResponse<Integer> e = client.checkWechatOrder(orderId);
                // an unpaid order or a failed request is retried up to two times, 2 seconds apart
                if (e.getCode() == 0) {
                    if (e.getIntData() == 0 && wechatRetryCount < 2) {
                        wechatRetryCount++;
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkNativeOrder(orderId, listener);
                            }
                        }, 2000);
                    } else {
                        wechatRetryCount = 0;
                        listener.onSuccess(e.getIntData());
                    }
                } else if (wechatRetryCount >= 2) {
                    wechatRetryCount = 0;
                    listener.onFailure(new GalnovioException(e));
                } else {
                    wechatRetryCount++;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkNativeOrder(orderId, listener);
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                wechatRetryCount = 0;
                listener.onFailure(new GalnovioException(e));
            }
        }
    }

    public String getGiftMessage() {
        return giftMessage;
    }

    /**
     * Reads the persisted message each time, so it reflects the latest write from any flow.
     */
    public String getPayMessage() {
        return LocalConfigManager.getInstance().getPayMessage();
    }

    /**
     * On success it replaces the cached list used for amount, item and analytics lookups. On
     * failure the old cache stays.
     */
    public void getProductList(final ProductListListener listener) {
        PaymentManager.getInstance(context).queryItemList(new PaymentManager.ItemListCallback() {
            @Override public void onSuccess(List<CommonResponseDataProduct> data) {
                products = data;
                listener.onSuccess(data);
            }

            @Override public void onFailure(Exception e) {
                listener.onFailure(new GalnovioException(e));
            }
        });
    }

    /**
     * Created without an app id, because startWechatPay registers the server's app id before each
     * order.
     */
    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, null);
        }
        return wxApi;
    }

    public void givingGift(CheckNativeOrderListener listener) {
        executor.execute(new GivingGiftTask(listener));

    }

    public void nativePay(Integer productId, NativePayListener nativePayListener) {
        nativePay(productId, null, nativePayListener);
    }


    /**
     * Looks up the amount first because the real-name check decides from it. A products cache that
     * was never loaded gives 0. If that check shows its dialog, the request is parked until
     * postNativePayNotification. Check mode completes synchronously on the caller's thread;
     * otherwise the order runs on the executor.
     */
    public void nativePay(Integer productId, String payExtend, NativePayListener nativePayListener) {
        int goodsAmount = getProductAmount(productId);
        if (VerifyName.getInstance().showPayDialog(goodsAmount)) {
            this.pendingProductId = productId;
            this.pendingPayExtend = payExtend;
            this.pendingListener = nativePayListener;
            return;
        }
        if (GameSDK.checkMode()) {
            completeNativePayLocally(productId, nativePayListener);
        } else {
            executor.execute(new NativePayTask(productId, payExtend, nativePayListener));
        }
    }

    /**
     * Receives the WeChat payment result. Success (errCode 0) is still confirmed with the server
     * before it is reported. Any other code reports failure, using a cancel message or WeChat's
     * errStr, and clears the pay message. A null response waits 3 s and then checks the server if
     * no real response has cleared awaitingWxResponse by then.
     */
    public void onResp(final BaseResp baseResp) {
        if (baseResp != null) {
            if (awaitingWxResponse) {
                awaitingWxResponse = false;
                if (baseResp.errCode == 0) {
                    checkNativeOrder(orderId, new CheckNativeOrderListener() {
                        @Override
                        public void onSuccess(int result) {
                            logger.infoLog("pay success");
                            if (result == 1) {
                                trackEvent(LogEvent.LogEventType.CompletePay);
                                notifyVerifiedPay();
                                nativePayListener.onPaySuccess(result, orderId);
                            } else if (result == 0) {
                                showMissingOrderDialog();
                            } else {
                                nativePayListener.onPayFailure(new GalnovioException(ErrorCodes.ORDER_CHECK_FAILED));
                                LocalConfigManager.getInstance().setPayMessage(null);
                            }
                        }

                        @Override
                        public void onFailure(GalnovioException e) {
                            e.printStackTrace();
                            showMissingOrderDialog();
                        }
                    });
                } else {
                    String message;
                    if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        message = "已取消支付";
                    } else {
                        message = baseResp.errStr != null ? baseResp.errStr : "支付失败";
                    }
                    nativePayListener.onPayFailure(new GalnovioException(message));
                    LocalConfigManager.getInstance().setPayMessage(null);
                }
            }
        } else {
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (awaitingWxResponse) {
                        awaitingWxResponse = false;
                        checkNativeOrder(orderId, new CheckNativeOrderListener() {
                            @Override
                            public void onSuccess(int result) {
                                logger.infoLog("pay success");
                                if (result == 1) {
                                    trackEvent(LogEvent.LogEventType.CompletePay);
                                    notifyVerifiedPay();
                                    nativePayListener.onPaySuccess(result, orderId);
                                } else if (result == 0) {
                                    showMissingOrderDialog();
                                } else {
                                    nativePayListener.onPayFailure(new GalnovioException(ErrorCodes.ORDER_CHECK_FAILED));
                                    LocalConfigManager.getInstance().setPayMessage(null);
                                }
                            }

                            @Override
                            public void onFailure(GalnovioException e) {
                                e.printStackTrace();
                                showMissingOrderDialog();
                            }
                        });
                    }
                }
            }, 3000);
        }
    }

    /**
     * Each call replaces the listener and restarts the timeout window. A new polling chain starts
     * only when none is running.
     */
    public void payComplete(OnPayListener listener) {
        payListener = listener;
        payStartTime = currentTimeSeconds();
        if (!checkingOrder) {
            checkingOrder = true;
            queryPendingOrder();
        }
    }

    /**
     * Creates an order for the URL-based flow. WeChat uses channel "13", and any other value,
     * including null, uses "12". Success needs the expected response code and a non-empty merchant
     * order number. That number is stored before the URL opens so payComplete can poll it later.
     */
    public void payNow(Integer productId, final PaymentChannel paymentChannel, OrderListener listener) {
        String payChannel = "13";
        if (paymentChannel == PaymentChannel.PAYMENT_CHANNEL_WECHAT)//微信
        {
            payChannel = "13";
        } else //支付宝
        {
            payChannel = "12";
        }

        PaymentManager.getInstance(context).purchase(productId, payChannel, new PaymentManager.PurchaseCallback() {
            @Override public void onSuccess(ResponseData data) {
                String url = data.getTransactionNumber();
                logger.infoLog("sign url: %s" + url);
                if (listener != null) {
                    if (data.getResponseCode().equals(PaymentManager.channelCode)) {
                        if (data.getMhtOrderNo() != null && data.getMhtOrderNo().length() > 0) {
                            LocalConfigManager.getInstance().setMhtOrderNo(data.getMhtOrderNo());
                            final Boolean canOpenMm = openUrl(url);
                            if (canOpenMm) {
                                listener.onOrderSuccess();
                            } else {
                                listener.onOrderFailure("未检测到微信，请先安装微信");
                            }
                        } else {
                            listener.onOrderFailure("下单失败");
                        }

                    } else {
                        listener.onOrderFailure("下单失败");
                    }
                }
            }

            @Override public void onFailure(Exception e) {
                listener.onOrderFailure("下单失败");
            }
        });

    }

    /**
     * Answers the parked real-name dialog. Permission replays nativePay, which runs the real-name
     * check again; otherwise the parked listener gets PAY_BLOCKED. The pending fields are left in
     * place after either outcome.
     */
    public void postNativePayNotification(boolean hasPermission) {
        if (hasPermission && pendingProductId != null && pendingListener != null) {
            nativePay(pendingProductId, pendingPayExtend, pendingListener);
        } else {
            // 失败处理
            awaitingWxResponse = false;
            if (pendingListener != null) {
                pendingListener.onPayFailure(new GalnovioException(ErrorCodes.PAY_BLOCKED));
            }
        }
    }

    /**
     * The event is sent before anything is cleared, so it can still read orderId and goodsId.
     * Steps containing "after" clear the pay message, or the gift message if the step also
     * contains "gift", e.g. "after_gift".
     */
    public void sendIapRewardEvent(String step) {
        Map extra = new HashMap();
        if (step != null) extra.put("send_step", step);
        trackEvent(LogEvent.LogEventType.SendIapReward, extra);
        if (step.contains("after")) {
            if (!step.contains("gift")) {
                LocalConfigManager.getInstance().setPayMessage(null);
            } else {
                giftMessage = null;
            }
        }
    }

    /**
     * Seconds, compared against whole-second elapsed time in scheduleOrderRetry.
     */
    public void setOrderTimeOut(Integer timeOutSeconds) {
        orderTimeout = timeOutSeconds;
    }

    /**
     * Sends the product-view event even when the product is not cached, with empty fields in that
     * case.
     */
    public void showIapProductEvent(Integer productId) {
        Map<String, Object> extraFields = new HashMap<String, Object>();
        try {
            if (productId != null && products != null) {
                for (int i = 0; i < products.size(); i++) {
                    if (productId.equals(products.get(i).getProductId())) {
                        extraFields.put("product_id", productId);
                        extraFields.put("amount", products.get(i).getAmount());
                        break;
                    }
                }
            }
            GalnovioEvents.sendInnerEvent(LogEvent.LogEventType.showProductView, extraFields);
        } catch (Exception e) {
            logger.errorLog("event exception: " + e);
        }
    }

    /**
     * payStatus is 1 on success. tradeNo is the server record id, or "1" for purchases completed
     * locally.
     */
    public interface NativePayListener {
        void onPaySuccess(int payStatus, String tradeNo);

        void onPayFailure(GalnovioException e);
    }

    public interface PaymentLoginListener {
        void loginSuccess();

        void loginFailure(GalnovioException e);
    }

    /**
     * Fetches a pending gift and accepts it only if signPayload over its item equals the server's
     * sign. An accepted gift is tracked as CompletePay with the gift flag, saved as giftMessage,
     * and reported with result 2. A sign mismatch, a non-zero code or an exception produces no
     * callback.
     */
    private class GivingGiftTask implements Runnable {

        private final CheckNativeOrderListener listener;

        GivingGiftTask(CheckNativeOrderListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ApiResponse response = client.fetchGift();
                if (response.getCode() == 0 && response.getData() != null) {
                    Map extra = new HashMap();
                    Map giftData = response.getData().getItems();
                    if (giftData.containsKey("id")) {
                        extra.put("goodsId", giftData.get("id"));
                    }
                    if (giftData.containsKey("item")) {
                        extra.put("item", giftData.get("item"));
                    }
                    // Fixed price 0 and orderId -1 mark the saved gift message as not coming from
                    // a paid order.
                    extra.put("price", 0);
                    extra.put("orderId", -1);
                    String responseSign = response.getData().getSign();
                    String signValue = signPayload((String) giftData.get("item"));
                    if (signValue.equals(responseSign)) {
                        extra.put("gift", true);
                        trackEvent(LogEvent.LogEventType.CompletePay, extra);
                        giftMessage = new Gson().toJson(extra, Map.class);
                        listener.onSuccess(2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one native WeChat purchase on the executor.
     */
    private class NativePayTask implements Runnable {

        private final Integer productId;
        private final String payExtend;

        /**
         * The outer productId and nativePayListener are set here on the caller's thread, when the
         * task is queued. onResp and trackEvent therefore follow the most recently queued request.
         */
        NativePayTask(Integer productId, String payExtend, NativePayListener nativePayListener) {
            this.productId = productId;
            PayTools.this.productId = productId;
            this.payExtend = payExtend;
            PayTools.this.nativePayListener = nativePayListener;
        }

        @Override
        public void run() {
            int goodsAmount = getProductAmount(productId);
            // In check mode a pending real-name dialog blocks the purchase outright instead of
            // parking it as nativePay does.
            if (GameSDK.checkMode() && VerifyName.getInstance().showPayDialog(goodsAmount)) {
                awaitingWxResponse = false;
                nativePayListener.onPayFailure(new GalnovioException(ErrorCodes.PAY_BLOCKED));
            } else if (GameSDK.isTestIap()) {
                postLocalPay(productId, nativePayListener);
            } else {
                try {
                    // Set before the order request so any onResp arriving after the WeChat
                    // hand-off finds it true. Every failure path below clears it again.
                    awaitingWxResponse = true;
                    ApiResponse response = client.requestWechatOrder(productId);
                    if (response.getCode() == 0) {
                        Log.i("GalnovioSDK", "run: " + response);
                        startWechatPay(response, productId, payExtend);
                    } else {
                        logger.infoLog("pay error: " + response);
                        awaitingWxResponse = false;
                        nativePayListener.onPayFailure(new GalnovioException(response));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.infoLog("pay exception: " + e);
                    awaitingWxResponse = false;
                    nativePayListener.onPayFailure(new GalnovioException(e));
                }
            }
        }
    }

    /**
     * Used by the payComplete polling. On success, message carries the order number and productId
     * the item id.
     */
    public interface OnPayListener {
        void onPaySuccess(OrderStatus status, String message, Integer productId);

        void onPayFailure(OrderStatus status, String message);
    }

    public enum OrderStatus {
        ORDER_STATUS_UNKNOWN,
        ORDER_STATUS_SUCCESS,
        ORDER_STATUS_FAILURE
    }

    /**
     * result 1 means paid, 0 unpaid, and other values are failures from the server. The gift check
     * reports 2.
     */
    public interface CheckNativeOrderListener {
        void onSuccess(int result);

        void onFailure(GalnovioException e);
    }

    public interface ProductListListener {
        void onSuccess(List<CommonResponseDataProduct> productList);

        void onFailure(GalnovioException e);
    }


    /**
     * Reports only whether payNow created the order and opened its URL, not whether payment
     * finished.
     */
    public interface OrderListener {
        void onOrderSuccess();

        void onOrderFailure(String message);

    }


    /**
     * Has a single constant, so payNow sends every other value, including null, to the other
     * channel.
     */
    public enum PaymentChannel {
        PAYMENT_CHANNEL_WECHAT,//微信

    }

    /**
     * Test-mode purchase dialog posted to the main looper. It cannot be cancelled, so the tester
     * must choose success, fail or missorder.
     */
    private static class TestPayDialogTask implements Runnable {
        final PayTools payTools;
        final Integer productId;
        final PayTools.NativePayListener listener;
        final int amount;
        TestPayDialogTask(PayTools payTools, Integer productId, PayTools.NativePayListener listener, int amount) {
            this.payTools = payTools;
            this.productId = productId;
            this.listener = listener;
            this.amount = amount;

        }
        @Override
        public void run() {
            PayTools.logger.infoLog("context: " + this.payTools.context);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.payTools.context);
            alertDialog.setTitle("test mode")
                    .setCancelable(false)
                    .setMessage("Please choose result of purchase")
                    .setPositiveButton("success", new SuccessClickListener(this))
                    .setNegativeButton("fail", new FailureClickListener(this))
                    .setNeutralButton("missorder", new MissOrderClickListener(this));

            AlertDialog alert = alertDialog.create();
            alert.show();
        }

    }

    /**
     * Simulates a payment whose result was lost: it stores a pay message with orderId "0" but
     * calls no listener. In test IAP mode, checkMissOrder later finds the message and completes
     * it.
     */
    private static class MissOrderClickListener implements DialogInterface.OnClickListener {

        final TestPayDialogTask parent;

        MissOrderClickListener(TestPayDialogTask parent) {
            this.parent = parent;

        }


        @Override
        public void onClick(DialogInterface dialog, int which) {

            String purchase;
            Map<String, Object> message = new HashMap<>();
            message.put("goodsId", "" + parent.productId);
            // also generate a fake payMessage
            message.put("orderId", "0");
            // Besides returning the item, this call also overwrites the outer price field.
            purchase = this.parent.payTools.getProductItem(this.parent.productId);
            if (purchase != null) {
                message.put("item", purchase);
            }
            if (this.parent.amount != 0) {
                message.put("amount", this.parent.amount);
            }
            purchase = new Gson().toJson(message, Map.class);
            PayTools.logger.infoLog(purchase);

            LocalConfigManager.getInstance().setPayMessage(purchase);
            return;
        }
    }

    /**
     * Reports failure with message "-1" and leaves any stored pay message untouched.
     */
    private static class FailureClickListener implements DialogInterface.OnClickListener {

        final TestPayDialogTask parent;

        FailureClickListener(TestPayDialogTask parent) {
            this.parent = parent;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            parent.listener.onPayFailure(new GalnovioException("-1"));
        }

    }

    /**
     * Takes the same local completion path as check mode, so no server check or CompletePay event
     * is involved.
     */
    private static class SuccessClickListener implements DialogInterface.OnClickListener {

        final TestPayDialogTask parent;

        SuccessClickListener(TestPayDialogTask parent) {
            this.parent = parent;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            parent.payTools.completeNativePayLocally(parent.productId, parent.listener);
        }

    }
}
