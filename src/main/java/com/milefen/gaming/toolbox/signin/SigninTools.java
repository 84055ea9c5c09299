/*
 * Singleton front end for sign-in: it reads sign-in state from LocalConfigManager, runs sign-in
 * requests through SigninApi on a single background thread and posts results to the main looper. A
 * successful sign-in updates local config, records a pending multiple id, logs analytics events
 * and returns the reward id and amount. multiple then uses that id to ask RedEnvelopeTools for a
 * multiplied reward. The pending id lives on the instance, so multiple only proceeds after a
 * sign-in response on this instance has carried one.
 */
package com.milefen.gaming.toolbox.signin;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.analytics.LogEvent;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.toolbox.ErrorCodes;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SigninTools {
    private final Context context;
    private static SigninTools instance;
    private final SigninApi signinApi;
    private final Handler mainHandler;
    private static Logger logger = new Logger(SigninTools.class.getSimpleName());
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * A single thread with an unbounded queue runs sign-in tasks one at a time, in submission
     * order.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 1, TimeUnit.SECONDS, taskQueue);
    /**
     * -1 means no multiple reward has been offered yet; the value is set from a successful sign-in
     * response.
     */
    private int pendingMultipleId = -1;

    private SigninTools(Context context) {
        this.context = context;
        signinApi = new SigninApi(context);
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * The first caller's context is kept for the life of the singleton; later contexts are
     * ignored.
     */
    public static synchronized SigninTools getInstance(Context context) {
        if (SigninTools.instance == null) {
            SigninTools.instance = new SigninTools(context);
        }
        return SigninTools.instance;
    }

    public boolean allowMultiple() {
        int multiple = LocalConfigManager.getInstance().getSigninConfig().getMultiple();
        // A multiplier of 1 or less means no multiple is offered; for example, 2 allows it.
        return multiple > 1;
    }

    public boolean allowSign() {
        return LocalConfigManager.getInstance().getSigninConfig().allowSign();
    }

    public void completeSignin(final SigninListener listener) {
        completeSignin(null, listener);
    }

    public void completeSignin(final String key, final SigninListener listener) {
        // The task is queued and this method returns at once; the listener is called later on the
        // main looper.
        executor.execute(new SigninTask(key, listener));
    }

    public int getSigninDays() {
        return LocalConfigManager.getInstance().getSigninConfig().getCount();
    }

    public List<Integer> getSigninList() {
        return LocalConfigManager.getInstance().getSigninConfig().getConfigList();
    }

    public void multiple(final SigninMultipleListener listener) {
        // Without a pending id from an earlier sign-in, this fails at once with
        // MULTIPLE_NOT_AVAILABLE.
        if(pendingMultipleId == -1){
            listener.onFailure(new GalnovioException(ErrorCodes.MULTIPLE_NOT_AVAILABLE));
            return;
        }
        RedEnvelopeTools.create(context, "inner")
                .multipleRedEnvelope(Long.valueOf(pendingMultipleId), new RedEnvelopeTools.MultipleRedEnvelopeListener() {

                    @Override
                    public void onFailure(final GalnovioException error) {
                        listener.onFailure(error);
                    }

                    @Override
                    public void onSuccess(Integer id,Integer multipleAmount,Map<String, Integer> items) {
                        // The multiplied amount replaces the stored pending count.
                        LocalConfigManager.getInstance().setPendingCount(multipleAmount);
                        listener.onMultipleSuccess(id,multipleAmount);
                    }
                });

    }

    public interface SigninMultipleListener {
        void onMultipleSuccess(int multipleId, int multipleAmount);

        void onFailure(GalnovioException error);

    }

    private class SigninTask implements Runnable {
        private final SigninListener listener;
        private final String key;

        SigninTask(String key, SigninListener listener) {
            this.listener = listener;
            this.key = key;
        }

        private void notifySuccess(final int multipleId, final int amount) {
            listener.onSigninSuccess(multipleId, amount);
        }

        private void notifyError(final SigninResponse response) {
            listener.onFailure(new GalnovioException(response.getData().getError()));
        }

        private void notifyException(final Exception e) {
            listener.onFailure(new GalnovioException(e));
        }

        private void notifyFailure(final SigninResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

        @Override
        public void run() {
            try {
                // The count is read before the request, so a zero count, before any reward is
                // stored, triggers the first-bonus event below.
                int pendingCount = LocalConfigManager.getInstance().getPendingCount();
                final SigninResponse response = signinApi.sign(key);
                // With a null listener the request is still sent, but none of the local updates or
                // events below run.
                if (listener != null) {
                    if (response.getCode() == 0) {
                        // A code of 0 with an error in data is reported through notifyError; a
                        // non-zero code goes through notifyFailure with the whole response.
                        if (response.getData().getError() == null) {
                            final int currentMultipleId = response.getData().getId();
                            final int currentMultipleMoneyAmount = response.getData().getAmount();
                            // A null multiple id leaves any earlier pending id in place.
                            if(response.getData().getMultipleId()!=null){
                                pendingMultipleId=response.getData().getMultipleId();
                            }
                            if (currentMultipleMoneyAmount > 0) {
                                LocalConfigManager.getInstance().setPendingCount(currentMultipleMoneyAmount);
                            }
                            if (pendingCount == 0) {
                                GalnovioEvents.onFirstBonusOpen();
                            }
                            // Marks sign-in as used and bumps the local count, which the event tag
                            // then reports; for example, a count of 3 becomes 4 and key 4 is sent.
                            LocalConfigManager.getInstance().getSigninConfig().setAllowSign(false);
                            LocalConfigManager.getInstance().getSigninConfig().updateCount();
                            Map<String, Object> tags = new HashMap<>();
                            tags.put("key", LocalConfigManager.getInstance().getSigninConfig().getCount());
                            if (key != null) {
                                tags.put("sign_key", key);
                            }
                            GalnovioEvents.sendInnerEvent(LogEvent.LogEventType.SigninComplete, tags);
                            mainHandler.post(() -> notifySuccess(currentMultipleId, currentMultipleMoneyAmount));
                        } else {
                            mainHandler.post(() -> notifyError(response));
                        }
                    } else {
                        mainHandler.post(() -> notifyFailure(response));
                    }
                }
            } catch (final Exception e) {
                if (listener != null) {
                    mainHandler.post(() -> notifyException(e));
                }
                e.printStackTrace();
            }
        }
    }

    public interface SigninListener {
        void onSigninSuccess(int multipleId, int multipleMoneyAmount);

        void onFailure(GalnovioException error);

    }

}
