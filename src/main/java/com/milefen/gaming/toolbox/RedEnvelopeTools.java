/*
 * Sends red-envelope multiply requests for one placement key. create returns the instance cached
 * for that key in LocalConfigManager's map, or builds and caches a new one. Each request runs on
 * the instance's single worker thread, so requests for one key go out one at a time in call order.
 * Results and caught exceptions are posted to the listener on the main thread, with the envelope
 * id, amount and numeric item counts passed to onSuccess.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 红包工具类，每个红包位置(key)一个实例。
 */
public class RedEnvelopeTools {

    private static Logger logger = new Logger(RedEnvelopeTools.class.getSimpleName());
    private final String key;
    private final ApiClient api;
    private final Handler mainHandler;
    private final BlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue<>();
    /**
     * One core thread and an unbounded queue, so tasks are never rejected and run strictly in
     * order. The 1-second keep-alive does not apply to core threads unless core timeout is
     * enabled, so the worker thread stays alive.
     */
    private ThreadPoolExecutor mExecutorSingle = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, poolQueue);

    private RedEnvelopeTools(Context context, String key) {
        this.key = key;
        this.api = new ApiClient(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized on the class because the shared map is read and written here. A later call for
     * the same key with a different context still gets the first instance and its ApiClient.
     */
    public static synchronized RedEnvelopeTools create(Context context, String key) {
        Map<String, RedEnvelopeTools> tools = LocalConfigManager.getInstance().redEnvelopeTools;
        RedEnvelopeTools redEnvelopeTools = tools.get(key);
        if (redEnvelopeTools == null) {
            redEnvelopeTools = new RedEnvelopeTools(context, key);
            tools.put(key, redEnvelopeTools);
        }
        return redEnvelopeTools;
    }

    public void multipleRedEnvelope(final Long id, final MultipleRedEnvelopeListener listener) {
        mExecutorSingle.execute(() -> {
            try {
                ApiResponse<Void> response = api.multipleRedEnvelope(id, key);
                if (response.getCode() == 0 && response.getData() != null) {
                    ResponseData<Void> data = response.getData();
                    // Falls back to the requested id when the response has none, so a request for
                    // 12 with no id in the reply gives 12. A null requested id would throw here,
                    // and the catch below turns that into onFailure.
                    final Integer multipleId = data.getRedEnvelopeId() != null
                            ? data.getRedEnvelopeId().intValue() : id.intValue();
                    final Integer multipleAmount = data.getAmount();
                    final Map<String, Integer> items = new HashMap<>();
                    // Keeps only numeric values, truncated to int and keyed by the key's string
                    // form, so {"coin":5.0,"tag":"x"} gives {coin=5}. A null items map throws, and
                    // that ends in onFailure.
                    for (Object entry : data.getItems().entrySet()) {
                        Map.Entry item = (Map.Entry) entry;
                        if (item.getValue() instanceof Number) {
                            items.put(String.valueOf(item.getKey()), ((Number) item.getValue()).intValue());
                        }
                    }
                    // The values are computed on the worker thread; only the listener call runs on
                    // the main thread.
                    mainHandler.post(() -> listener.onSuccess(multipleId, multipleAmount, items));
                } else if (response.getCode() == ErrorCodes.MULTIPLE_NOT_AVAILABLE) {
                    mainHandler.post(() -> listener.onFailure(new GalnovioException(ErrorCodes.MULTIPLE_NOT_AVAILABLE)));
                } else {
                    mainHandler.post(() -> listener.onFailure(new GalnovioException(response)));
                }
            } catch (Exception e) {
                logger.errorLog("multiple red envelope exception. ", e);
                mainHandler.post(() -> listener.onFailure(new GalnovioException(e)));
            }
        });
    }

    public interface MultipleRedEnvelopeListener {
        void onSuccess(Integer id, Integer multipleAmount, Map<String, Integer> items);

        void onFailure(GalnovioException e);
    }
}
