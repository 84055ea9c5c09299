/*
 * Process-wide singleton that logs the user into the turntable feature and remembers whether the
 * feature is available. login queues a LoginTask on a one-thread executor, so logins run one at a
 * time, in order, off the caller's thread. The task calls ApiClient.login, updates the shared
 * isLoggedIn, isTurntableEnable and commonConfig fields, and posts the result to the listener on
 * the main looper. isEnabled reads those fields.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 游戏大转盘工具类
 */

public class TurntableTools {

    private final Handler mainHandler;

    private final ApiClient api;
    private static TurntableTools sInstance = null;
    private boolean isLoggedIn;
    private boolean isTurntableEnable; //是否开启
    private static Logger logger = new Logger(TurntableTools.class.getSimpleName());
    private final BlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue();
    /**
     * One core and one maximum thread with a 1-second keep-alive. Core threads do not time out by
     * default, so the worker stays alive once started, and the unbounded queue holds the logins
     * waiting behind it.
     */
    private ThreadPoolExecutor mExecutorSingle = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, poolQueue);

    private CommonConfig commonConfig = new CommonConfig(new HashMap<>());

    private TurntableTools(Context context) {
        // Callbacks are posted to this handler, so listeners always run on the main thread.
        this.mainHandler = new Handler(context.getMainLooper());
        this.api = new ApiClient(context);
        // The feature starts disabled until a login reply succeeds.
        resetState();
    }

    private void resetState() {
        this.isLoggedIn = false;
        this.isTurntableEnable = false;
        this.commonConfig = new CommonConfig(new HashMap<>());
    }


    /**
     * Synchronized, so racing first calls create only one instance. Later calls ignore their
     * context and return that first instance.
     */
    public synchronized static TurntableTools getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TurntableTools(context);
        }
        return sInstance;
    }

    public boolean isEnabled() {
        // True only after a login reply with code 0. A -200 reply or any other code resets it,
        // while an exception during login leaves the previous state unchanged.
        return isLoggedIn && isTurntableEnable;
    }

    public void login(LoginListener listener) {
        mExecutorSingle.execute(new LoginTask(listener));
    }

    public interface LoginListener {
        /**
         * enable carries isLoggedIn as it stands when the callback runs. The dates are empty
         * strings when the reply had no data.
         */
        void onSuccess(boolean enable,String startTime,String endTime,CommonConfig commonConfig);

        void onFailure(Exception e);
    }

    private class LoginTask implements Runnable {

        private final LoginListener listener;

        LoginTask(LoginListener listener) {
            this.listener = listener;
        }

        private void dispatchResult(ApiResponse<Void> response) {
            String startTime = "";
            String endTime = "";
            // On the -200 path the reply may have no data, and then both dates stay "".
            if(response.getData()!=null){
                startTime = response.getData().getStartDate();
                endTime = response.getData().getEndDate();
            }

           String finalStartTime = startTime;
           String finalEndTime = endTime;
           // Final copies let the lambda capture the dates. isLoggedIn and commonConfig are read
           // when the posted callback runs, not when it is posted.
           mainHandler.post(() -> LoginTask.this.dispatchSuccess(finalStartTime, finalEndTime));
        }

        private void dispatchFailure(Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LoginTask.this.listener.onFailure(e);
                }
            });
        }

        /**
         * 登录调用成功后，将回调
         */
        private void dispatchSuccess(String startDate, String endDate){
            this.listener.onSuccess(isLoggedIn,startDate,endDate,commonConfig);
        }

        @Override
        public void run() {
            try {
                ApiResponse<Void> response = api.login();
                // -200 is handled as a non-error result: state is reset and the listener gets
                // onSuccess with enable false.
                if (response.getCode() == -200) {
                    resetState();
                } else if (response.getCode() == 0) {
                    isLoggedIn = true;
                    isTurntableEnable = true;
                    // getData() is dereferenced here without a check, so a code-0 reply without
                    // "data" throws. The catch block then reports it through onFailure.
                    commonConfig = response.getData().getCommonConfig();
                } else {
                    resetState();
                    // Any other code resets state and reports a failure whose message reads
                    // status(code): msg. The return skips the success dispatch.
                    dispatchFailure(new GalnovioException(response));
                    return;
                }
                dispatchResult(response);
            } catch (Exception e) {
                // Exceptions from the call or from parsing reach the listener on the main thread
                // and are logged. The feature state is left as it was.
                dispatchFailure(e);
                logger.errorLog("login exception. ", e);
            }

        }
    }


}
