/*
 * Runs payment calls off the main thread and delivers their results on the main thread. Each
 * public request method queues a task on a single-worker executor, so requests run one at a time
 * in the order they were submitted. Each task calls PayApi synchronously, then posts one of three
 * outcomes to the main-looper handler: success when the code is 0, an error wrapping the
 * ApiResponse in a GalnovioException, or a failure carrying a thrown exception. getInstance lazily
 * creates a shared instance, but the constructor is public, so separate instances with their own
 * executors can exist.
 */
package com.milefen.gaming.toolbox.payment;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.ResponseData;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * For background payment related service calls.
 */
public class PaymentManager {
    public static String channelCode = "A001";

    private static final Logger logger = new Logger(PaymentManager.class.getSimpleName());


    /**
     * The queue is unbounded, so submissions are never rejected for capacity and simply wait for
     * the single worker.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Core and maximum size are both 1. The 1-second keep-alive does not stop the core thread,
     * because allowCoreThreadTimeOut is not set.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            1, TimeUnit.SECONDS, taskQueue);

    private final Handler mainHandler;
    private final PayApi payApi;
    private static PaymentManager instance;

    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized PaymentManager getInstance(Context context) {
        if (instance == null)
            instance = new PaymentManager(context);
        return instance;
    }

    public PaymentManager(Context context) {
        // Binding the handler to the main looper makes every callback run on the UI thread.
        mainHandler = new Handler(context.getMainLooper());
        payApi = new PayApi(context);
    }

    public void queryItemList(ItemListCallback callback) {
        executor.execute(new ItemListTask(callback));
    }

    public void purchase(Integer productId, String payChannel, PurchaseCallback callback) {
        executor.execute(new PurchaseTask(productId, payChannel, callback));
    }
    public void checkOrder(String orderNo, OrderCallback callback) {
        executor.execute(new OrderCheckTask(orderNo, callback));
    }


    public interface ItemListCallback {
        void onSuccess(List<CommonResponseDataProduct> products);
        void onFailure(Exception e);
    }

    public interface OrderCallback {
        void onSuccess(ResponseData data);
        void onFailure(Exception e);
    }
    public interface PurchaseCallback {
        void onSuccess(ResponseData results);
        void onFailure(Exception e);
    }

    public class ItemListTask implements Runnable {
        public ItemListCallback callback;

        public ItemListTask(ItemListCallback callback) {
            this.callback = callback;
        }

        private void notifySuccess(ApiResponse<CommonResponseDataProduct> response) {
            // Success hands the caller only the entries list from the response data.
            callback.onSuccess(response.getData().getEntries());
        }

        private void notifyFailure(Exception e) {
            callback.onFailure(e);
        }

        private void notifyError(ApiResponse<CommonResponseDataProduct> response) {
            callback.onFailure(new GalnovioException(response));
        }

        @Override
        public void run() {
            try {
                // This blocks the worker thread on the network call, which is why it runs inside
                // the executor.
                ApiResponse<CommonResponseDataProduct> apiResponse = payApi.fetchItemList();
                // Only code 0 counts as success. Any other code, including -100 for a non-200 HTTP
                // status, is reported through notifyError.
                if (apiResponse.getCode() == 0)
                    mainHandler.post(() -> notifySuccess(apiResponse));
                else
                    mainHandler.post(() -> notifyError(apiResponse));
            } catch (Exception e) {
                // Exceptions such as a GalnovioException for a missing user id or an IOException
                // from a timeout reach onFailure.
                mainHandler.post(()->notifyFailure(e));
            }
        }
    }

    public class OrderCheckTask implements Runnable {
        private String orderNo;
        private OrderCallback callback;

        public OrderCheckTask(String orderNo, OrderCallback callback) {
            this.callback = callback;
            this.orderNo = orderNo;
        }

        private void notifySuccess(ApiResponse<ResponseData> response) {
            callback.onSuccess(response.getData());
        }

        private void notifyFailure(Exception e) {
            callback.onFailure(e);
        }

        private void notifyError(ApiResponse<ResponseData> response) {
            callback.onFailure(new GalnovioException(response));
        }

        @Override
        public void run() {
            try {
                // Uses the general order-check endpoint; the WeChat-specific check is not called
                // here.
                ApiResponse<ResponseData> apiResponse = payApi.checkOrder(this.orderNo);
                if (apiResponse.getCode() == 0)
                    mainHandler.post(() -> notifySuccess(apiResponse));
                else
                    mainHandler.post(() -> notifyError(apiResponse));
            } catch (Exception e) {
                mainHandler.post(() -> notifyFailure(e));
            }
        }
    }

    public class PurchaseTask implements Runnable {
        public PurchaseCallback callback;
        private Integer productId;
        private String payChannel;

        public PurchaseTask(Integer productId, String payChannel, PurchaseCallback callback) {
            this.callback = callback;
            this.productId = productId;
            this.payChannel = payChannel;
        }

        private void notifySuccess(ApiResponse<ResponseData> response) {
            callback.onSuccess(response.getData());
        }

        private void notifyFailure(Exception e) {
            callback.onFailure(e);
        }

        private void notifyError(ApiResponse<ResponseData> response) {
            callback.onFailure(new GalnovioException(response));
        }

        @Override
        public void run() {
            try {
                // requestOrder performs no user-id check, so only network errors reach the catch
                // block here.
                ApiResponse<ResponseData> apiResponse = payApi.requestOrder(this.productId, this.payChannel);
                if (apiResponse.getCode() == 0)
                    mainHandler.post(() -> notifySuccess(apiResponse));
                else
                    mainHandler.post(() -> notifyError(apiResponse));
            } catch (Exception e) {
                mainHandler.post(()->notifyFailure(e));
            }
        }
    }
}
