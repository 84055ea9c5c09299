/*
 * Records game and ad events for analytics. Each public method builds a parameter map and sends it
 * to Umeng through MobclickAgent or UMGameAgent, though several level, click and splash methods
 * send only to UMGameAgent or nothing to Umeng. Most methods also wrap the data in a LogEvent for
 * the in-app Analytics queue, and when an EventAdapterDispatcher exists they forward the event to
 * it. The context, analytics and optional dispatcher that initialize stores are shared by every
 * method, so initialize must run before any event is reported. Running ad counts and revenue
 * totals live in the LocalConfigManager singleton, and small private builders put user, level,
 * session and totals fields into fresh maps.
 */
package com.milefen.gaming;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.milefen.gaming.analytics.LogEvent;
import com.milefen.gaming.events.adapter.EventAdapterDispatcher;
import com.milefen.gaming.storage.Analytics;
import com.milefen.gaming.storage.DeviceIdProvider;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.utils.AppUtils;
import com.milefen.gaming.utils.Logger;
import com.milefen.gaming.utils.StringUtils;
import com.milefen.gaming.utils.TimeUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so there is one event pipeline per process; the event methods read context
 * and analytics without null checks and depend on initialize having set them.
 */
public class GalnovioEvents {
    public static final String AD_PLACEMENT_RE_DOUBLE = "double";
    public static final String AD_PLACEMENT_RE_OPEN = "open";
    public static final String AD_PLACEMENT_RE_PASSED = "passed";
    private static Logger logger = new Logger(GalnovioEvents.class.getSimpleName());
    /**
     * Must be filled before initialize runs; initialize reads it once, and a null or empty map
     * means no dispatcher is created and every dispatch call below is skipped.
     */
    public static Map<String, String> adapterParams;
    /**
     * Stays null unless initialize saw non-empty adapterParams; every forwarding call checks for
     * null first.
     */
    private static EventAdapterDispatcher eventAdapter;
    private static Analytics analytics;
    /**
     * Public keys shared by the ad callbacks and the totals builder; callers put the ad revenue
     * under "rev" and the eCPM under "at_ecpm" in the atParams maps, and the handlers add the
     * running totals under the other keys.
     */
    public static String FIELD_KEY_REVENUE = "rev";
    public static String FIELD_KEY_AT_REWARD_TOTAL = "at_rv_t";
    public static String FIELD_KEY_AT_INTERSTITIAL_TOTAL = "at_iv_t";
    public static String FIELD_KEY_IAP_TOTAL = "iap_t";
    public static String FIELD_KEY_REWARD_COUNT_TOTAL = "rv_ct";
    public static String FIELD_KEY_INTERSTITIAL_COUNT_TOTAL = "iv_ct";
    public static String FIELD_KEY_REWARDED_COUNT_TOTAL = "rvd_ct";
    public static String FIELD_KEY_SPLASH_COUNT_TOTAL = "sp_ct";
    public static String FIELD_KEY_SPLASH_TOTAL = "at_sp_t";
    public static String FIELD_KEY_ECPM = "at_ecpm";
    /**
     * Added as "mediation" to ad event params only when non-null.
     */
    private static String mediationName;
    private static Context context;
    /**
     * Zero means no level is known yet; getCurrentGameLevel then tries to restore it from the
     * persisted last level.
     */
    private static int currentLevel;
    /**
     * Only the onLevelStart overloads raise it with Math.max, and it is not persisted, so it
     * starts at 0 in each process.
     */
    private static int maxLevel;

    /**
     * Set only by onLevelStart(String); the int overload leaves the previous name in place.
     */
    private static String levelName;

    /**
     * Synchronized so two threads cannot configure Umeng at once; it throws IllegalAccessError if
     * Umeng already reports itself initialized, so Umeng must be left to this method.
     */
    static synchronized void initialize(Context context, String appkey,
                                        String channel, Environment environment, Analytics analytics) {
        if(UMConfigure.getInitStatus()) {
            throw new IllegalAccessError("请不要自己初始化Umeng");
        }

        GalnovioEvents.context = context;
        GalnovioEvents.analytics = analytics;
        // Production turns Umeng logging off and encryption on; any other environment does the
        // reverse, which is the same pairing setLoggable uses.
        if (environment == Environment.Production) {
            UMConfigure.setLogEnabled(false);
            UMConfigure.setEncryptEnabled(true);
        } else {
            UMConfigure.setLogEnabled(true);
            UMConfigure.setEncryptEnabled(false);

            // Device identifiers are only gathered for debug output when the local logger is
            // loggable; errors from the first pair of lookups are swallowed so logging cannot stop
            // initialization.
            if (logger.isLoggable()) {
                String[] deviceId = new String[2];
                try {
                    if (GalnovioEvents.context != null) {
                        deviceId[0] = DeviceConfig.getDeviceIdForGeneral(GalnovioEvents.context);
                        deviceId[1] = DeviceConfig.getMac(GalnovioEvents.context);
                    }
                } catch (Exception e) {
                }
                logger.infoLog("umeng device id: " + Arrays.toString(deviceId));
                logger.debugLog(String.format("Umeng umid: %s", UMConfigure.getUMIDString(context)));
                logger.debugLog(String.format("Umeng test device info: %s", Arrays.deepToString(UMConfigure.getTestDeviceInfo(context))));
                logger.debugLog(String.format("Umeng device id: %s, mac: %s, android id: %s", DeviceConfig.getDeviceId(context), DeviceConfig.getMac(context), DeviceConfig.getAndroidId(context)));
            }
        }
        // The Umeng config calls above run before init, and UMGameAgent.init and the page and
        // crash settings follow it.
        UMConfigure.init(context, appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setProcessEvent(true);
        UMGameAgent.init(context);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        MobclickAgent.setCatchUncaughtExceptions(true);

        // The dispatcher gets the same context and channel that Umeng was initialized with.
        if(adapterParams != null && !adapterParams.isEmpty()) {
            logger.infoLog("params: " + adapterParams);
            eventAdapter = new EventAdapterDispatcher(context, channel, adapterParams);
        } else {
            logger.infoLog("params: " + adapterParams);
        }
    }

    /*
     * enter game event
     */
    public static void enterGame() {
        // The enum's string form is the Umeng event id, and the same params map goes to both Umeng
        // and the local LogEvent.
        LogEvent.LogEventType logEventType = LogEvent.LogEventType.EnterGame;
        String enterGameEventID = logEventType.toString();

        // Passing null leaves out "place", so the map holds user and level fields from
        // buildPlacementParams plus "duration" and "launch_times" from buildSessionParams.
        Map<String, Object> params = buildAdParams(null);
        MobclickAgent.onEventObject(context, enterGameEventID, params);
        LogEvent event = new LogEvent(context, logEventType);
        event.addParams(params);
        analytics.addEvent(event);

        logger.infoLog("enterGame");
    }

    /*
     * enter launch loading event
     */
    public static void enterLaunchLoading() {
        // Same flow as enterGame with the loading event type.
        LogEvent.LogEventType logEventType = LogEvent.LogEventType.EnterLoading;
        String enterLoadingEventID = logEventType.toString();

        Map<String, Object> params = buildAdParams(null);
        MobclickAgent.onEventObject(context, enterLoadingEventID, params);
        LogEvent event = new LogEvent(context, logEventType);
        event.addParams(params);
        analytics.addEvent(event);

        logger.infoLog("enterLoading");
    }
    /*
     * third party auth
     */
    public static void ThirdAuth(String wId, int gameTime) {
        // Game time is stored even when wId is null, but the event is only sent when wId is
        // present.
        final String GAME_TIME = "game_t";
        Map<String, Object> augParams = new HashMap<>();
        LocalConfigManager.getInstance().setGameTime(gameTime);
        if (wId != null) {
            LocalConfigManager.getInstance().setThirdAuth(wId);
            augParams.put("w_id", wId);
            // Divides by one million and rounds to four places, e.g. 2,500,000 gives 2.5 and
            // 1,234,567 gives 1.2346.
            augParams.put(GAME_TIME, cutDecimal(gameTime * 1.0f / (1000 * 1000), 4));
            LogEvent.LogEventType userAuthEventType = LogEvent.LogEventType.ThirdAuth;
            String userAuthEventID = userAuthEventType.toString();
            Map<String, Object> params = buildAdParams(null);
            // The auth fields are merged over the common ad params, so on a key clash "w_id" or
            // "game_t" wins.
            params.putAll(augParams);

            MobclickAgent.onEventObject(context, userAuthEventID, params);
            LogEvent event = new LogEvent(context, userAuthEventType);
            event.addParams(params);
            analytics.addEvent(event);
            logger.infoLog("ThirdAuth");
        } else {
            logger.infoLog("uid is null");
        }
    }

    /**
     * Only goes to Umeng's "__finish_payment" event, not to the local Analytics queue; orderid is
     * the current time in milliseconds.
     */
    public static void userBuyEvent(CommonResponseDataProduct product) {
        Map userBuyParams = new HashMap<>();
        userBuyParams.put("userid", LocalConfigManager.getInstance().getReUserId());
        userBuyParams.put("orderid", System.currentTimeMillis());
        userBuyParams.put("item", product.getName());
        userBuyParams.put("amount", product.getAmount());
        MobclickAgent.onEvent(context, "__finish_payment", userBuyParams);
    }

    public static void onVersionUpdate(String version) {
        // Session params only (duration and launch count); the version goes in as "step" when
        // given.
        Map<String, Object> params = buildSessionParams(null);
        if (version != null) {
            params.put("step", version);
        }

        MobclickAgent.onEventObject(context, LogEvent.LogEventType.VersionUpdate.toString(), params);
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.VersionUpdate, null);
        event.addParams(params);
        analytics.addEvent(event);
    }

    /**
     * The Umeng event carries "place" through buildAdParams, while the local event gets the
     * placement through setPlace and its params are built without it.
     */
    public static void onInterstitialAdClicked(String placement) {

        String adClickEventID = "yl_ads_interstitial_clicked";
        MobclickAgent.onEventObject(context, adClickEventID, buildAdParams(placement));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.AdInterstitialClicked);
        event.setPlace(placement);
        Map<String, Object> eventParams = buildPlacementParams(null);
        if (getMediationName() != null) {
            eventParams.put("mediation", getMediationName());
        }
        event.addParams(eventParams);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchInterstitialAdClicked(placement);
        }
        logger.infoLog("onInterstitialAdClicked: " + placement);
    }

    /**
     * Same flow as onInterstitialAdClicked for the image interstitial event ids and dispatcher
     * call.
     */
    public static void onInterstitialImageAdClicked(String placement) {

        String adClickEventID = "yl_ads_interstitial_image_clicked";
        MobclickAgent.onEventObject(context, adClickEventID, buildAdParams(placement));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.AdInterstitialImageClicked);
        event.setPlace(placement);
        Map<String, Object> eventParams = buildPlacementParams(null);
        if (getMediationName() != null) {
            eventParams.put("mediation", getMediationName());
        }
        event.addParams(eventParams);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchInterstitialImageAdClicked(placement);
        }
        logger.infoLog("onInterstitialImageAdClicked: " + placement);
    }

    /**
     * Without ad params no revenue totals are added.
     */
    public static void onInterstitialAdImpression(String placement) {
        onInterstitialAdImpression(placement, null);
    }

    /**
     * The counter is bumped before it is read, so the event carries this impression: after 2
     * earlier impressions "yl_count" and "iv_ct" are both 3.
     */
    public static void onInterstitialAdImpression(String placement, Map<String, Object> atParams) {
        //interstitial 广告展示次数
        LocalConfigManager.getInstance().incrementInterAdTimes();
        int trueInterstitialTimes = LocalConfigManager.getInstance().getInterAdTimes();
        MobclickAgent.onEventObject(context, "yl_ads_interstitial_imp", buildAdParams(placement));

        LogEvent iv = new LogEvent(context, LogEvent.LogEventType.AdInterstitialImp);
        iv.setPlace(placement);
        Map<String, Object> eventParams = buildPlacementParams(null);
        eventParams.putAll(buildLevelStepParams());
        eventParams.put("yl_count", trueInterstitialTimes);
        eventParams.put(FIELD_KEY_REWARD_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardAdTimes());

        eventParams.put(FIELD_KEY_REWARDED_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardedAdTimes());
        eventParams.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, trueInterstitialTimes);
        eventParams.put(FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpAdTimes());

        if (getMediationName() != null) {
            eventParams.put("mediation", getMediationName());
        }
        // Totals are only added when revenue is present. The revenue value must be boxed as a
        // Double, because the cast unboxes it before narrowing to float.
        if (atParams != null && (atParams.containsKey(FIELD_KEY_REVENUE))) {
            // The reward total is read unchanged, while this impression's revenue is added to the
            // interstitial total and the new sum is reported.
            atParams.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(), 4));
            float interstitialTotal = LocalConfigManager.getInstance().addAtInterstitialValue((float) ((double) atParams.get(FIELD_KEY_REVENUE)));
            atParams.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(interstitialTotal, 4));
            // The stored IAP total is divided by 100 before rounding, e.g. 1999 becomes 19.99.
            atParams.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f, 4));

            atParams.put(FIELD_KEY_SPLASH_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(), 4));

            // These puts write into the caller's map itself, so the caller sees the totals keys
            // after return; merging last lets atParams override any earlier key.
            eventParams.putAll(atParams);
        }
        iv.addParams(eventParams);
        analytics.addEvent(iv);
        if (eventAdapter != null) {
            eventAdapter.dispatchInterstitialAdImpression(placement);
        }
        // Called after the event is queued and dispatched, as in the rewarded handlers.
        LocalConfigManager.getInstance().markSessionStart();
        logger.infoLog("onInterstitialAdImpression: " + placement);
    }

    /**
     * Unlike the plain interstitial handler this one bumps no counter, so "yl_count" is the
     * current interstitial total as it stands.
     */
    public static void onInterstitialImageAdImpression(String placement) {
        int trueInterstitialTimes = LocalConfigManager.getInstance().getInterAdTimes();
        MobclickAgent.onEventObject(context, "yl_ads_interstitial_image_imp", buildAdParams(placement));
        Map<String, Object> eventParams = buildPlacementParams(null);
        eventParams.put("yl_count", trueInterstitialTimes);
        if (getMediationName() != null) {
            eventParams.put("mediation", getMediationName());
        }
        LogEvent iv = new LogEvent(context, LogEvent.LogEventType.AdInterstitialImageImp);
        iv.setPlace(placement);
        iv.addParams(eventParams);
        analytics.addEvent(iv);
        if (eventAdapter != null) {
            eventAdapter.dispatchInterstitialImageAdImpression(placement);
        }
        logger.infoLog("onInterstitialImageAdImpression: " + placement);
    }

    /**
     * Same flow as onInterstitialAdClicked for the rewarded event ids and dispatcher call.
     */
    public static void onRewardedAdClicked(String placement) {

        String adClickEventID = "yl_ads_rewarded_clicked";
        MobclickAgent.onEventObject(context, adClickEventID, buildAdParams(placement));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.AdRewardClicked);
        event.setPlace(placement);
        Map<String, Object> eventParams = buildPlacementParams(null);
        if (getMediationName() != null) {
            eventParams.put("mediation", getMediationName());
        }
        event.addParams(eventParams);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchRewardedAdClicked(placement);
        }
        logger.infoLog("onRewardedAdClicked: " + placement);
    }

    public static void onRewardedAdImpression(String placement) {
        onRewardedAdImpression(placement, null);
    }

    /**
     * Bumped before reading, so the first rewarded impression ever reports "yl_count" and "rv_ct"
     * as 1; that count also decides reportRegister at the end.
     */
    public static void onRewardedAdImpression(String placement, Map<String, Object> atParams) {
        //Rewarded 广告展示次数
        LocalConfigManager.getInstance().incrementRewardAdTimes();
        int trueRewardedTimes = LocalConfigManager.getInstance().getRewardAdTimes();

        String rewardedAdEventID = "yl_ads_rewarded_imp";
        MobclickAgent.onEventObject(context, rewardedAdEventID, buildAdParams(placement));
        LogEvent rd = new LogEvent(context, LogEvent.LogEventType.AdRewardImp);
        rd.setPlace(placement);

        Map<String, Object> eventParams = buildPlacementParams(null);
        eventParams.put("yl_count", trueRewardedTimes);
        eventParams.put(FIELD_KEY_REWARD_COUNT_TOTAL, trueRewardedTimes);
        eventParams.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, LocalConfigManager.getInstance().getInterAdTimes());
        eventParams.put(FIELD_KEY_REWARDED_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardedAdTimes());
        eventParams.put(FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpAdTimes());

        if (getMediationName() != null) {
            eventParams.put("mediation", getMediationName());
        }
        if (atParams != null) {
            // The eCPM is turned into a string and parsed, so any boxed number whose text parses
            // as a float is accepted; it is stored even when no revenue is given.
            if (atParams.containsKey(FIELD_KEY_ECPM)) {
                String ecpm = "" + atParams.get(FIELD_KEY_ECPM);
                LocalConfigManager.getInstance().setUserGlobalEcpm(Float.parseFloat(ecpm), true);
            }
            if (atParams.containsKey(FIELD_KEY_REVENUE)) {
                // Adds this revenue to the rewarded total and reports the new sum, while the
                // interstitial, IAP and splash totals are read unchanged.
                float rewardTotal = LocalConfigManager.getInstance().addAtRewardValue((float) ((double) atParams.get(FIELD_KEY_REVENUE)));
                atParams.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(rewardTotal, 4));
                atParams.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(), 4));
                atParams.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f, 4));
                atParams.put(FIELD_KEY_SPLASH_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(), 4));

                eventParams.putAll(atParams);
            }

        }
        // The latest guide step is merged after atParams, so it overrides any "yl_step" the caller
        // passed.
        eventParams.putAll(buildLevelStepParams());
        rd.addParams(eventParams);
        analytics.addEvent(rd);
        if (eventAdapter != null) {
            eventAdapter.dispatchRewardedAdImpression(placement);
        }
        LocalConfigManager.getInstance().markSessionStart();
        logger.infoLog("onRewardedAdImpression: " + placement + " adtimes: " + trueRewardedTimes);
        // Runs last, after the impression event, so a register event always follows the impression
        // that triggered it.
        reportRegister(trueRewardedTimes);
    }

    public static void onRewardedAdReward(String placement) {
        onRewardedAdReward(placement, null);
    }

    /**
     * Counts completed rewards apart from impressions: "yl_count" and "rvd_ct" both carry the
     * newly bumped completion count.
     */
    public static void onRewardedAdReward(String placement, Map<String, Object> atParams) {
        //Rewarded 广告成功看完次数
        LocalConfigManager.getInstance().incrementRewardedAdTimes();
        int trueRewardedAchieveTimes = LocalConfigManager.getInstance().getRewardedAdTimes();

        LogEvent.LogEventType evtAdRewardAchieveType = LogEvent.LogEventType.AdRewardAchieve;
        String evtAdRewardAchieveID = evtAdRewardAchieveType.toString();
        MobclickAgent.onEventObject(context, evtAdRewardAchieveID, buildAdParams(placement));
        Map<String, Object> params = buildPlacementParams(null);
        params.put("yl_count", trueRewardedAchieveTimes);
        params.put(FIELD_KEY_REWARD_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardAdTimes());
        params.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, LocalConfigManager.getInstance().getInterAdTimes());
        params.put(FIELD_KEY_REWARDED_COUNT_TOTAL, trueRewardedAchieveTimes);
        params.put(FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpAdTimes());
        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        // Nothing is added to a running total here; the revenue only triggers a report of the
        // current totals.
        if (atParams != null && atParams.containsKey(FIELD_KEY_REVENUE)) {
            atParams.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(), 4));
            atParams.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(), 4));
            atParams.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f, 4));

            atParams.put(FIELD_KEY_SPLASH_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(), 4));
            params.putAll(atParams);
        }

        params.putAll(buildLevelStepParams());
        LogEvent evtAdRewardAchieve = new LogEvent(context, evtAdRewardAchieveType);
        evtAdRewardAchieve.addParams(params);
        // Placement goes to the LogEvent through setPlace, and the local params carry no "place"
        // key.
        evtAdRewardAchieve.setPlace(placement);
        analytics.addEvent(evtAdRewardAchieve);
        if (eventAdapter != null) {
            eventAdapter.dispatchRewardedAdReward(placement);
        }
        LocalConfigManager.getInstance().markSessionStart();
        logger.infoLog("onRewardedAdReward: " + placement);
    }

    /**
     * Splash ads have no placement, so both the Umeng params and the dispatcher call go without
     * one.
     */
    public static void onSplashAdClicked() {

        String adClickEventID = "yl_ads_splash_clicked";
        MobclickAgent.onEventObject(context, adClickEventID, buildAdParams(null));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.AdSplashClick);
        Map<String, Object> eventParams = buildPlacementParams(null);
        if (getMediationName() != null) {
            eventParams.put("mediation", getMediationName());
        }
        event.addParams(eventParams);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchSplashAdClicked();
        }
        logger.infoLog("onSplashAdClicked");
    }

    public static void onSplashAdImpression() {
        onSplashAdImpression(null);
    }

    /**
     * The splash counter is bumped first, so "sp_ct" includes this impression.
     */
    public static void onSplashAdImpression(Map<String, Object> atParams) {
        //splash 广告展示次数
        LocalConfigManager.getInstance().incrementSpAdTimes();

        String adSplashImpEventID = "yl_ads_splash_imp";
        MobclickAgent.onEventObject(context, adSplashImpEventID, buildAdParams(null));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.AdSplashShown);
        Map<String, Object> params = buildPlacementParams(null);

        params.put(FIELD_KEY_REWARD_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardAdTimes());
        params.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, LocalConfigManager.getInstance().getInterAdTimes());
        params.put(FIELD_KEY_REWARDED_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardedAdTimes());
        params.put(FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpAdTimes());

        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        if (atParams != null) {
            if (atParams.containsKey(FIELD_KEY_REVENUE)) {
                // This impression's revenue is added to the splash total and the new sum is
                // reported, while the other totals are only read.
                float adSpTotal = LocalConfigManager.getInstance().addAtSpTotal((float) ((double) atParams.get(FIELD_KEY_REVENUE)));
                atParams.put(FIELD_KEY_SPLASH_TOTAL, cutDecimal(adSpTotal, 4));
                atParams.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(), 4));
                atParams.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(), 4));
                atParams.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f, 4));
            }
            // Unlike the interstitial and rewarded handlers, atParams is merged here even when it
            // holds no revenue.
            params.putAll(atParams);

        }
        event.addParams(params);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchSplashAdImpression();
        }
        logger.infoLog("onSplashAdImpression");
    }

    /**
     * Gathers the four ad counts, the four revenue totals rounded to four places and the stored
     * global eCPM into one new map, for level and guide step events.
     */
    private static Map<String, Object> buildTotalsParams() {
        Map<String, Object> params = new HashMap<>();
        int trueInterstitialCountTotal = LocalConfigManager.getInstance().getInterAdTimes();
        int trueRewardedCountTotal = LocalConfigManager.getInstance().getRewardAdTimes();
        int trueRewardedTotal = LocalConfigManager.getInstance().getRewardedAdTimes();
        int trueSplashTotal = LocalConfigManager.getInstance().getSpAdTimes();

        params.put(FIELD_KEY_REWARD_COUNT_TOTAL, trueRewardedCountTotal);
        params.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, trueInterstitialCountTotal);
        params.put(FIELD_KEY_REWARDED_COUNT_TOTAL, trueRewardedTotal);
        params.put(FIELD_KEY_SPLASH_COUNT_TOTAL, trueSplashTotal);

        params.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(), 4));
        params.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(), 4));
        params.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f, 4));

        params.put(FIELD_KEY_SPLASH_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(), 4));
        params.put(FIELD_KEY_ECPM, LocalConfigManager.getInstance().getUserGlobalEcpm());
        return params;
    }

    /**
     * Sends a one-time style register event when the rewarded impression count equals the
     * configured "RewardedRegisterComplete" value, default 1; with the default, the first rewarded
     * impression triggers it and later ones return at once.
     */
    private static void reportRegister(int trueRewardedTimes) {
        if (trueRewardedTimes != GalnovioConfig.getInt("RewardedRegisterComplete", 1)) {
            return;
        }
        Map<String, String> registerParams = new HashMap<>();
        // The Umeng register event carries the device id as "userid", while the local event
        // carries the user and level fields plus the triggering count as "ad_times".
        String deviceId = DeviceIdProvider.getInstance().getDeviceId(context);
        registerParams.put("userid", deviceId);
        String registerID = "__register";
        MobclickAgent.onEvent(context, registerID, registerParams);
        LogEvent registerEvent = new LogEvent(context, LogEvent.LogEventType.UserRegister);
        Map<String, Object> params = buildPlacementParams(null);
        params.put("ad_times", trueRewardedTimes);

        registerEvent.addParams(params);
        analytics.addEvent(registerEvent);

        logger.infoLog("registerEvent: " + trueRewardedTimes);
    }

    /*
     * user guide step event
     */
    public static void onUserGuideStep(String step) {
        Map<String, Object> eventParams = new HashMap<>();
        // Steps must start with one or more digits and an underscore. A step like "3_tutorial_end"
        // splits at the first underscore into index 3 and description "tutorial_end". A digit run
        // beyond int range makes Integer.valueOf throw NumberFormatException.
        if (step.matches("[0-9]{1,}_.*")) {
            List<String> uploadedSteps = LocalConfigManager.getInstance().getUserGuideSteps();
            // Each step is reported at most once. The persisted list of uploaded steps is checked
            // first, and the step is appended and saved only after the event is sent.
            if (!uploadedSteps.contains(step)) {
                String stepIndex = step.substring(0, step.indexOf("_"));
                String stepDesc = step.substring(step.indexOf("_") + 1);
                eventParams.put("yl_step_index", Integer.valueOf(stepIndex));
                eventParams.put("yl_step_desc", stepDesc);
                eventParams.put("yl_step", step);
                LogEvent.LogEventType userGuideEventType = LogEvent.LogEventType.UserGuideStep;
                String userGuideEventID = userGuideEventType.toString();
                // Session fields come first, then user and level fields, then totals, and later
                // maps override earlier keys.
                Map<String, Object> params = buildSessionParams(eventParams);
                params.putAll(buildPlacementParams(null));
                params.putAll(buildTotalsParams());
                MobclickAgent.onEventObject(context, userGuideEventID, params);
                LogEvent event = new LogEvent(context, userGuideEventType,null);
                event.addParams(params);
                analytics.addEvent(event);
                // The list keeps upload order, so its last element is what buildLevelStepParams
                // reports as the current step.
                uploadedSteps.add(step);
                LocalConfigManager.getInstance().setUserGuideSteps(uploadedSteps);
                logger.infoLog("onUserGuideStep " + step);
            } else {
                logger.infoLog("onUserGuideStep " + step + " have been upload");
            }
        } else {
            // A step that does not match is only logged to the Android log, and nothing is sent or
            // saved.
            Log.e("GalnovioSDK", step + " onUserGuideStep params error: pleasee use correct step");
        }
    }

    /**
     * Every caller in this class passes null except buildAdParams. The user id is left out when it
     * is 0, and the level is always included as a string from getCurrentGameLevel.
     */
    private static Map<String, Object> buildPlacementParams(String placement) {
        Map<String, Object> eventParams = new HashMap<>();
        int appUserId = LocalConfigManager.getInstance().getReUserId();
        if (appUserId != 0) {
            eventParams.put("uid", appUserId);
        }
        eventParams.put("level", "" + getCurrentGameLevel());
        if (StringUtils.isNotEmpty(levelName)) {
            eventParams.put("level_name", levelName);
        }
        if (!TextUtils.isEmpty(placement)) {
            eventParams.put("place", placement);
        }
        return eventParams;
    }

    private static Map<String, Object> buildSessionParams(Map extra) {
        // Copies extra into a new HashMap, so the caller's map gets no new keys; later puts
        // override "duration" or "launch_times" if the caller supplied them.
        Map<String, Object> eventParams = (extra == null) ? new HashMap<>(): new HashMap<>(extra);
        eventParams.put("duration", TimeUtils.getPlayDuration());
        eventParams.put("launch_times", LocalConfigManager.getInstance().getLaunchTimes());
        return eventParams;
    }

    /**
     * A null extra becomes an empty map.
     */
    public static void showCheckDialog(Map extra) {
        if (extra == null) {
            extra = new HashMap<>();
        }

        LogEvent.LogEventType eventType = LogEvent.LogEventType.ShowCheckdialog;
        String eventId = eventType.toString();
        Map<String,Object> params = buildAdParams(null);
        MobclickAgent.onEventObject(context, eventId, params);
        // Extra is merged after the Umeng call has been made with params, so only the local event
        // carries the caller's fields.
        params.putAll(extra);
        LogEvent event = new LogEvent(context, eventType);
        event.addParams(params);
        analytics.addEvent(event);
    }

    /**
     * User and level fields plus "place" when given, wrapped with session duration and launch
     * count.
     */
    private static Map<String, Object> buildAdParams(String placement) {
        return buildSessionParams(buildPlacementParams(placement));
    }

    /*
     * Tracked when the bonus is shown
     */
    public static void bonusShown(String placement) {
        // The tracker counter is bumped before the event is sent; the local event is given the
        // placement through its constructor, and its params are built without "place".
        AdFrequencyTracker.getInstance(context).incrementReShownCount();

        LogEvent.LogEventType eventType = LogEvent.LogEventType.BonusShown;
        String eventId = eventType.toString();
        MobclickAgent.onEventObject(context, eventId, buildAdParams(placement));

        LogEvent event = new LogEvent(context, eventType, placement);
        event.addParams(buildPlacementParams(null));
        analytics.addEvent(event);
        logger.infoLog("bonusShown: " + placement);
    }

    /*
     * Tracked when the user clicks the give up button
     */
    public static void giveUpBonus(String placement) {
        // The tracker updates run in this order before the event is sent, and
        // recordReGiveup(false) runs after it is queued.
        AdFrequencyTracker.getInstance(context).incrementReGiveupCount();
        AdFrequencyTracker.getInstance(context).recordSerialOpen(true);
        AdFrequencyTracker.getInstance(context).recordSerialGiveup(false);
        AdFrequencyTracker.getInstance(context).incrementTodayGiveupCount();
        LogEvent.LogEventType eventType = LogEvent.LogEventType.GiveUpBonus;
        String eventId = eventType.toString();
        MobclickAgent.onEventObject(context, eventId, buildAdParams(placement));

        LogEvent event = new LogEvent(context, eventType, placement);
        event.addParams(buildPlacementParams(null));
        analytics.addEvent(event);
        AdFrequencyTracker.getInstance(context).recordReGiveup(false);
        logger.infoLog("giveUpBonus: " + placement);
    }

    /*
     * user withdraw event
     */
    public static void onUserWithdraw(int reward) {
        try {
            // The counter and withdraw total are updated before the params are built, so if a
            // later step throws, the stored values stay changed while the event is lost. Any
            // exception is printed and swallowed.
            int trueWithdrawTimes = LocalConfigManager.getInstance().incrementWithdrawTimes();
            float withdrawTotal = LocalConfigManager.getInstance().addWithdrawTotal(reward);

            LogEvent.LogEventType eventType = LogEvent.LogEventType.UserWithdraw;
            String eventId = eventType.toString();

            Map<String, Object> params = buildSessionParams(null);
            params.put("yl_amount", reward);
            params.put(FIELD_KEY_REWARD_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardAdTimes());
            params.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, LocalConfigManager.getInstance().getInterAdTimes());
            params.put(FIELD_KEY_REWARDED_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardedAdTimes());
            params.put(FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpAdTimes());
            params.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(), 4));
            params.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(), 4));
            params.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f, 4));

            params.put(FIELD_KEY_SPLASH_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(), 4));
            params.put("yl_count", trueWithdrawTimes);
            // The stored withdraw total is divided by 100 for the report, e.g. 350 becomes 3.5.
            params.put("yl_wd_t", cutDecimal(withdrawTotal / 100f, 4));

            MobclickAgent.onEventObject(context, eventId, params);
            LogEvent event = new LogEvent(context, eventType,null);
            event.addParams(params);
            analytics.addEvent(event);
        } catch (Exception le) {
            le.printStackTrace();
        }
    }
    /**
     * Overrides the Umeng setting chosen in initialize: logging on always comes with encryption
     * off, and logging off with encryption on.
     */
    public static void setLoggable(boolean loggable) {

        if (!loggable) {
            UMConfigure.setLogEnabled(false);
            UMConfigure.setEncryptEnabled(true);
        } else {
            UMConfigure.setLogEnabled(true);
            UMConfigure.setEncryptEnabled(false);
        }

    }

    /**
     * The level goes to UMGameAgent and the dispatcher, but MobclickAgent gets no event; the local
     * event carries "user_level" with session fields.
     */
    public static void onUpdatePlayerLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
        Map<String, Object> values = new HashMap<>();
        values.put("user_level", level);
        LogEvent.LogEventType userLevelType = LogEvent.LogEventType.UserLevel;
        Map<String, Object> params = buildSessionParams(values);
        LogEvent event = new LogEvent(context, userLevelType, null);
        event.addParams(params);
        if (eventAdapter != null) {
            eventAdapter.dispatchUpdateUserLevel(level);
        }
        analytics.addEvent(event);
    }

    /*
     * custom event without parameters
     */
    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    /**
     * Sends an internal event type to both Umeng and the local queue with session fields added,
     * and prints and swallows any exception so callers are never interrupted.
     */
    public static void sendInnerEvent(LogEvent.LogEventType eventType, Map<String, Object> params) {
        try {
            Map<String, Object> extra = buildSessionParams(params);
            MobclickAgent.onEventObject(context, eventType.toString(), extra);
            LogEvent event = new LogEvent(context, eventType, null);
            event.addParams(extra);
            analytics.addEvent(event);
        } catch (Exception le) {
            le.printStackTrace();
        }
    }

    /*
     * custom event with parameters
     */
    public static void onEvent(String eventId, Map<String, Object> values) {
        // The raw values are logged before session fields are added.
        logger.debugLog(String.format("onEvent: %s %s", eventId, values));
        Map<String, Object> extra = buildSessionParams(values);

        MobclickAgent.onEventObject(context, eventId, extra);
        long txDuration = TimeUtils.getEventDuration();
        // The event is only queued locally when the event duration is positive and at most the
        // configured "yl_user_event_duration". With the default of 0 no duration qualifies, so the
        // event only reaches Umeng and the dispatcher.
        if (txDuration <= GalnovioConfig.getInt("yl_user_event_duration",0) && txDuration > 0) {
            LogEvent event = new LogEvent(context, eventId, null);
            event.addParams(extra);
            analytics.addEvent(event);
        }
        if (eventAdapter != null) {
            eventAdapter.dispatchEvent(eventId, extra);
        }
        String log = "oneventId: " + eventId + " params: " + extra.toString();
        logger.infoLog(log);
    }

    public static String getCurrentLevelName() {
        return levelName;
    }

    /**
     * Takes the level number from the persisted level id rather than from the name, then
     * increments that id at the end, so the next named start gets the next number.
     */
    public static void onLevelStart(String levelName) {
        int levelId = LocalConfigManager.getInstance().getLevelId();
        AdFrequencyTracker.getInstance(context).setStageNo(levelId);
        AdFrequencyTracker.getInstance(context).incrementStageCount();
        AdFrequencyTracker.getInstance(context).incrementLocalStageCount();
        GalnovioEvents.levelName = levelName;
        GalnovioEvents.currentLevel = levelId;
        LocalConfigManager.getInstance().setLastGameLevel("" + levelId);
        // Raises the in-memory maximum, e.g. starting level 3 after level 7 leaves maxLevel at 7.
        maxLevel = Math.max(levelId, maxLevel);
        UMGameAgent.startLevel(String.valueOf(levelId));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.LevelStart);
        Map<String, Object> values = new HashMap<>();
        values.put("level", ""+levelId);
        values.putAll(buildTotalsParams());
        values.put("name", levelName);
        // The name is sent under both "name" and "level_name", and the "level" field holds the
        // numeric id.
        values.put("level_name", levelName);
        values.putAll(buildLevelStepParams());
        event.addParams(values);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchLevelStart(levelName);
        }
        logger.infoLog("onLevelStart: " + levelId);
        LocalConfigManager.getInstance().incrementLevelId();
    }

    /**
     * Unlike the named overload it neither sets levelName nor advances the persisted level id.
     */
    public static void onLevelStart(int levelId) {
        AdFrequencyTracker.getInstance(context).setStageNo(levelId);
        AdFrequencyTracker.getInstance(context).incrementStageCount();
        AdFrequencyTracker.getInstance(context).incrementLocalStageCount();
        GalnovioEvents.currentLevel = levelId;
        LocalConfigManager.getInstance().setLastGameLevel("" + levelId);
        maxLevel = Math.max(levelId, maxLevel);
        UMGameAgent.startLevel(String.valueOf(levelId));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.LevelStart);
        Map<String, Object> values = new HashMap<>();
        values.put("level", ""+levelId);
        values.putAll(buildTotalsParams());
        values.putAll(buildLevelStepParams());
        event.addParams(values);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchLevelStart("" + levelId);
        }
        logger.infoLog("onLevelStart: " + levelId);
    }

    /**
     * Up to nine digits is always inside int range, so Integer.valueOf cannot overflow; "12" goes
     * through onLevelStart(12), while "boss_1" only reaches UMGameAgent and records no local
     * event.
     */
    public static void onLevelStartOcean(String levelId) {
        if(levelId.matches("[0-9]{1,9}")) {
            onLevelStart(Integer.valueOf(levelId));
        } else {
            UMGameAgent.startLevel(levelId);
            logger.infoLog("onLevelStartOcean to umeng: " + levelId);
        }
    }

    /**
     * Passing a level sets the tracker's trigger, open and give-up flags before the finish is
     * reported.
     */
    public static void onLevelPassed(int levelId) {
        AdFrequencyTracker.getInstance(context).setReTrigger(true);
        AdFrequencyTracker.getInstance(context).recordReOpen(true);
        AdFrequencyTracker.getInstance(context).recordReGiveup(true);
        UMGameAgent.finishLevel(String.valueOf(levelId));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.LevelComplete);
        Map<String, Object> values = new HashMap<>();
        values.put("level", ""+levelId);
        values.putAll(buildTotalsParams());
        values.putAll(buildLevelStepParams());
        event.addParams(values);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchLevelPassed("" + levelId);
        }
        logger.infoLog("onLevelPassed: " + levelId);
    }

    public static void onLevelPassed(String levelName) {
        // onLevelStart(String) leaves the persisted id one past the level it reported, so
        // subtracting 1 gives back that level: a start at id 5 leaves 6 stored, and this reports
        // 5.
        int levelId = LocalConfigManager.getInstance().getLevelId() - 1;
        AdFrequencyTracker.getInstance(context).setReTrigger(true);
        AdFrequencyTracker.getInstance(context).recordReOpen(true);
        AdFrequencyTracker.getInstance(context).recordReGiveup(true);
        UMGameAgent.finishLevel(String.valueOf(levelId));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.LevelComplete);
        Map<String, Object> values = new HashMap<>();
        values.put("level", ""+levelId);
        values.putAll(buildTotalsParams());
        values.put("name", levelName);
        values.put("level_name", levelName);
        values.putAll(buildLevelStepParams());
        event.addParams(values);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchLevelPassed(levelName);
        }
        logger.infoLog("onLevelPassed: " + levelId);
    }

    /**
     * Same digit rule as onLevelStartOcean; non-numeric ids reach UMGameAgent only.
     */
    public static void onLevelPassedOcean(String levelId) {
        if(levelId.matches("[0-9]{1,9}")) {
            onLevelPassed(Integer.valueOf(levelId));
        } else {
            UMGameAgent.finishLevel(levelId);
            logger.infoLog("onLevelPassedOcean to umeng: " + levelId);
        }
    }

    public static void onLevelFailed(int levelId) {
        AdFrequencyTracker.getInstance(context).setReTrigger(true);
        AdFrequencyTracker.getInstance(context).recordReOpen(true);
        AdFrequencyTracker.getInstance(context).recordReGiveup(true);
        UMGameAgent.failLevel(String.valueOf(levelId));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.LevelFail);
        Map<String, Object> values = new HashMap<>();
        values.put("level", ""+levelId);
        values.putAll(buildTotalsParams());
        values.putAll(buildLevelStepParams());
        event.addParams(values);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchLevelFailed("" + levelId);
        }
        logger.infoLog("onLevelFailed: " + levelId);
    }

    /**
     * Uses the same minus one as onLevelPassed(String), so a fail after a named start reports the
     * id that start used.
     */
    public static void onLevelFailed(String levelName) {
        int levelId = LocalConfigManager.getInstance().getLevelId() - 1;
        AdFrequencyTracker.getInstance(context).setReTrigger(true);
        AdFrequencyTracker.getInstance(context).recordReOpen(true);
        AdFrequencyTracker.getInstance(context).recordReGiveup(true);
        UMGameAgent.failLevel(String.valueOf(levelId));
        LogEvent event = new LogEvent(context, LogEvent.LogEventType.LevelFail);
        Map<String, Object> values = new HashMap<>();
        values.put("level", ""+levelId);
        values.putAll(buildTotalsParams());
        values.put("name", levelName);
        values.put("level_name", levelName);
        values.putAll(buildLevelStepParams());
        event.addParams(values);
        analytics.addEvent(event);
        if (eventAdapter != null) {
            eventAdapter.dispatchLevelFailed(levelName);
        }
        logger.infoLog("onLevelFailed: " + levelId);
    }

    /**
     * Same digit rule as onLevelStartOcean; non-numeric ids reach UMGameAgent only.
     */
    public static void onLevelFailedOcean(String levelId) {
        if(levelId.matches("[0-9]{1,9}")) {
            onLevelFailed(Integer.valueOf(levelId));
        } else {
            UMGameAgent.failLevel(levelId);
            logger.infoLog("onLevelFailedOcean to umeng: " + levelId);
        }
    }

    /**
     * Reports the most recently uploaded guide step, e.g. ["1_intro", "2_move"] gives "yl_step" =
     * "2_move"; a null or empty list gives an empty map.
     */
    private static Map<String, Object> buildLevelStepParams() {
        Map<String, Object> eventParams = new HashMap<>();
        List<String> uploadedSteps = LocalConfigManager.getInstance().getUserGuideSteps();
        if (uploadedSteps != null && !uploadedSteps.isEmpty()) {
            eventParams.put("yl_step", uploadedSteps.get(uploadedSteps.size() - 1));
        }
        return eventParams;
    }

    public static void onResume() {
        if (eventAdapter != null) {
            eventAdapter.dispatchResume();
        }
    }

    /**
     * Lazily restores the level from the last persisted level when none is set in memory; a stored
     * value that is not all digits leaves it at 0, and 0 is returned.
     */
    public static int getCurrentGameLevel() {
        if (currentLevel == 0) {
            String level = LocalConfigManager.getInstance().getLastGameLevel();
            if (level.matches("[0-9]{1,}")) {
                currentLevel = Integer.parseInt(level);
            }
        }
        return currentLevel;
    }

    public static int getMaxGameLevel() {
        return maxLevel;
    }

    public static Map getUserDetails() {
        Map<String, Object> params = new HashMap<>();
        // The play duration is divided by 1000 before being split into hours, minutes and seconds,
        // e.g. 3,725,000 gives "01:02:05".
        long duration = TimeUtils.getPlayDuration() / 1000;
        long h = duration / 3600;
        long m = (duration %3600) / 60;
        long s = duration % 60;
        String time = String.format("%02d:%02d:%02d", h, m, s);
        params.put("duration", time);
        params.put("launch_times", LocalConfigManager.getInstance().getLaunchTimes());
        int trueRewardedCountTotal = LocalConfigManager.getInstance().getRewardAdTimes();
        int trueInterstitialCountTotal = LocalConfigManager.getInstance().getInterAdTimes();
        int trueRewardedTimes = LocalConfigManager.getInstance().getRewardedAdTimes();
        int trueSplashTotal = LocalConfigManager.getInstance().getSpAdTimes();
        params.put("rewardShownTimes", trueRewardedCountTotal);
        params.put("interstitialShownTimes", trueInterstitialCountTotal);
        params.put("rewardedTimes", trueRewardedTimes);
        params.put("splashShownTimes", trueSplashTotal);
        params.put("iap_total", cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f, 4));
        params.put("packageName", AppUtils.getPackageName(GameSDK.getMainContext()));
        params.put("appVersion", AppUtils.getAppVersion(GameSDK.getMainContext()));
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("did",GameSDK.getGalnovioDeviceId());
        // The install time is formatted with the device's default locale and time zone.
        String installTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(LocalConfigManager.getInstance().getInstallTime()));
        params.put("installTime", installTime);
        return params;
    }

    /**
     * Builds the BigDecimal from the float's exact binary value, rounds half up to the given
     * number of places, then converts back to float. For example 0.12345f is stored slightly above
     * 0.12345, so it rounds to 0.1235.
     */
    public static float cutDecimal(float value, int remain) {
        BigDecimal decimal = new BigDecimal(value);
        BigDecimal rounded = decimal.setScale(remain, BigDecimal.ROUND_HALF_UP);
        return rounded.floatValue();
    }

    /**
     * Stores the eCPM with false as the flag, whereas rewarded impressions that carry an eCPM
     * store it with true.
     */
    public static void setEcpm(float ecpm) {
        LocalConfigManager.getInstance().setUserGlobalEcpm(ecpm, false);
    }

    /**
     * setMediationName 中介名称
     */
    public static void setMediationName(String mediationName) {
        GalnovioEvents.mediationName = mediationName;
    }

    public static String getMediationName() {
        return GalnovioEvents.mediationName;
    }

    /**
     * Same flow as enterGame: one params map goes to both Umeng and the local event.
     */
    public static void onFirstBonusSceneShown() {
        LogEvent.LogEventType eventType = LogEvent.LogEventType.FirstBonusShown;
        String eventId = eventType.toString();
        Map<String,Object> params = buildAdParams(null);
        MobclickAgent.onEventObject(context, eventId, params);
        LogEvent event = new LogEvent(context, eventType);
        event.addParams(params);
        analytics.addEvent(event);
        logger.infoLog("onFirstRedShown");
    }

    /**
     * Same flow as onFirstBonusSceneShown with the bonus open event type.
     */
    public static void onFirstBonusOpen() {
        LogEvent.LogEventType eventType = LogEvent.LogEventType.FirstBonusOpen;
        String eventId = eventType.toString();
        Map<String,Object> params = buildAdParams(null);
        MobclickAgent.onEventObject(context, eventId, params);
        LogEvent event = new LogEvent(context, eventType);
        event.addParams(params);
        analytics.addEvent(event);
        logger.infoLog("onFirstRedOpen");
    }

}
