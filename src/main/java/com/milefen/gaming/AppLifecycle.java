/*
 * Turns app lifecycle callbacks into AppLifecycleEvent reports on the shared Analytics queue. init
 * must run before getInstance or sendActivation, which otherwise throw IllegalStateException.
 * Every callback goes through addEvent, which catches its own failures, so callers never see an
 * exception from here. Activation is gated by a flag stored in LocalConfigManager, so its event is
 * queued only while that flag is false.
 */
package com.milefen.gaming;

import android.content.Context;

import com.milefen.gaming.analytics.AppLifecycleEvent;
import com.milefen.gaming.storage.Analytics;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.utils.Logger;

/**
 * Queues the app lifecycle events: launch, foreground/background, active/inactive,
 * terminate, and the one-time activation.
 */
public class AppLifecycle {
    private static Logger logger = new Logger(AppLifecycle.class.getSimpleName());
    private static AppLifecycle instance;

    private Context context;
    private Analytics analytics;
    /**
     * Set when init builds the instance; only the Launch event carries it.
     */
    private long launchTime;

    private AppLifecycle(Context context, Analytics analytics) {
        this.context = context;
        this.analytics = analytics;
        this.launchTime = System.currentTimeMillis();
    }

    public static void init(Context context, Analytics analytics) {
        // Each call replaces the earlier instance, so a second init swaps in the new context and
        // analytics and resets the launch time.
        instance = new AppLifecycle(context, analytics);
    }

    public static AppLifecycle getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppLifecycle has not been initialized, please call init() first.");
        }
        return instance;
    }

    private void addEvent(AppLifecycleEvent.AppLifecycleType type) {
        try {
            AppLifecycleEvent event = new AppLifecycleEvent(context, type);
            if (type == AppLifecycleEvent.AppLifecycleType.Launch) {
                event.setLaunchTime(launchTime);
            }
            analytics.addEvent(event);
            logger.debugLog("app lifecycle: %s", type);
        } catch (Throwable t) {
            logger.errorLog("fail to add app lifecycle event " + type, t);
        }
    }

    public void onLaunch() {
        addEvent(AppLifecycleEvent.AppLifecycleType.Launch);
    }

    public void onForeground() {
        addEvent(AppLifecycleEvent.AppLifecycleType.Foreground);
    }

    public void onBackground() {
        addEvent(AppLifecycleEvent.AppLifecycleType.Background);
    }

    public void onBecomeActive() {
        addEvent(AppLifecycleEvent.AppLifecycleType.BecomeActive);
    }

    public void onResignActive() {
        addEvent(AppLifecycleEvent.AppLifecycleType.ResignActive);
    }

    public void onTerminate() {
        addEvent(AppLifecycleEvent.AppLifecycleType.Terminate);
    }

    /**
     * Synchronized on the class, so two threads can't both see the flag unset and queue two
     * Activation events.
     */
    public static synchronized void sendActivation() {
        if (isActivationDisabled()) {
            return;
        }
        getInstance().addEvent(AppLifecycleEvent.AppLifecycleType.Activation);
        LocalConfigManager.getInstance().setActivation(true);
        logger.infoLog("activation sent");
    }

    /**
     * True once LocalConfigManager's activation flag is set, which sendActivation does after
     * queuing the event.
     */
    public static boolean isActivationDisabled() {
        return LocalConfigManager.getInstance().isActivation();
    }
}
