/*
 * Keeps the SDK's local state in one process-wide singleton that wraps the private gamesdk.conf
 * preferences file and holds the latest heartbeat configuration in memory. init must run first,
 * because getInstance throws until it has and every preference-backed method needs the file it
 * opens. handleResponse takes each successful heartbeat reply, applies its endpoint, interval,
 * debug flag and ad networks, saves the payload as JSON under resp_data and notifies the listener;
 * the AB test and cloud config getters read the live payload or fall back to that JSON. Most other
 * members read or write single keys, add to stored counters and totals, or keep JSON-encoded score
 * and ranking maps, some scoped by account id, today's date or the current month.
 */
package com.milefen.gaming.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.SdkConfig;
import com.milefen.gaming.ads.AdNetworkConfig;
import com.milefen.gaming.analytics.HeartbeatResponse;
import com.milefen.gaming.analytics.HeartbeatResponseData;
import com.milefen.gaming.toolbox.RedEnvelopeBuff;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.RankingItem;
import com.milefen.gaming.toolbox.ResponseData;
import com.milefen.gaming.toolbox.TaskConfig;
import com.milefen.gaming.toolbox.achievement.AchievementModel;
import com.milefen.gaming.toolbox.mission.MissionConfig;
import com.milefen.gaming.toolbox.signin.SigninConfig;
import com.milefen.gaming.utils.Logger;
import com.milefen.gaming.utils.StringUtils;
import com.milefen.gaming.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalConfigManager {

    private static Logger logger = new Logger(LocalConfigManager.class.getSimpleName());
    /**
     * Private, and only init assigns it, so it stays set for the life of the process once created.
     */
    private static LocalConfigManager instance;
    /**
     * Null until init attaches the file right after construction.
     */
    private SharedPreferences preferences = null;
    private boolean debugMode = false;
    /**
     * Defaults to 60 until a heartbeat reply replaces it; toString labels it in seconds.
     */
    private int heartbeatInterval = 60;
    /**
     * Latest heartbeat payload from a code-0 reply, or null before one arrives.
     */
    private HeartbeatResponseData response = null;
    public Map<String, Boolean> switches = new HashMap<>();
    public Map<String, ResponseData> taskMap = new HashMap<>();
    public long updateTime = 0;
    private Integer rewardRecord;
    private List<RedEnvelopeBuff> redEnvelopeBuffs;
    public Map<String, RedEnvelopeTools> redEnvelopeTools = new HashMap<>();
    private List<RankingItem> redEnvelopeTasks;
    private RedEnvelopeConfig redEnvelopeConfig;

    private Integer reUserId;
    public int levelId;
    /**
     * Rebuilt by every applyConfig and keyed by network id, with the first config for an id kept.
     */
    private Map<Integer, AdNetworkConfig> adNetConfigs;
    /**
     * Single slot, so a second listener replaces the first.
     */
    private ConfigUpdateListener updateListener = null;
    private String installChannel;
    private String userLoginDate;
    private String payMessage;
    private String cachedMessage;
    private String installVersion;
    private List<AchievementModel> achievements;
    private boolean redEnvelopeLoaded;
    private List userGuideSteps;
    private int pendingCount;
    private SigninConfig signinConfig;
    private long installTime;
    /**
     * Held only in memory, so it is 0 again in each new process until setFirstLoginTime runs.
     */
    private long firstLoginTime;
    /**
     * Set by markSessionStart; while 0, getSessionStartTime falls back to the first login time.
     */
    private long sessionStartTime;
    private int withdrawTimes;
    private int rewardAdTimes;
    private int spAdTimes;
    private int rewardedAdTimes;
    private int interAdTimes;
    private String lastGameLevel;
    /**
     * Kept only in memory, unlike most values here, so it is lost when the process ends.
     */
    private String userToken;
    private long launchTimes;
    private Long actTime;
    private long parentUserId;
    private String parentUserInfo;
    private Integer userLevel;
    public Map<String, String> extraParams;

    /**
     * Private so that init is the only way to create the instance; init attaches the preferences
     * right afterwards.
     */
    private LocalConfigManager(Context context) {
    }

    /**
     * Creates the singleton once; later calls log a warning and return, so the first context
     * passed is the one used. After opening the preferences file, it records SDK version 105 under
     * svc when the stored value differs, then logs every stored preference.
     */
    public static void init(Context context) {
        if (null != instance) {
            Log.w("GalnovioSDK", LocalConfigManager.class.getSimpleName() + " already initialized");
            return;
        }
        instance = new LocalConfigManager(context);
        instance.preferences = context.getSharedPreferences("gamesdk.conf", Context.MODE_PRIVATE);
        if (instance.response != null) {
            instance.applyConfig(instance.response);
        }
        // A fresh install reads 0 here, so the change is logged and written once; on later
        // launches the values match and nothing is written.
        if (105 != instance.getSdkVersion()) {
            logger.infoLog(String.format("SDK version changed from %d to %d", instance.getSdkVersion(), 105));
            instance.setSdkVersion(105);
        }
        logPersistentConfig();
    }

    /**
     * Copies into memory the parts of a heartbeat payload that other methods read; only the event
     * endpoint is persisted.
     */
    private void applyConfig(HeartbeatResponseData response) {

        // Only a non-null event entry is written, so a reply without one keeps the previously
        // stored host.
        if (null != response.getEndpoints() && response.getEndpoints() instanceof Map && null != response.getEndpoints().get("event")) {
            String eventHost = response.getEndpoints().get("event");
            preferences.edit().putString("event", eventHost).apply();
        }
        heartbeatInterval = response.getHeartbeatInterval();
        debugMode = response.isDebugMode();

        // Rebuilt from scratch, so networks missing from the latest reply disappear, and a null
        // list leaves the map empty.
        adNetConfigs = new HashMap<>();
        if (null != response.getAdNetworks()) {
            for (AdNetworkConfig adNetConf : response.getAdNetworks()) {
                // For repeated network ids the first config wins and later ones are logged and
                // skipped; ids 3, 3, 7 give a map with two entries.
                if (adNetConfigs.keySet().contains(adNetConf.getNetworkId())) {
                    logger.warnLog("duplicate ad network config: " + adNetConf);
                    continue;
                }
                adNetConfigs.put(adNetConf.getNetworkId(), adNetConf);
            }
        }

    }

    /**
     * Goes through getInstance, so it throws before init.
     */
    public static void setUpdateListener(ConfigUpdateListener configUpdateListener) {
        LocalConfigManager.getInstance().updateListener = configUpdateListener;
    }

    /**
     * Prefers the live heartbeat payload. Otherwise it parses the resp_data JSON that
     * handleResponse saved, which may come from an earlier launch, and returns its ab_test object,
     * or a new empty map when nothing is saved or ab_test is missing or not an object. Gson
     * returns numbers parsed from that JSON as Double.
     */
    public static Map<String, Object> getAbTestMap() {

        if (getInstance().response != null && getInstance().response.getAbTest() != null) {
            return getInstance().response.getAbTest();
        }

        String json = getInstance().preferences
                .getString("resp_data", null);

        if (json != null) {
            Map<String, Object> maps = new Gson().fromJson(json, Map.class);
            return maps.containsKey("ab_test") && maps.get("ab_test") instanceof Map ? (Map) maps.get("ab_test") : new HashMap<>();
        }

        return new HashMap<>();
    }

    /**
     * Uses the same fallback order as getAbTestMap, but for the cloud_config object.
     */
    public static Map<String, Object> getCloudConfigMap() {

        if (getInstance().response != null && getInstance().response.getCloudConfig() != null) {
            return getInstance().response.getCloudConfig();
        }

        String json = getInstance().preferences
                .getString("resp_data", null);

        if (json != null) {
            Map<String, Object> maps = new Gson().fromJson(json, Map.class);
            return maps.containsKey("cloud_config") && maps.get("cloud_config") instanceof Map ? (Map) maps.get("cloud_config") : new HashMap<>();
        }

        return new HashMap<>();
    }

    /**
     * Throws IllegalStateException before init; the message depends on whether GameSDK reports
     * itself initialized.
     */
    public static LocalConfigManager getInstance() {
        if (instance == null) {
            if (GameSDK.isInitialized()) {
                throw new IllegalStateException("LocalConfigManager has not been initialized, please call init() first.");
            } else {
                throw new IllegalStateException(String.format("%s has not been successfully initialized", "Galnovio SDK"));
            }
        }
        return instance;
    }

    /**
     * Static and reads instance directly, so it may only run once init has set both instance and
     * its preferences; it prints every key and value only when the logger allows it.
     */
    private static void logPersistentConfig() {
        if (logger.isLoggable()) {
            logger.infoLog("================Local persistent config================");
            Map<String, ?> confMap = instance.preferences.getAll();
            for (Map.Entry e : confMap.entrySet()) {
                logger.infoLog(String.format("%s: %s", e.getKey(), e.getValue()));
            }
            logger.infoLog("========================================================");
        }
    }

    public String getDeviceOaid() {
        return preferences.getString("device_oaid", null);
    }

    /**
     * Reloads from preferences while the cached value is 0, so a stored 0 means the file is read
     * again on each call.
     */
    public long getParentUserId() {
        if (parentUserId == 0) {
            parentUserId = preferences.getLong("parent_user_id", 0);
        }
        return parentUserId;
    }

    /**
     * Reloads from preferences while the cache is null or empty; an absent key yields an empty
     * string.
     */
    public String getParentUserInfo() {
        if (StringUtils.isEmpty(parentUserInfo)) {
            parentUserInfo = preferences.getString("parent_user_info", "");
        }
        return parentUserInfo;
    }

    /**
     * Returns the cached field only when it is an empty string. In every other case, including
     * null, it reads pay_message from preferences, which setPayMessage keeps in step with the
     * field.
     */
    public String getPayMessage() {
        if (payMessage != null && payMessage.isEmpty()) {
            return payMessage;
        }
        return preferences.getString("pay_message", null);
    }

    public Integer getUserLevel() {
        return userLevel;
    }

    /**
     * While unset, each call returns a new empty list, so adding to it stores nothing.
     */
    public List<RankingItem> getRedEnvelopeTasks() {
        if (redEnvelopeTasks == null) {
            return new ArrayList<>();
        }
        return redEnvelopeTasks;
    }

    /**
     * Null until setRedEnvelopeConfig runs.
     */
    public RedEnvelopeConfig getRedEnvelopeConfig() {
        return redEnvelopeConfig;
    }

    /**
     * Reloads while the cache is null or 0, and returns 0 rather than null when nothing is stored.
     */
    public Integer getReUserId() {
        if (reUserId == null || reUserId == 0) {
            reUserId = preferences.getInt("re_user_id", 0);
        }
        return reUserId;
    }

    public int getRewardAdTimes() {
        return preferences.getInt("reward_ad_times", 0);
    }

    public float getAtRewardValue() {
        return preferences.getFloat("at_reward_value", 0);
    }

    public int getRewardedAdTimes() {
        return preferences.getInt("rewarded_ad_times", 0);
    }

    /**
     * Returns 0 until a version has been recorded; init compares against this value.
     */
    public int getSdkVersion() {
        return preferences.getInt("svc", 0);
    }

    public String getCachedMessage() {
        return cachedMessage;
    }

    /**
     * While unset, each call returns a new default object that is not kept.
     */
    public SigninConfig getSigninConfig() {
        if (signinConfig == null) {
            return new SigninConfig();
        }
        return signinConfig;
    }

    public int getSpAdTimes() {
        return preferences.getInt("sp_ct", 0);
    }

    /**
     * The default {} makes this an empty map rather than null when nothing was ever set; Gson
     * returns numbers as Double.
     */
    public Map getStateControl() {
        String json = preferences
                .getString("state_control", "{}");

        return new Gson().fromJson(json, Map.class);
    }

    public String getThirdAuth() {
        return preferences.getString("third_auth", null);
    }

    /**
     * Formats the current moment in the device's default time zone as a ten-character yyyy-MM-dd
     * string. The per-day keys and the today entries of the score and ranking maps compare against
     * it, so they roll over at local midnight.
     */
    public String getTodayDate() {
        Date current = new Date();
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(current);
        return date;
    }

    /**
     * The key joins the account id, a fixed label and today's date, so each account gets a new
     * counter each day and older days' entries remain in the file; with no account id the prefix
     * is empty.
     */
    public long getTodayUsedTime() {

        String accountId = GameSDK.getAccountId() == null ? "" : GameSDK.getAccountId();
        String key = accountId + "today_used_time" + getTodayDate();
        return preferences.getLong(key, 0);
    }

    public String getUserToken() {
        return this.userToken;
    }

    public int getUserRebate() {
        return preferences.getInt("user_rebate", 0);
    }

    public Integer getRewardRecord() {
        return rewardRecord;
    }

    /**
     * Rereads the stored count on each call and refreshes the field with it.
     */
    public int getWithdrawTimes() {
        withdrawTimes = preferences.getInt("withdraw_times", 0);
        return withdrawTimes;
    }

    public float getWithdrawTotal() {
        return preferences.getFloat("withdraw_total", 0);
    }

    public float getAtSpTotal() {
        return preferences.getFloat("at_sp_t", 0);
    }

    public boolean isActivation() {
        return preferences.getBoolean("is_activation", false);
    }

    /**
     * Adds to the stored total and returns the new sum; 2.5 stored plus 1.0 stores and returns
     * 3.5. apply writes to disk asynchronously, but the preferences return the new value right
     * away.
     */
    public float addIapTotalValue(float addValue) {
        float oldValue = getIapTotalValue();
        float totalValue = oldValue + addValue;
        preferences.edit().putFloat("iap_total_value", totalValue).apply();
        return totalValue;
    }

    /**
     * The key embeds the version string, so the count starts from 0 again for each new version.
     */
    public int getLastCheckUpdateTimes(String currentVersion) {
        String lastCheckUpdateTimes = "last_check_update_times" + currentVersion;
        return preferences.getInt(lastCheckUpdateTimes, 0);
    }

    /**
     * While unset, each call returns a new empty list that is not kept.
     */
    public List<AchievementModel> getAchievements() {
        if (this.achievements == null) {
            return new ArrayList<>();
        }
        return this.achievements;
    }

    /**
     * Without replace, a value is written only while the stored one is 0 or below, so the first
     * positive ecpm stays; with replace the new value is always written.
     */
    public void setUserGlobalEcpm(float userGlobalEcpm, boolean replace) {
        if (!replace && getUserGlobalEcpm() > 0) { // replace exist user global ecpm
            return;
        }
        preferences.edit().putFloat("user_global_ecpm", userGlobalEcpm).apply();
    }

    public void setPendingCount(int count) {
        this.pendingCount = count;
    }

    public void setLastCheckUpdateTimes(int times, String currentVersion) {
        String lastCheckUpdateTimes = "last_check_update_times" + currentVersion;
        preferences.edit().putInt(lastCheckUpdateTimes, times).apply();
    }

    public void setDownloadApkId(long apkId) {
        preferences.edit().putLong("download_apk_id", apkId).apply();
    }

    /**
     * TimeUtils.update runs first, outside the lock, even for a null or failed reply. Only code 0
     * is applied: a positive install time becomes the act time, the payload is applied and saved
     * as JSON for the getters' fallback, the preferences are logged, and the listener is called
     * while the lock is still held.
     */
    public void handleResponse(HeartbeatResponse resp) {

        TimeUtils.update(resp);

        synchronized (this) {

            if (null != resp && 0 == resp.getCode()) {
                // Assigned before the null check, so a code-0 reply without data clears the live
                // payload and the map getters fall back to the saved JSON.
                response = resp.getData();

                if (null != response) {
                    if (response.getInstallTime() > 0) {
                        // getInstance returns this same object, and its synchronized setter
                        // re-enters the lock already held here.
                        LocalConfigManager.getInstance().setActTime(response.getInstallTime());
                    }

                    applyConfig(response);

                    // The saved payload is the only source for getAbTestMap and getCloudConfigMap
                    // until a heartbeat arrives in a later process.
                    preferences.edit()
                            .putString("resp_data", response.toJson())
                            .apply();

                    logger.debugLog("Conf updated: " + preferences.getAll());
                    logPersistentConfig();

                    if (null != updateListener) {
                        updateListener.onLocalConfigUpdated();
                    }
                }
            }
        }
    }

    public void setRedEnvelopeConfig(RedEnvelopeConfig config) {
        this.redEnvelopeConfig = config;
    }

    /**
     * Saves taskConfig only when the stored mission data has no date or is dated another day, so a
     * second call on the same day keeps the first config and any counts reduced since. A null
     * taskConfig leaves the stored data as it is.
     */
    public void initMissionTask(TaskConfig taskConfig) {

        String json = preferences
                .getString("mission_task", "{}");

        Gson gson = new Gson();
        Map conf = gson.fromJson(json, Map.class);

        String day = (String) conf.get("today");

        if (day == null || !getTodayDate().equals(day)) {
            if (taskConfig != null) {
                conf.clear();
                conf.put("today", getTodayDate());
                // The task is saved as a JSON string nested inside the outer map, which is why
                // getMissionTask decodes it twice.
                conf.put("mission_task", gson.toJson(taskConfig, TaskConfig.class));
                json = gson.toJson(conf, Map.class);
                preferences.edit().putString("mission_task", json).apply();
            }
        }
    }

    public void setSigninConfig(SigninConfig signinConfig) {
        this.signinConfig = signinConfig;
    }

    /**
     * Logs the value stored before the overwrite; a null argument throws NullPointerException when
     * it is unboxed for putInt.
     */
    public void setReUserId(Integer reUserId) {
        synchronized (this) {
            this.reUserId = reUserId;
            Log.d("LocalConfigManager", "setReUserId: " + preferences.getInt("re_user_id", 0));
            preferences.edit().putInt("re_user_id", reUserId).apply();
        }
    }

    /**
     * A null argument throws NullPointerException when it is unboxed for putLong, after the field
     * has already been set.
     */
    public void setActTime(Long actTime) {
        synchronized (this) {
            this.actTime = actTime;
            preferences.edit().putLong("act_time", actTime).apply();
        }
    }

    /**
     * Keeps only ArrayList instances; any other list type, or null, leaves the previous value in
     * place.
     */
    public void setAchievements(List<AchievementModel> list) {
        if (list instanceof ArrayList) {
            this.achievements = list;
        }
    }

    public void setStateControl(Map map) {
        String json = new Gson().toJson(map);
        preferences.edit()
                .putString("state_control", json)
                .apply();
    }

    public void setActivation(boolean isActivation) {
        preferences.edit().putBoolean("is_activation", isActivation).apply();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Adds to the stored interstitial total and returns the new sum; with nothing stored it starts
     * from 0.
     */
    public float addAtInterstitialValue(float atInterstitialValue) {
        float oldAtInterstitialValue = getAtInterstitialValue();
        float newAtInterstitialValue = oldAtInterstitialValue + atInterstitialValue;
        preferences.edit().putFloat("at_interstitial_value", newAtInterstitialValue).apply();
        return newAtInterstitialValue;
    }

    /**
     * saveHistoryRanking stores values as strings, hence the parse; -1 means no ranking exists for
     * the key.
     */
    public int getHistoryRanking(String key) {

        String json = preferences
                .getString("history_ranking", "{}");

        Gson gson = new Gson();
        Map conf = gson.fromJson(json, Map.class);
        if (conf.containsKey(key)) {
            int score = Integer.parseInt((String) conf.get(key));
            return score;
        }
        return -1;
    }

    /**
     * Reloads from act_time while the cache is null or 0, and returns 0 when nothing is stored.
     */
    public Long getActTime() {
        if (this.actTime == null || this.actTime == 0) {
            this.actTime = preferences.getLong("act_time", 0);
        }
        return this.actTime;
    }

    /**
     * substring(0, 7) keeps the year and month, so the key changes each month and a new month
     * reads 0.
     */
    public void saveMonthPrice(int price) {
        String key = getTodayDate().substring(0, 7) + "month_price";
        preferences.edit().putInt(key, price).apply();
    }

    public int getMonthPrice() {
        String key = getTodayDate().substring(0, 7) + "month_price";
        int price = preferences.getInt(key, 0);
        return price;
    }

    /**
     * Overwrites the ranking without comparing; saveHistoryScore, by contrast, keeps only higher
     * values. The read, change and write run under the lock so that concurrent saves do not drop
     * each other's keys.
     */
    public void saveHistoryRanking(int ranking, String key) {

        synchronized (this) {

            String rankingJson = preferences
                    .getString("history_ranking", "{}");

            Gson gson = new Gson();
            Map rankingList = gson.fromJson(rankingJson, Map.class);

            rankingList.put(key, "" + ranking);

            rankingJson = gson.toJson(rankingList);
            preferences.edit()
                    .putString("history_ranking", rankingJson)
                    .apply();
        }
    }

    /**
     * Writes only while no nonzero install time is known; getInstallTime loads and caches the
     * stored value.
     */
    public void setInstallTimeIfUnset(long installTime) {
        if (this.getInstallTime() != 0) {
            return;
        }
        preferences.edit().putLong("install_time", installTime).apply();
    }

    public void setRewardRecord(Integer rewardRecord) {
        this.rewardRecord = rewardRecord;
    }

    /**
     * Formats epoch milliseconds as a local yyyy-MM-dd date; a null argument throws when it is
     * unboxed.
     */
    public void setUserLoginDate(Long loginDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String loginDateStr = formatter.format(new Date(loginDate));
        preferences.edit().putString("user_login_date", loginDateStr).apply();
        this.userLoginDate = loginDateStr;
    }

    public void setRedEnvelopeBuffs(List<RedEnvelopeBuff> list) {
        this.redEnvelopeBuffs = list;
    }

    public void setRedEnvelopeLoaded(boolean loaded) {
        this.redEnvelopeLoaded = loaded;
    }

    public boolean isRedEnvelopeLoaded() {
        return this.redEnvelopeLoaded;
    }

    /**
     * Adds to the stored reward total and returns the new sum; with nothing stored it starts from
     * 0.
     */
    public float addAtRewardValue(float atRewardValue) {
        float oldAtRewardValue = getAtRewardValue();
        float newAtRewardValue = oldAtRewardValue + atRewardValue;
        preferences.edit().putFloat("at_reward_value", newAtRewardValue).apply();
        return newAtRewardValue;
    }

    /**
     * When nothing is stored yet, it writes an empty JSON object so that later parses in
     * saveHistoryScore find a map; a missing key reads as 0.
     */
    public int getHistoryScore(String key) {
        String scoreJson = preferences
                .getString("history_score", "");

        if (scoreJson.length() > 0) {
            Gson gson = new Gson();
            Map scores = gson.fromJson(scoreJson, Map.class);
            if (scores.containsKey(key)) {
                int score = Integer.parseInt((String) scores.get(key));
                return score;
            }
        } else {
            Map scores = new HashMap();
            Gson gson = new Gson();
            scoreJson = gson.toJson(scores);
            preferences.edit()
                    .putString("history_score", scoreJson)
                    .apply();
        }
        return 0;
    }

    /**
     * If the first login time is also 0, it returns 0 and tries the fallback again on the next
     * call.
     */
    public long getSessionStartTime() {
        // fall back to the first login time
        if (sessionStartTime == 0) {
            sessionStartTime = getFirstLoginTime();
        }
        return sessionStartTime;
    }

    public void setSdkVersion(int sdkVersion) {
        synchronized (this) {
            preferences.edit()
                    .putInt("svc", sdkVersion)
                    .apply();
        }
    }

    /**
     * Keeps the maximum for each key: with 80 stored, 75 changes nothing and 90 is written.
     * getHistoryScore runs first and creates the empty map when none exists, so the parse below
     * has something to read. Scores of 0 or below are never written, because a missing key reads
     * as 0.
     */
    public void saveHistoryScore(int score, String key) {
        synchronized (this) {
            if (score > getHistoryScore(key)) {
                String scoreJson = preferences
                        .getString("history_score", "");

                Gson gson = new Gson();
                Map scores = gson.fromJson(scoreJson, Map.class);

                scores.put(key, "" + score);

                scoreJson = gson.toJson(scores);
                preferences.edit()
                        .putString("history_score", scoreJson)
                        .apply();
            }
        }
    }

    public void setLastCheckUpdateTs(long timestamp) {
        preferences.edit().putLong("last_check_update_ts", timestamp).apply();
    }

    /**
     * Caches the list and persists it as JSON; getUserGuideSteps reparses it, so numbers come back
     * as Double.
     */
    public void setUserGuideSteps(List steps) {
        userGuideSteps = steps;
        String json = new Gson().toJson(steps, List.class);
        preferences.edit().putString("user_guide_step", json).apply();
    }

    public void setShouldCloseSplash(boolean shouldClose) {
        preferences.edit().putBoolean("should_close_splash", shouldClose).apply();
    }

    public boolean shouldCloseSplash() {
        return preferences.getBoolean("should_close_splash", false);
    }

    public float addAtSpTotal(float addValue) {
        float oldValue = getAtSpTotal();
        float totalValue = oldValue + addValue;
        preferences.edit().putFloat("at_sp_t", totalValue).apply();
        return totalValue;
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    /**
     * When the stored map is dated another day, it is reset to just today's date and saved, so
     * rankings from earlier days read -1.
     */
    public int getTodayRanking(String key) {

        String rankingJson = preferences
                .getString("today_ranking", "{}");

        Gson gson = new Gson();
        Map rankingList = gson.fromJson(rankingJson, Map.class);
        String day = (String) rankingList.get("today");
        if (day == null || !getTodayDate().equals(day)) {
            rankingList.clear();
            rankingList.put("today", getTodayDate());
            rankingJson = gson.toJson(rankingList);
            preferences.edit()
                    .putString("today_ranking", rankingJson)
                    .apply();
        }

        if (rankingList.containsKey(key)) {
            int score = Integer.parseInt((String) rankingList.get(key));
            return score;
        }
        return -1;
    }

    public void setUserRebate(int point) {
        preferences.edit().putInt("user_rebate", point).apply();
    }

    /**
     * Applies the same daily reset as getTodayRanking, then overwrites the key without comparing;
     * the lock keeps the read, change and write together.
     */
    public void saveTodayRanking(int ranking, String key) {

        synchronized (this) {

            String rankingJson = preferences
                    .getString("today_ranking", "{}");

            Gson gson = new Gson();
            Map rankingList = gson.fromJson(rankingJson, Map.class);

            String day = (String) rankingList.get("today");
            if (day == null || !getTodayDate().equals(day)) {
                rankingList.clear();
                rankingList.put("today", getTodayDate());
            }
            rankingList.put(key, "" + ranking);

            rankingJson = gson.toJson(rankingList);
            preferences.edit()
                    .putString("today_ranking", rankingJson)
                    .apply();
        }
    }

    /**
     * Keeps the first nonzero time for this process only; nothing is persisted.
     */
    public void setFirstLoginTime(long loginTime) {
        if (this.getFirstLoginTime() != 0) {
            return;
        }
        firstLoginTime = loginTime;
    }

    public void setRedEnvelopeTasks(List<RankingItem> tasks) {
        this.redEnvelopeTasks = tasks;
    }

    /**
     * Replaces whatever getSessionStartTime had cached, including its fallback value.
     */
    public void markSessionStart() {
        sessionStartTime = System.currentTimeMillis();
    }

    public float addWithdrawTotal(float addWithdrawTotal) {
        float oldValue = getWithdrawTotal();
        float totalValue = oldValue + addWithdrawTotal;
        preferences.edit().putFloat("withdraw_total", totalValue).apply();
        return totalValue;
    }

    /**
     * Adds to the stored rebate and returns the new total; 10 stored plus 5 stores 15.
     */
    public int addUserRebate(int addRebate) {
        int oldRebate = getUserRebate();
        int newRebate = oldRebate + addRebate;
        preferences.edit().putInt("user_rebate", newRebate).apply();
        return newRebate;
    }

    /**
     * Handles three cases. With nothing stored, it saves a map holding only today's date and
     * returns 0. A map dated another day is cleared to today's date and returns 0. On the same day
     * it returns the stored score for the key, or 0.
     */
    public int getTodayScore(String key) {

        String scoreJson = preferences
                .getString("today_score", "");
        String today = getTodayDate();

        Gson gson = new Gson();
        Map scores = null;
        if (scoreJson.length() > 0) {
            scores = gson.fromJson(scoreJson, Map.class);
            String day = (String) scores.get("today");
            if (!day.equals(today)) {
                scores.clear();
                scores.put("today", today);
                scoreJson = gson.toJson(scores);
                preferences.edit()
                        .putString("today_score", scoreJson)
                        .apply();
                return 0;
            }
            if (scores.containsKey(key)) {
                int score = Integer.parseInt((String) scores.get(key));
                return score;
            }
        } else {
            scores = new HashMap();

            scores.put("today", today);
            scoreJson = gson.toJson(scores);
            preferences.edit()
                    .putString("today_score", scoreJson)
                    .apply();
        }
        return 0;
    }

    /**
     * Scoped by account id, so each account keeps its own birth date; returns an empty string when
     * none is stored.
     */
    public String getBirthDate() {
        String accountId = GameSDK.getAccountId() == null ? "" : GameSDK.getAccountId();
        String birthDate = preferences.getString(accountId + "birth_date", "");
        return birthDate;
    }

    /**
     * getTodayScore runs first and performs the daily reset or first write, so the map parsed next
     * belongs to today. Only a higher score is stored; with 40 stored, 55 is written.
     */
    public void saveTodayScore(int score, String key) {

        synchronized (this) {
            if (score > getTodayScore(key)) {
                String scoreJson = preferences
                        .getString("today_score", "");

                Gson gson = new Gson();
                Map scores = gson.fromJson(scoreJson, Map.class);

                scores.put(key, "" + score);

                scoreJson = gson.toJson(scores);
                preferences.edit()
                        .putString("today_score", scoreJson)
                        .apply();
            }
        }
    }

    public void setParentUserId(long parentUserId) {
        preferences.edit().putLong("parent_user_id", parentUserId).apply();
        this.parentUserId = parentUserId;
    }

    /**
     * Rereads the stored count before adding one, so the field and the file end with the same
     * value.
     */
    public void incrementInterAdTimes() {
        interAdTimes = getInterAdTimes();
        interAdTimes++;
        preferences.edit().putInt("inter_ad_times", interAdTimes).apply();
    }

    public List<RedEnvelopeBuff> getRedEnvelopeBuffs() {
        return this.redEnvelopeBuffs;
    }

    /**
     * Uses the same account-and-date key as getTodayUsedTime, so a new day starts a separate
     * entry.
     */
    public void setTodayUsedTime(long timeValue) {

        String accountId = GameSDK.getAccountId() == null ? "" : GameSDK.getAccountId();
        String key = accountId + "today_used_time" + getTodayDate();
        preferences.edit()
                .putLong(key, timeValue)
                .apply();
    }

    /**
     * Loads a fresh TaskConfig from preferences, calls reduceCount on the first mission whose key
     * matches, and saves the whole task back stamped with today's date. With no stored task it
     * returns without writing; when no key matches, it still rewrites the same task. The new date
     * stamp means a later initMissionTask on the same day keeps these counts.
     */
    public void reduceMissionCount(String missionKey) {

        TaskConfig missionTask = getMissionTask();
        if (missionTask == null) {
            return;
        }
        List<MissionConfig> missionList = missionTask.getMissions();

        for (int i = 0; i < missionList.size(); i++) {
            MissionConfig config = missionList.get(i);
            if (config.getMissionKey().equals(missionKey)) {
                config.reduceCount();
                break;
            }
        }

        String json = preferences
                .getString("mission_task", "{}");

        Gson gson = new Gson();
        Map conf = gson.fromJson(json, Map.class);

        if (missionTask != null) {
            conf.clear();
            conf.put("today", getTodayDate());
            conf.put("mission_task", gson.toJson(missionTask, TaskConfig.class));
            json = gson.toJson(conf, Map.class);
            preferences.edit().putString("mission_task", json).apply();
        }

    }

    /**
     * Rereads the stored count, adds one and writes it back; 0 stored becomes 1.
     */
    public void incrementLaunchTimes() {
        long launchTimes = getLaunchTimes();
        launchTimes++;
        preferences.edit().putLong("launch_times", launchTimes).apply();
        this.launchTimes = launchTimes;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setBirthDate(String birthDate) {
        String accountId = GameSDK.getAccountId() == null ? "" : GameSDK.getAccountId();
        preferences.edit()
                .putString(accountId + "birth_date", birthDate)
                .apply();
    }

    /**
     * Level ids default to 1, so the first increment stores 2.
     */
    public void incrementLevelId() {
        levelId = getLevelId();
        levelId++;
        preferences.edit().putInt("level_id", levelId).apply();
    }

    public long getDownloadApkId() {
        return preferences.getLong("download_apk_id", 0);
    }

    /**
     * Writes the channel only once: it is stored only while the saved channel is empty, so later
     * values are ignored.
     */
    public void setInstallChannel(String channel) {
        if (StringUtils.isEmpty(getInstallChannel())) {
            preferences.edit().putString("install_channel", channel).apply();
        }
    }

    public void incrementRewardAdTimes() {
        int rewardAdTimes = getRewardAdTimes();
        rewardAdTimes++;
        preferences.edit().putInt("reward_ad_times", rewardAdTimes).apply();
        this.rewardAdTimes = rewardAdTimes;
    }

    public float getUserGlobalEcpm() {
        return preferences.getFloat("user_global_ecpm", 0);
    }

    /**
     * Writes the version only once: the first non-empty stored version is kept.
     */
    public void setInstallVersion(String version) {
        if (StringUtils.isEmpty(getInstallVersion())) {
            preferences.edit().putString("install_version", version).apply();
        }
    }

    public void incrementRewardedAdTimes() {
        int rewardedAdTimes = getRewardedAdTimes();
        rewardedAdTimes++;
        preferences.edit().putInt("rewarded_ad_times", rewardedAdTimes).apply();
        this.rewardedAdTimes = rewardedAdTimes;
    }

    /**
     * Built from the static SdkConfig.eventHost on each call.
     */
    public String getReportUrl() {
        return SdkConfig.eventHost + "/v1/report";
    }

    public void setLastGameLevel(String level) {
        synchronized (this) {
            this.lastGameLevel = level;
            preferences.edit().putString("last_game_level", lastGameLevel).apply();
        }
    }

    public void incrementSpAdTimes() {
        int spAdTimes = getSpAdTimes();
        spAdTimes++;
        preferences.edit().putInt("sp_ct", spAdTimes).apply();
        this.spAdTimes = spAdTimes;
    }

    /**
     * Rereads preferences each time and replaces the cached field; the default [] gives an empty
     * list.
     */
    public List getUserGuideSteps() {
        String json = preferences.getString("user_guide_step", "[]");
        userGuideSteps = new Gson().fromJson(json, List.class);
        return userGuideSteps;
    }

    public void setMhtOrderNo(String mhtOrderNo) {
        synchronized (this) {
            preferences.edit().putString("mhtOrderNo", mhtOrderNo).apply();
        }
    }

    /**
     * Returns the new count after storing it; 0 stored returns 1.
     */
    public int incrementWithdrawTimes() {
        int withdrawTimes = getWithdrawTimes();
        withdrawTimes++;
        preferences.edit().putInt("withdraw_times", withdrawTimes).apply();
        this.withdrawTimes = withdrawTimes;
        return withdrawTimes;
    }

    public float getIapTotalValue() {
        return preferences.getFloat("iap_total_value", 0);
    }

    /**
     * Ignores null or empty values, so a saved oaid stays until a non-empty value replaces it.
     */
    public void setDeviceOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            preferences.edit().putString("device_oaid", oaid).apply();
        }
    }

    /**
     * Reloads while the cache is empty; returns an empty string when no channel is stored.
     */
    public String getInstallChannel() {
        if (StringUtils.isEmpty(installChannel)) {
            installChannel = preferences.getString("install_channel", "");
        }
        return installChannel;
    }

    public void setParentUserInfo(String parentUserInfo) {
        preferences.edit().putString("parent_user_info", parentUserInfo).apply();
        this.parentUserInfo = parentUserInfo;
    }

    /**
     * Caches the stored value once it is nonzero; until then, each call reads the file again.
     */
    public long getInstallTime() {
        if (installTime == 0) {
            installTime = preferences.getLong("install_time", 0);
        }
        return installTime;
    }

    /**
     * A null value removes the key, so getPayMessage then returns null.
     */
    public void setPayMessage(String error) {
        payMessage = error;
        if (error == null) {
            preferences.edit().remove("pay_message").apply();
        } else {
            preferences.edit().putString("pay_message", error).apply();
        }
    }

    public String getInstallVersion() {
        if (StringUtils.isEmpty(installVersion)) {
            installVersion = preferences.getString("install_version", "");
        }
        return installVersion;
    }

    /**
     * A null value is ignored, so the stored value remains.
     */
    public void setThirdAuth(String auth) {
        if (auth != null) {
            preferences.edit().putString("third_auth", auth).apply();
        }
    }

    public void setGameTime(int gameTime) {
        preferences.edit().putInt("game_time", gameTime).apply();
    }

    public int getInterAdTimes() {
        return preferences.getInt("inter_ad_times", 0);
    }

    public void setUserToken(String token) {
        this.userToken = token;
    }

    public float getAtInterstitialValue() {
        return preferences.getFloat("at_interstitial_value", 0);
    }

    public long getLastCheckUpdateTs() {
        return preferences.getLong("last_check_update_ts", 0);
    }

    public String getLastGameLevel() {
        if (TextUtils.isEmpty(lastGameLevel)) {
            lastGameLevel = preferences.getString("last_game_level", "");
        }
        return lastGameLevel;
    }

    /**
     * Always rereads the stored count and overwrites the field with it.
     */
    public long getLaunchTimes() {
        launchTimes = preferences.getLong("launch_times", 0);
        return launchTimes;
    }

    @Override
    public String toString() {
        return "\nLocalConfigManager{ \n\tisDebugMode: " + isDebugMode()
                + "\n\theartbeatInterval(sec.): " + getHeartbeatInterval() + "\n\theartbeatResponseData: " + response
                + "\n}";
    }

    /**
     * Returns 0 until setFirstLoginTime runs in this process.
     */
    public long getFirstLoginTime() {
        return firstLoginTime;
    }

    /**
     * Defaults to 1 when no level id has been stored.
     */
    public int getLevelId() {
        levelId = preferences.getInt("level_id", 1);
        return levelId;
    }

    public String getUserLoginDate() {
        if (StringUtils.isEmpty(userLoginDate)) {
            userLoginDate = preferences.getString("user_login_date", "");
        }
        return userLoginDate;
    }

    /**
     * Decodes the nested JSON string and returns null when nothing is stored. The saved date is
     * not checked here, so a task from an earlier day is still returned.
     */
    public TaskConfig getMissionTask() {
        String json = preferences
                .getString("mission_task", "{}");

        Gson gson = new Gson();
        Map conf = gson.fromJson(json, Map.class);

        if (conf.containsKey("mission_task")) {
            json = (String) conf.get("mission_task");
            TaskConfig taskConfig = gson.fromJson(json, TaskConfig.class);
            return taskConfig;
        }

        return null;
    }

    /**
     * Returns an empty string when no order number is stored.
     */
    public String getMhtOrderNo() {
        return preferences.getString("mhtOrderNo", "");
    }

    /**
     * Called by handleResponse after each applied heartbeat, on the thread that delivered the
     * reply and while the manager's lock is held.
     */
    public interface ConfigUpdateListener {
        void onLocalConfigUpdated();
    }
}
