/*
 * Static entry point backed by one private instance. initialize runs on the main thread, reads
 * settings from the config properties and the manifest meta-data, and validates the keys. initSdk
 * then sets up local config, the event queue and analytics, crash and lifecycle reporting, a
 * heartbeat thread, OAID-driven activation and optional sharing. The first successful heartbeat
 * posts the caller's InitializeListener to the main thread, and every later one forwards the
 * server time to the timestamp listener. Static flags set during initialize feed getters that
 * combine them with config values. A lifecycle callback counts started activities and checks
 * process importance to report foreground, background and session changes.
 */
package com.milefen.gaming;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.net.shoot.sharetracesdk.ShareTrace;

import com.bytedance.hume.readapk.HumeSDK;
import com.milefen.gaming.adapter.AdapterConfigManager;
import com.milefen.gaming.analytics.HeartbeatResponseData;
import com.milefen.gaming.device.BuildInfoProvider;
import com.milefen.gaming.storage.Analytics;
import com.milefen.gaming.storage.CrashReporter;
import com.milefen.gaming.storage.DeviceIdProvider;
import com.milefen.gaming.storage.EventQueue;
import com.milefen.gaming.storage.HeartbeatTask;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.storage.SessionManager;
import com.milefen.gaming.toolbox.payment.PayTools;
import com.milefen.gaming.toolbox.realname.verifyname.VerifyName;
import com.milefen.gaming.utils.AppUtils;
import com.milefen.gaming.utils.DeviceUtils;
import com.milefen.gaming.utils.Logger;
import com.milefen.gaming.utils.NetworkUtils;

import java.util.List;

/**
 * Entry point of the game SDK: initialization, configuration flags and
 * app lifecycle tracking.
 */
public class GameSDK {

    private static boolean debuggable = false;
    private static boolean loggable = false;
    private static boolean checkMode = false;
    private static boolean testIap = false;
    /**
     * Set in initialize before initInternal runs, and read later by isdebugApk, AdFrequencyTracker
     * and PayTools. Until then it is null.
     */
    private static Context appContext;
    public static String sAccountId;
    private static ServerTimestampListerner timestampListener;

    /**
     * APP lifecycle listener.
     */
    public interface GalnovioAppListener {
        /**
         * background notify.
         */
        void inBackground();

        /**
         * forground notify.
         */
        void inForeground();
    }

    private static GalnovioAppListener appListener;


    /**
     * initialize callback
     */
    public interface InitializeListener {
        void onFinished();
    }

    /**
     * Created in initSdk on the application's main looper so heartbeat callbacks, which come from
     * a worker thread, reach listeners on the main thread.
     */
    private Handler mainHandler;


    private static Logger logger = new Logger(GameSDK.class.getSimpleName());

    private static GameSDK instance = new GameSDK();

    /**
     * Set true only as the last step of initSdk, so a run that stops at checkConfig leaves it
     * false and a later initialize can try again.
     */
    private static boolean initialized = false;

    /**
     * Set by both the first and the later heartbeat success callbacks, and read through
     * isFirstHeartBeatSuccess.
     */
    private static boolean firstHeartbeatSuccess = false;

    private static boolean openVerify = false;

    private static boolean openIndulge = false;

    private Application application;
    private AdapterConfigManager adapterConfig;

    private String appKey;

    private String channel;

    private String analyticKey;

    private String wechatAppId;

    private EventQueue eventQueue;

    private Analytics analytics;

    private HeartbeatTask heartbeatTask;

    // indicate use virtual coin or not
    private boolean useCoin;

    // for the strategy for this instance
    private ShowFrequencyLimiter interstitialLimiter = new ShowFrequencyLimiter();

    /**
     * Read from the GALNOVIO_IGNORE_HUME meta-data. While false, a non-empty channel from HumeSDK
     * replaces the configured channel in initSdk.
     */
    private static boolean ignoreHume = false;

    private GameSDK() {
    }


    /**
     * Unpauses the heartbeat on a new thread after s seconds, for example 3 gives a 3000 ms sleep.
     * The unpause also runs after an interruption. It needs initSdk to have created heartbeatTask
     * first.
     */
    static void sleepSeconds(int s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(s * 1000);
                } catch (InterruptedException e) {
                    Log.e("GalnovioSDK", "sleep exception: ", e);
                }
                instance.heartbeatTask.setPaused(false);
            }
        }).start();
    }


    /**
     * listener for server timestamp.
     */
    public interface ServerTimestampListerner {
        /**
         * callback for timestamp get from server.
         */
        void onGetServerTimestamp(long timestamp);
    }

    /**
     * Synchronized, so a second concurrent call waits and then returns at the initialized check
     * instead of building a second set of components.
     */
    private synchronized void initSdk(final Application application, String appKey, String channel, final InitializeListener listener) {
        if (initialized) {
            Log.w("GalnovioSDK", String.format("%s already initialized with APP_KEY '%s'", "Galnovio SDK", appKey));
            return;
        }

        // checkConfig also fills analyticKey and wechatAppId, which are read further down, so it
        // has to run before them.
        if (!checkConfig(application)) {
            Log.e("GalnovioSDK", "!!!!!!!!!!!!!!!!!!!!!!");
            Log.e("GalnovioSDK", String.format("%s init failed.", "Galnovio SDK"));
            Log.e("GalnovioSDK", "!!!!!!!!!!!!!!!!!!!!!!");
            return;
        }

        this.mainHandler = new Handler(application.getMainLooper());
        this.application = application;
        this.appKey = appKey;
        // For example, a configured channel "a" with a HumeSDK channel "b" becomes "b". An empty
        // HumeSDK channel, or ignoreHume set, keeps "a".
        String humeChannel = HumeSDK.getChannel(application);
        if (!ignoreHume && (humeChannel.length() > 0)) {
            channel = humeChannel;
        }
        this.channel = channel;

        Log.i("GalnovioSDK", String.format("%s initialize with APP_KEY '%s' '%s'; SDK version is %s",
                "Galnovio SDK", appKey, channel, "2.8.0"));

        // LocalConfigManager must be initialized before any getInstance call. The install time is
        // written only when it is still unset, while the launch count goes up on every successful
        // initialization.
        LocalConfigManager.init(application.getApplicationContext());
        LocalConfigManager.getInstance().setInstallTimeIfUnset(System.currentTimeMillis());
        LocalConfigManager.getInstance().setFirstLoginTime(System.currentTimeMillis());
        LocalConfigManager.getInstance().incrementLaunchTimes();

        // One event queue is shared by Analytics and by the heartbeat task created below.
        eventQueue = new EventQueue(application.getApplicationContext());
        analytics = new Analytics(eventQueue);
        Log.i("GalnovioSDK", String.format("did: %s, yluid: %s", DeviceIdProvider.getInstance().getDeviceId(application), LocalConfigManager.getInstance().getReUserId()));
        GalnovioEvents.initialize(application.getApplicationContext(), analyticKey, channel, Environment.Production, analytics);
        LocalConfigManager.getInstance().setUserToken(analyticKey);
        // Uses the static appContext, which initialize has already set by the time initSdk is
        // reached.
        LocalConfigManager.getInstance().setInstallVersion(AppUtils.getVersionName(appContext));
        LocalConfigManager.getInstance().setInstallChannel(channel);
        LocalConfigManager.setUpdateListener(new LocalConfigManager.ConfigUpdateListener() {
            private boolean mAdaptersInitialized = false;

            // The mAdaptersInitialized flag limits adapter setup to once per listener. The flag is
            // set even when initAdapters throws, so a failure is logged but not retried.
            private void initAdapterConfigurations() {
                if (!this.mAdaptersInitialized) {
                    logger.debugLog("initialize adapters");
                    try {
                        adapterConfig.initAdapters(application.getApplicationContext());
                    } catch (Exception e) {
                        Log.e("GalnovioSDK", "fatal! Fail to init adapters");
                    }
                    this.mAdaptersInitialized = true;
                } else {
                    logger.debugLog("adapter config manager already initialized ");
                }
            }

            @Override
            public void onLocalConfigUpdated() {

            }
        });
        CrashReporter.init(application.getApplicationContext(), analytics);
        AppLifecycle.init(application.getApplicationContext(), analytics);
        // Registered here, so foreground, background and session tracking only start once
        // initialization has passed checkConfig.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks(application));

        heartbeatTask = new HeartbeatTask(application.getApplicationContext(), eventQueue, analytics);
        heartbeatTask.setHeartbeatListener(new HeartbeatTask.HeartbeatListener() {
            @Override
            public void onFirstHeartbeatSuccess() {
                // Posting through mainHandler runs onFinished on the main thread rather than on
                // the heartbeat thread that calls this method.
                if (listener != null) {
                    mainHandler.post(listener::onFinished);
                }
                firstHeartbeatSuccess = true;
            }

            private void notifyServerTimestamp(HeartbeatResponseData responseData) {
                timestampListener.onGetServerTimestamp(responseData.getServerTime());
            }

            @Override
            public void onHeartbeatSuccess(HeartbeatResponseData responseData) {
                if (timestampListener != null) {
                    // The listener is read again when the posted task runs, so it is the listener
                    // set at that moment that receives the server time.
                    mainHandler.post(() -> notifyServerTimestamp(responseData));
                }
                firstHeartbeatSuccess = true;
            }
        });
        // The heartbeat runs on its own thread. Its callbacks arrive off the main thread, which is
        // why they post to mainHandler.
        new Thread(heartbeatTask).start();

        // On Android Q and later, activation is sent once the OAID callback arrives, unless
        // activation is disabled. Android O to P is handled in onRequestPermissions.
        BuildInfoProvider.fetchOaid(application, new BuildInfoProvider.OaidListener() {

            @Override
            public void onGetOaid(String oaid) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !AppLifecycle.isActivationDisabled()) {
                    AppLifecycle.sendActivation();
                }
            }
        });
        logger.infoLog("is debug apk: " + isdebugApk());

        // Sharing is set up only for a non-empty id that is not made only of 'x' characters, so
        // "xxxx" is skipped and "wx12" is used.
        if (wechatAppId != null && !wechatAppId.isEmpty() && !wechatAppId.matches("[x]{1,}")) {
            GalnovioShare.init(application, wechatAppId);
        }
        GameSDK.initialized = true;
    }

    /**
     * Fails when the analytic key or the analytic channel is empty. The channel is only checked;
     * the channel passed in by initialize is the one used.
     */
    private boolean checkConfig(Application application) {
        this.analyticKey = GalnovioConfig.getIdFromConfig("mGameId_analytic_key");
        String analyticChannel = GalnovioConfig.getIdFromConfig("mGameId_analytic_channel");
        this.wechatAppId = GalnovioConfig.getIdFromConfig("wechat_appid");
        if (TextUtils.isEmpty(this.analyticKey)) {
            Log.e("GalnovioSDK",
                    String.format("assets/config.properties does not contain %s or value is empty. Please check your config.properties",
                            "mGameId_analytic_key"));
            return false;
        } else if (TextUtils.isEmpty(analyticChannel)) {
            Log.e("GalnovioSDK",
                    String.format("assets/config.properties does not contain %s or value is empty. Please check your config.properties",
                            "mGameId_analytic_channel"));
            return false;
        } else {
            return true;
        }
    }


    /**
     * Initialize Game SDK.
     *
     * @param application The current Application
     * @param appKey      The Galnovio application key
     * @param channel     The channel
     */
    private static void initInternal(final Application application, String appKey, String channel, final InitializeListener listener) {
        instance.initSdk(application, appKey, channel, listener);
    }

    /**
     * Asks only the frequency limiter, with no recording in AdFrequencyTracker, unlike the
     * overload that takes a placement id.
     */
    public static boolean canShowInterstitial() {
        return instance.interstitialLimiter.canShow();
    }

    /**
     * Every call increases the trigger count for the placement. The show time is recorded only
     * when the limiter allows the show, and the outcome is recorded last.
     */
    public static boolean canShowInterstitial(String placeId) {
        boolean ret = instance.interstitialLimiter.canShowForKey(placeId);
        AdFrequencyTracker.getInstance(appContext).incrementInterstitialTrigger(placeId);
        if (ret) {
            AdFrequencyTracker.getInstance(appContext).recordInterstitialTime(placeId);
        }
        AdFrequencyTracker.getInstance(appContext).recordInterstitialTrigger(ret, placeId);
        return ret;
    }

    public static boolean checkMode() {
        return checkMode;
    }

    /**
     * config ShareTrace
     *
     * @param application
     */
    public static void configShareTrace(final Application application) {
        ShareTrace.init(application);
    }

    /**
     * Package-private copy of isInitialized.
     */
    static boolean wasInitialized() {
        return initialized;
    }

    public static boolean forceVerify() {
        // The default passed is true, so verification is forced when the config does not say
        // otherwise.
        return GalnovioConfig.getBoolean("yl_force_verify", true);
    }

    public static String getAccountId() {
        return sAccountId;
    }

    public static String getAppKey() {
        return instance.appKey;
    }

    public static String getAppName() {
        return AppUtils.getAppName(getMainContext());
    }

    public static String getChannel() {
        // Before initSdk the instance exists but channel is still null, so this returns null then,
        // not the empty string.
        return instance != null ? instance.channel : "";
    }

    /**
     * Returns the Application kept by initSdk, which is null until initialization succeeds; the
     * getters below that use it depend on that.
     */
    public static Context getMainContext() {
        return instance.application;
    }

    public static String getVersionName() {
        return AppUtils.getVersionName(GameSDK.getMainContext());
    }

    public static String getGalnovioDeviceId() {
        return DeviceIdProvider.getInstance().getDeviceId(getMainContext());
    }

    public static void initialize(Application application) {
        GameSDK.initialize(application, null);
    }

    /**
     * Calls from any thread other than main only log and return. Any Throwable raised during setup
     * is caught and logged, so the caller never gets an exception, and "complete init" is logged
     * even after a failure.
     */
    public static void initialize(final Application application, final InitializeListener listener) {
        Log.i("GalnovioSDK", "start init");
        try {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Log.e("GalnovioSDK", String.format("%s can only be initialized on the main thread.", "Galnovio SDK"));
                return;
            }

            DeviceUtils.init(application);
            GameSDK.appContext = application.getApplicationContext();

            // If the package lookup fails, metaData stays null and the debug, log and Hume flags
            // keep their previous values.
            Bundle metaData = null;
            try {
                metaData = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (Exception ex) {
                logger.errorLog(ex.toString());
            }

            String appKey = GalnovioConfig.getIdFromConfig("mYLAppKey");
            String channel = GalnovioConfig.getIdFromConfig("mGameId_analytic_channel");
            String open_verify = GalnovioConfig.getIdFromConfig("mOpen_verify");
            // Only the exact string "true" turns a flag on; "TRUE", "1" or a missing key leave it
            // false.
            GameSDK.openVerify = (open_verify != null) && open_verify.equals("true");
            String open_indulge = GalnovioConfig.getIdFromConfig("mOpen_indulge");
            GameSDK.openIndulge = (open_indulge != null) && open_indulge.equals("true");
            Log.i("GalnovioSDK", "open verify: " + open_verify + " open indulge: " + open_indulge);

            String check_mode = GalnovioConfig.getIdFromConfig("mCheck_mode");
            GameSDK.checkMode = (check_mode != null) && check_mode.equals("true");

            String iap_mode = GalnovioConfig.getIdFromConfig("mIap_debugable");
            GameSDK.testIap = (iap_mode != null) && iap_mode.equals("true");

            if (metaData != null) {
                GameSDK.debuggable = metaData.getBoolean("GALNOVIO_DEBUGABLE", false);
                GameSDK.loggable = metaData.getBoolean("GALNOVIO_LOGGABLE", false);
                // Bundle.getBoolean without a default returns false when the key is absent.
                GameSDK.ignoreHume = metaData.getBoolean("GALNOVIO_IGNORE_HUME");
            }

            // appKey and channel are checked here. checkConfig in initSdk checks the analytic key
            // and channel again before anything is set up.
            if (TextUtils.isEmpty(appKey)) {
                Log.e("GalnovioSDK",
                        String.format("assets/config.properties does not contain %s or value is empty. Please check your config.properties",
                                "mYLAppKey"));
                return;
            } else if (TextUtils.isEmpty(channel)) {
                Log.e("GalnovioSDK",
                        String.format("assets/config.properties does not contain %s or value is empty. Please check your config.properties",
                                "mGameId_analytic_channel"));
                return;
            }
            assert appKey != null;
            assert channel != null;
            GameSDK.initInternal(application, appKey, channel, listener);
        } catch (Throwable ex) {
            Log.e("GalnovioSDK", "Fail to initialize Game SDK", ex);
            logger.printStackTrace(ex);
        }

        Log.i("GalnovioSDK", "complete init");
    }

    public static boolean isCloseSplashAd() {
        return LocalConfigManager.getInstance().shouldCloseSplash();
    }

    public static boolean isDebugable() {
        return debuggable;
    }

    public static boolean isFirstHeartBeatSuccess() {
        return firstHeartbeatSuccess;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isLoggable() {
        return loggable;
    }

    public static boolean isOpenIndulge() {
        // Indulge mode needs verification to be on. With verification on, config key
        // yl_open_indulge, with the flag from initialize as its default, or check mode turns it
        // on.
        if (!isOpenVerify()) return false;
        return GalnovioConfig.getBoolean("yl_open_indulge", openIndulge) || checkMode();
    }

    public static boolean isOpenVerify() {
        // True when config or the stored flag enables it, in check mode, or when forceVerify is
        // true. Because forceVerify defaults to true, this is true unless the config turns that
        // off.
        return GalnovioConfig.getBoolean("yl_open_verify", openVerify) || checkMode() || forceVerify();
    }

    public static boolean isTestIap() {
        return testIap;
    }

    public static boolean isUseCoin() {
        return instance.useCoin;
    }

    /**
     * Returns false when appContext is still null before initialize, because the exception is
     * swallowed.
     */
    public static boolean isdebugApk() {
        try {
            return (GameSDK.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean netIsConnected() {
        return NetworkUtils.isConnected(GameSDK.getMainContext());
    }

    public static void onRequestPermissions(int requestCode, String[] permissions, int[] grantResults) {

        Log.i("GalnovioSDK", "onRequestPermissions: " + requestCode + " version: " + Build.VERSION.SDK_INT);
        // Only API 26 to 28 send activation here, after a permission result. On Q and later,
        // activation comes from the OAID callback in initSdk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                !AppLifecycle.isActivationDisabled()) {
            AppLifecycle.sendActivation();
        }
    }

    public static boolean openPayIndulge() {
        // Test IAP mode always turns payment indulge checks off. Otherwise yl_pay_indulge decides,
        // with a default of true.
        if (GameSDK.isTestIap()) {
            return false;
        }
        return GalnovioConfig.getBoolean("yl_pay_indulge", true);
    }

    public static void setAccountId(String id) {
        GameSDK.sAccountId = id;
        logger.infoLog("accountid: " + GameSDK.sAccountId);
    }

    public static void setAppListener(GalnovioAppListener listener) {
        appListener = listener;
    }

    public static void setCheckMode(boolean value) {
        checkMode = value;
    }

    public static void setTestIap(boolean value) {
        testIap = value;
    }


    public static void setTimestampListerner(ServerTimestampListerner listener) {
        timestampListener = listener;
    }

    public static void setUseCoin(boolean useCoin) {
        instance.useCoin = useCoin;
    }

    public static void shouldCloseSplashAd(boolean value) {
        LocalConfigManager.getInstance().setShouldCloseSplash(value);
    }


    /**
     * Tracks app state in two ways. A counter of started activities drives active/inactive events
     * and the public listener, while a process importance check after pause and stop drives
     * session and background/foreground events.
     */
    private static class ActivityLifecycleCallbacks implements
            Application.ActivityLifecycleCallbacks {
        private Application mApp;
        private boolean mLastStopIsForeground = false;
        private boolean mIsFirstRun = true;
        private String launchDate;
        private int activityStartCount = 0;
        private boolean isInBack = true;

        ActivityLifecycleCallbacks(Application application) {
            mApp = application;
        }

        /**
         * True when any running process whose name starts with this package name has foreground
         * importance, so sub-processes such as "pkg:remote" also count. A null list or any error
         * counts as background, and errors are passed to CrashReporter.
         */
        private boolean isAppOnForeground(Context context) {
            try {
                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    return false;
                }
                String packageName = AppUtils.getPackageName(context);
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                            appProcess.processName.startsWith(packageName)) {
                        return true;
                    }
                }
            } catch (Throwable ex) {
                CrashReporter.report(ex, "isAppOnForeground");
            }
            return false;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // 最后一个界面关闭时才是退出；旋转等重建不算
            if (activityStartCount == 0 && !activity.isChangingConfigurations()) {
                AppLifecycle.getInstance().onTerminate();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The result is read in the next onActivityResumed to decide whether this counts as a
            // return to the foreground.
            mLastStopIsForeground = isAppOnForeground(activity.getApplicationContext());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // If the last pause or stop found the app out of the foreground, a resume starts a new
            // session id and reports foreground. onLaunch fires only on the first resume this
            // callback object sees.
            if (!mLastStopIsForeground) {
                SessionManager.getInstance().resetSessionId(mApp.getApplicationContext());
                AppLifecycle.getInstance().onForeground();
            }

            if (mIsFirstRun) {
                AppLifecycle.getInstance().onLaunch();
                mIsFirstRun = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the step from 0 to 1 started activities, for example the first activity or
            // returning from home, counts as coming to the foreground. Switching between two
            // activities keeps the count at 1 or more.
            activityStartCount += 1;
            if (activityStartCount == 1) {
                // back to foreground
                if (isInBack) {
                    isInBack = false;
                    AppLifecycle.getInstance().onBecomeActive();
                    Log.i("GalnovioSDK", "onActivityStarted: ");
                    PayTools.getInstance(GameSDK.appContext).onResp(null);
                }
                if (GameSDK.appListener != null) {
                    GameSDK.appListener.inForeground();
                }
                VerifyName.getInstance().inForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When the last started activity stops and the count reaches 0, the app has resigned
            // active. The listener and VerifyName are then told it is in the background.
            activityStartCount -= 1;
            if (activityStartCount == 0) {
                isInBack = true;
                AppLifecycle.getInstance().onResignActive();
                if (GameSDK.appListener != null) {
                    GameSDK.appListener.inBackground();
                }
                VerifyName.getInstance().inBackground();
            }
            // Checked after every stop, not just the last one. If no process of this package is in
            // the foreground, a session is started and background is reported.
            mLastStopIsForeground = isAppOnForeground(activity.getApplicationContext());
            if (!mLastStopIsForeground) {
                SessionManager.getInstance().startSession();
                AppLifecycle.getInstance().onBackground();
            }
        }
    }
}
