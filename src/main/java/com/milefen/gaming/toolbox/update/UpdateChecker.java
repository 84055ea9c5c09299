/*
 * Runs the server version lookup off the main thread and hands the result back on the main looper.
 * checkUpdate stores the callback and queues a FetchTask on a one-thread executor. Each task reads
 * the callback field only when it runs, so the most recently stored callback receives every
 * pending result.
 */
package com.milefen.gaming.toolbox.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdateChecker {
    private static UpdateChecker instance;

    private Context context;
    private UpdateCallback callback;

    private ThreadPoolExecutor executor;
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    private UpdateChecker(Context ctx) {
        this.context = ctx;
        // One core thread with an unbounded queue, so checks run strictly one after another. The
        // keep-alive never applies, because no threads exist beyond the core one.
        this.executor = new ThreadPoolExecutor(1, 1, 1,
                TimeUnit.SECONDS, queue);
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public static UpdateChecker getInstance(Context ctx) {
        if (instance == null) {
            instance = new UpdateChecker(ctx);
        }

        return instance;
    }

    public void checkUpdate(UpdateCallback callback) {
        this.callback = callback;
        this.executor.execute(new FetchTask());
    }


    public interface UpdateCallback {
        void shouldUpdate(VersionInfo versionInfo);
    }

    private class FetchTask implements Runnable {
        @Override
        public void run() {
            try {
                VersionApi versionApi = new VersionApi(context);
                final VersionInfo response = versionApi.fetchVersionInfo();

                // 主线程
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // response is null when the server did not answer 200 with a data object.
                        // An exception in the fetch skips the callback entirely and is only
                        // logged.
                        callback.shouldUpdate(response);
                    }
                });

            } catch (Exception e) {
                Log.e("GalnovioSDK", "getUpdateInfo: ", e);
            }
        }
    }
}
