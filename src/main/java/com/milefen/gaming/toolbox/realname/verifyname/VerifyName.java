/*
 * Drives real-name verification and the anti-addiction rules for minors. timerObserver starts a
 * self-rescheduling observe task on mainHandler that counts elapsed play time, asks for
 * verification and checks today's allowance; inBackground and inForeground stop and restart that
 * task and its time base. Paying goes through showPayDialog, which either lets the pay through or
 * holds it in payHeld until a dialog decides. Each path that settles a held pay clears the flag
 * and posts one result through PayTools. The fields carry no locking; the posted tasks and
 * AlertDialog buttons all run on the main looper.
 */
package com.milefen.gaming.toolbox.realname.verifyname;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.analytics.LogEvent;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.toolbox.payment.PayTools;
import com.milefen.gaming.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Real-name verification and anti-addiction rules: the verification dialog, the daily
 * play time of minors and the pay limits of minors.
 */
public class VerifyName {
    private static final Logger logger = new Logger("VerifyName");
    // a minor may play 90 minutes a day (today's used time is kept in milliseconds)
    private static final long PLAY_TIME_LIMIT = 90 * 60 * 1000L;
    /**
     * One minute between observations, shortened near the end of a minor's allowance.
     */
    private static final long OBSERVE_INTERVAL = 60 * 1000L;
    private static final int ADULT_AGE = 18;
    // pay limits in fen
    private static final int UNDER_16_SINGLE_LIMIT = 5000;
    private static final int UNDER_16_MONTH_LIMIT = 20000;
    private static final int UNDER_18_SINGLE_LIMIT = 10000;
    private static final int UNDER_18_MONTH_LIMIT = 40000;

    private static VerifyName instance;

    /**
     * Never set in this class; while true, showVerifyDialog reports a dialog as shown and opens no
     * other.
     */
    public boolean showDialog = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    /**
     * Set by timerObserver and cleared only by the exit button; inForeground restarts the task
     * only while it is set.
     */
    private boolean observing = false;
    private boolean inBackground = false;
    /**
     * elapsedRealtime of the last count; 0 means no counting is under way.
     */
    private long lastCountTime = 0;
    /**
     * Stops observe from asking again after a cancel; setVerified clears it.
     */
    private boolean verifyCanceled = false;
    /**
     * A pay is waiting for its result. Clearing this before posting keeps it to one notification
     * per held pay.
     */
    private boolean payHeld = false;
    /**
     * Keeps the play-time dialog from stacking; only its exit button resets it.
     */
    private boolean limitDialogShown = false;

    private final Runnable observeTask = new Runnable() {
        @Override
        public void run() {
            observe();
        }
    };

    private final VerifyNameDialog.DialogListener dialogListener = new VerifyNameDialog.DialogListener() {
        @Override
        public void onCancel() {
            // When verification is not forced, a cancel stops further prompts, and a held pay
            // fails.
            if (!GameSDK.forceVerify()) {
                verifyCanceled = true;
            }
            if (payHeld) {
                payHeld = false;
                PayTools.getInstance(getContext()).postNativePayNotification(false);
            }
        }

        @Override
        public void onCertain() {
        }

        // Only settles a held pay as successful.
        @Override
        public void onVerifySuccess() {
            if (payHeld) {
                payHeld = false;
                PayTools.getInstance(getContext()).postNativePayNotification(true);
            }
        }
    };

    private VerifyName() {
    }

    public static synchronized VerifyName getInstance() {
        if (instance == null) {
            instance = new VerifyName();
        }
        return instance;
    }

    public static void sendVerifyEvent(String step) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("step", step);
        GalnovioEvents.sendInnerEvent(LogEvent.LogEventType.ShowVerifyDialog, extra);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts (or repeats) the observation on the activity: asks for verification when it
     * is open and missing, and counts a minor's play time against today's allowance.
     */
    public void timerObserver(Activity activity) {
        if (activity != null) {
            this.activity = activity;
        }
        // An existing time base is kept, so repeated calls don't drop the time since the last
        // count; none starts while in the background.
        if (!inBackground && lastCountTime == 0) {
            lastCountTime = SystemClock.elapsedRealtime();
        }
        observing = true;
        observe();
    }

    public void inForeground() {
        inBackground = false;
        if (observing) {
            // The time base restarts at now, so time spent in the background is never counted.
            lastCountTime = SystemClock.elapsedRealtime();
            scheduleObserve();
        }
    }

    public void inBackground() {
        // Counting comes first because countPlayTime does nothing once inBackground is set.
        countPlayTime();
        inBackground = true;
        lastCountTime = 0;
        mainHandler.removeCallbacks(observeTask);
    }

    public void setVerified() {
        logger.infoLog("verified, age: " + getAge());
        verifyCanceled = false;
        sendVerifyEvent("verified");
        // Time before verification was never stored, since isIndulgeLimited needs a birth date. So
        // the base restarts now, and observe runs at once to apply the minor rules.
        if (observing && !inBackground) {
            lastCountTime = SystemClock.elapsedRealtime();
            mainHandler.post(observeTask);
        }
    }

    /**
     * @param amount the pay in fen
     * @return true when the pay is held: the player must verify first, or a minor's limit refuses it
     */
    public boolean showPayDialog(int amount) {
        // Checks run in order: with the switch off the pay goes through, without verification it
        // is held, and then the age rules may refuse it.
        if (!GameSDK.openPayIndulge()) {
            return false;
        }
        if (!isVerified()) {
            logger.infoLog("pay held until verified: " + amount);
            payHeld = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If no dialog can be shown, the held pay fails at once instead of waiting.
                    if (!showVerifyDialog() && payHeld) {
                        payHeld = false;
                        PayTools.getInstance(getContext()).postNativePayNotification(false);
                    }
                }
            });
            return true;
        }
        String reason = getPayRefusal(amount);
        if (reason == null) {
            return false;
        }
        logger.infoLog("pay refused: " + amount + ", " + reason);
        payHeld = true;
        showRefusalDialog(reason);
        return true;
    }

    public void paysuccess(int amount) {
        // Adds the paid fen to the month's running total that getPayRefusal checks.
        LocalConfigManager.getInstance().saveMonthPrice(LocalConfigManager.getInstance().getMonthPrice() + amount);
    }

    /**
     * @return whole years from the stored birth date to today, 0 when there is none
     */
    public int getAge() {
        String birthDate = LocalConfigManager.getInstance().getBirthDate();
        // Only the first 8 characters are read, as yyyyMMdd, and a strict parse rejects a date
        // such as month 13.
        if (birthDate == null || birthDate.length() < 8) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setLenient(false);
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(birthDate.substring(0, 8)));
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // The year difference drops by one until this year's birthday: born on day 15 and
            // checked on day 14 of the same month counts a year less.
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            // A birth date in the future gives 0 rather than a negative age.
            return Math.max(age, 0);
        } catch (ParseException e) {
            logger.errorLog("birth date: " + birthDate, e);
            return 0;
        }
    }

    private boolean isVerified() {
        String birthDate = LocalConfigManager.getInstance().getBirthDate();
        // Any non-empty birth date counts as verified.
        return birthDate != null && !birthDate.isEmpty();
    }

    private boolean isIndulgeLimited() {
        // Play-time rules apply only with the switch on, a birth date stored and an age under 18.
        return GameSDK.isOpenIndulge() && isVerified() && getAge() < ADULT_AGE;
    }

    private String getPayRefusal(int amount) {
        int age = getAge();
        if (age >= ADULT_AGE) {
            return null;
        }
        // Under 8, any amount is refused, 0 included.
        if (age < 8) {
            return "根据国家相关规定，未满8周岁的用户不能使用付费服务";
        }
        int monthPrice = LocalConfigManager.getInstance().getMonthPrice();
        if (age < 16) {
            if (amount > UNDER_16_SINGLE_LIMIT) {
                return "根据国家相关规定，8周岁以上未满16周岁的用户单次充值不能超过50元";
            }
            // The month check includes the new pay. At age 15 with 18000 already paid, 3000 more
            // makes 21000, which is above 20000 and refused; 6000 would fail the single limit
            // first.
            if (monthPrice + amount > UNDER_16_MONTH_LIMIT) {
                return "根据国家相关规定，8周岁以上未满16周岁的用户每月充值累计不能超过200元";
            }
        } else {
            if (amount > UNDER_18_SINGLE_LIMIT) {
                return "根据国家相关规定，16周岁以上未满18周岁的用户单次充值不能超过100元";
            }
            if (monthPrice + amount > UNDER_18_MONTH_LIMIT) {
                return "根据国家相关规定，16周岁以上未满18周岁的用户每月充值累计不能超过400元";
            }
        }
        return null;
    }

    private void observe() {
        // Removing the queued run first keeps direct calls from doubling the chain.
        mainHandler.removeCallbacks(observeTask);
        if (inBackground) {
            return;
        }
        countPlayTime();
        if (GameSDK.isOpenVerify() && !isVerified() && !verifyCanceled) {
            showVerifyDialog();
        }
        checkPlayTime();
        scheduleObserve();
    }

    private void scheduleObserve() {
        mainHandler.removeCallbacks(observeTask);
        long delay = OBSERVE_INTERVAL;
        // With 89.5 minutes used, the next run comes after 30 s, right when the allowance ends;
        // once it is used up, the delay stays at 60 s.
        if (isIndulgeLimited()) {
            long left = PLAY_TIME_LIMIT - LocalConfigManager.getInstance().getTodayUsedTime();
            if (left > 0 && left < delay) {
                delay = left;
            }
        }
        mainHandler.postDelayed(observeTask, delay);
    }

    private void countPlayTime() {
        if (inBackground || lastCountTime == 0) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastCountTime;
        // The base moves even when nothing is added, so time played by adults or unverified
        // players is dropped, not saved for later.
        lastCountTime = now;
        if (elapsed > 0 && isIndulgeLimited()) {
            long usedTime = LocalConfigManager.getInstance().getTodayUsedTime() + elapsed;
            LocalConfigManager.getInstance().setTodayUsedTime(usedTime);
            logger.debugLog("today used time: %d s", usedTime / 1000);
        }
    }

    private void checkPlayTime() {
        // Only shown to limited minors who reached 90 minutes, and only once until its button is
        // pressed.
        if (limitDialogShown || !isIndulgeLimited()) {
            return;
        }
        if (LocalConfigManager.getInstance().getTodayUsedTime() < PLAY_TIME_LIMIT) {
            return;
        }
        final Activity current = activity;
        // Without a usable activity nothing is shown, and the next observe tries again.
        if (current == null || current.isFinishing()) {
            return;
        }
        logger.infoLog("play time limit reached");
        limitDialogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(current);
        builder.setTitle("防沉迷提示").setCancelable(false)
                .setMessage("根据国家相关规定，未成年人每日游戏时间不能超过90分钟，您今日的游戏时间已用完，请注意休息")
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving stops observation altogether, so inForeground won't restart it,
                        // and then closes the activity.
                        limitDialogShown = false;
                        observing = false;
                        lastCountTime = 0;
                        mainHandler.removeCallbacks(observeTask);
                        current.finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows the verification dialog on the activity (main thread).
     *
     * @return true when the dialog is (already) shown
     */
    private boolean showVerifyDialog() {
        if (showDialog) {
            return true;
        }
        // Without a live activity the caller must settle any held pay itself.
        if (activity == null || activity.isFinishing()) {
            logger.warnLog("no activity for the verify dialog");
            return false;
        }
        // The dialog gets dialogListener, which settles a held pay on cancel or success.
        new VerifyNameDialog(activity, dialogListener);
        sendVerifyEvent("shown");
        return true;
    }

    private void showRefusalDialog(final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                // There is no activity to show the refusal on, so the held pay fails at once.
                if (activity == null || activity.isFinishing()) {
                    payHeld = false;
                    PayTools.getInstance(context).postNativePayNotification(false);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示").setCancelable(false)
                        .setMessage(reason)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (payHeld) {
                                    payHeld = false;
                                    PayTools.getInstance(context).postNativePayNotification(false);
                                }
                            }
                        });
                builder.create().show();
            }
        });
    }

    private Context getContext() {
        // Falls back to the main context when no activity is set.
        return activity != null ? activity : GameSDK.getMainContext();
    }
}
