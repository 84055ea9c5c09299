/*
 * Collects ad-related counters and timestamps from three sources and exposes them as variables to
 * QLExpress expressions evaluated per placement. Session counters live in instance fields that
 * start null and read as 0. Per-placement counters live in the in-memory placeStats map. Daily and
 * lifetime totals are read from, and written back to, the state-control map of LocalConfigManager.
 * evaluate calls populateContext, which copies each current value into the shared expressContext
 * under fixed variable names, then runs the expression against it. recordLaunchTime should run
 * before the first evaluation, or getLaunchInterval starts its clock lazily.
 */
package com.milefen.gaming;

import android.content.Context;
import android.util.Log;

import com.ql.util.express.DefaultContext;
import com.ql.util.express.ExpressRunner;
import com.milefen.gaming.storage.LocalConfigManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdFrequencyTracker {
  /**
   * Last value passed to setStageNo, which also copies it into expressContext as g_stage_no.
   */
  private Integer stageNo;
  /**
   * Set by recordLaunchTime, or lazily by getLaunchInterval; it is the base of
   * l_launch_ts_interval.
   */
  private Long launchTime;
  /**
   * These three count calls since the last committed call of their recorder; null reads as 0
   * through the matching getter.
   */
  private Integer reTriggerFlag;
  private Integer reOpenFlag;
  private Integer reGiveupFlag;
  /**
   * Session-only counters held in memory; each becomes 0 on its first read or increment.
   */
  private Integer localStageCount;
  private Integer reGiveupCount;
  private Integer reShownCount;
  private Integer serialOpenCount;
  private Integer serialGiveupCount;
  private static AdFrequencyTracker instance;

  /**
   * Per-placement counter maps keyed by placement name; values are stored as Integer, Long or
   * boxed millis and read back through getDouble or a Long cast.
   */
  Map<String, Map> placeStats = new HashMap<>();
  /**
   * Shared across evaluations: populateContext overwrites its keys on every call, while g_stage_no
   * and l_launch_ts stay from their setters.
   */
  DefaultContext<String, Object> expressContext = new DefaultContext<>();

  /**
   * The context argument is not used; stored state goes through LocalConfigManager instead.
   */
  private AdFrequencyTracker(Context context) {}

  /**
   * Lazily creates the single instance; synchronized so two concurrent first calls cannot each
   * create one. Later calls ignore their context argument.
   */
  public synchronized static AdFrequencyTracker getInstance(Context context) {
    if (instance == null) {
      instance = new AdFrequencyTracker(context);
    }
    return instance;
  }

  /**
   * Parses via toString, so Integer, Long, Double or numeric String values all read alike; a
   * missing key gives 0.
   */
  private Double getDouble(String key, Map map) {
    return map.get(key) == null ? 0d : Double.valueOf(map.get(key).toString());
  }

  /**
   * Refreshes every rule variable from its source right before evaluation, so an expression sees
   * values as of this call.
   */
  private void populateContext(String place) {
    expressContext.put("g_days", getDaysSinceFirstLaunch());
    expressContext.put("l_launch_ts_interval", getLaunchInterval());
    expressContext.put("g_re_place_total_count", getPlaceTotalCount(place));
    expressContext.put("d_re_place_today_count", getPlaceTodayCount(place));
    expressContext.put("s_re_trigger", getReTriggerFlag());
    expressContext.put("s_re_open", getReOpenFlag());
    expressContext.put("s_re_giveup", getReGiveupFlag());
    expressContext.put("l_interstitial_lst", getInterstitialLast(place));
    expressContext.put("l_interstitial_lst_interval", getInterstitialLastInterval(place));
    expressContext.put("l_interstitial_triger", getInterstitialTrigger(place));
    expressContext.put("l_interstitial_lst_triger", getInterstitialTriggerCount(place));
    expressContext.put("g_re_total_count", getTotalReCount());
    expressContext.put("g_stage_count", getStageCount());
    expressContext.put("d_re_today_count", getTodayCount());
    expressContext.put("d_re_today_giveup_count", getTodayGiveupCount());
    expressContext.put("l_stage_count", getLocalStageCount());
    expressContext.put("l_re_giveup_count", getReGiveupCount());
    expressContext.put("l_re_shown", getReShownCount());
    expressContext.put("l_re_serial_open_count", getSerialOpenCount());
    expressContext.put("l_re_serial_giveup_count", getSerialGiveupCount());
    expressContext.put("g_atime", getFirstLaunchTime());
  }

  /**
   * An unknown place gets a new map that is not registered; writers must put it back into
   * placeStats, as each recorder here does.
   */
  private Map getPlaceStats(String place) {
    Map placeStat = placeStats.get(place);
    return placeStat == null ? new HashMap() : placeStat;
  }

  /**
   * Local calendar day as eight digits; prefixing daily keys with it makes each new day start from
   * 0, because the previous day's key no longer matches.
   */
  private String getTodayKey() {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    String curDate = format.format(new Date(System.currentTimeMillis()));
    return curDate;
  }

  public Integer getTodayCount() {
    return getDouble(getTodayKey() + "d_re_today_count", LocalConfigManager.getInstance().getStateControl()).intValue();
  }

  public Integer getPlaceTodayCount(String place) {
    return getDouble("d_re_place_today_count", getPlaceStats(place)).intValue();
  }

  /**
   * A fresh runner is built per call. Any exception from parsing or running the expression returns
   * defaultValue instead of propagating.
   */
  public Object evaluate(String place, String expression, Object defaultValue) {
    ExpressRunner runner = new ExpressRunner();
    populateContext(place);
    try {
      return runner.execute(expression, expressContext, null, false, false);
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  public void setStageNo(Integer stageNo) {
    this.expressContext.put("g_stage_no", stageNo);
    this.stageNo = stageNo;
  }

  /**
   * Overwrites, rather than adds to, the lifetime total in the state-control map.
   */
  public void setTotalReCount(Long totalReCount) {
    Map stateControl = LocalConfigManager.getInstance().getStateControl();
    stateControl.put("g_re_total_count", totalReCount);
    LocalConfigManager.getInstance().setStateControl(stateControl);
  }

  /**
   * Streak counter: true resets it to 0 and false adds 1, so false, false, true gives 1, 2, 0.
   */
  public void recordSerialGiveup(boolean isShowOpen) {
    serialGiveupCount = getSerialGiveupCount();
    serialGiveupCount = isShowOpen ? 0 : serialGiveupCount + 1;
  }

  /**
   * Counts consecutive non-triggers for the place: false adds 1 and true resets it to 0.
   */
  public void recordInterstitialTrigger(boolean isTriggered, String place) {
    Map stats = getPlaceStats(place);
    int triggerCount =getDouble("l_interstitial_lst_triger", stats).intValue();

    stats.put("l_interstitial_lst_triger", isTriggered ? 0 : (triggerCount + 1));
    this.placeStats.put(place, stats);
  }

  public Integer getTodayGiveupCount() {
    return getDouble(this.getTodayKey() + "d_re_today_giveup_count", LocalConfigManager.getInstance().getStateControl()).intValue();
  }


  public Integer getPlaceTotalCount(String place) {
    return getDouble("g_re_place_total_count", getPlaceStats(place)).intValue();
  }

  /**
   * Same streak rule as recordSerialGiveup, applied to the open streak.
   */
  public void recordSerialOpen(boolean isShowGiveup) {
    serialOpenCount = getSerialOpenCount();
    serialOpenCount = isShowGiveup ? 0 : serialOpenCount + 1;
  }

  public Long getFirstLaunchTime() {
    return LocalConfigManager.getInstance().getActTime() == null ? 0L : LocalConfigManager.getInstance().getActTime();
  }

  public Long getInterstitialLast(String place) {
    // The cast holds because recordInterstitialTime stores a boxed long from currentTimeMillis.
    Long interstitialLast = (Long) getPlaceStats(place).get("l_interstitial_lst");
    return interstitialLast == null ? 0 : interstitialLast;
  }

  /**
   * A commit resets the flag to 0; otherwise it counts one more uncommitted call.
   */
  public void recordReGiveup(boolean isCommit) {
    reGiveupFlag = isCommit ? 0 : getReGiveupFlag() + 1;
  }

  /**
   * Both timestamps are cut to local midnight by formatting and reparsing, so only calendar days
   * count, and ceil rounds any partial day up. For example, a first launch at 23:00 and now at
   * 01:00 the next day gives 1, not 0. With no activation time, firstLaunch is 0 and the count
   * runs from the epoch's local date.
   */
  public Integer getDaysSinceFirstLaunch() {
    Long now = System.currentTimeMillis();
    Long firstLaunch = getFirstLaunchTime();
    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    Date firstLaunchDate = new Date(firstLaunch);
    Date nowDate = new Date(now);
    String firstLaunchDay = fmt.format(firstLaunchDate);
    String today = fmt.format(nowDate);
    // If parsing fails, the unrounded millisecond values are used instead.
    try {
      firstLaunch = fmt.parse(firstLaunchDay).getTime();
      now = fmt.parse(today).getTime();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return Double.valueOf(Math.ceil((double) (now - firstLaunch) / 86400000L)).intValue();
  }

  public Long getInterstitialLastInterval(String place) {
    Long interstitialLastInterval = (Long) getPlaceStats(place).get("l_interstitial_lst_interval");
    return interstitialLastInterval == null ? 0 : interstitialLastInterval;
  }

  public void recordReOpen(boolean isCommit) {
    reOpenFlag = isCommit ? 0 : getReOpenFlag() + 1;
  }

  public Integer getTotalReCount() {
    return getDouble("g_re_total_count", LocalConfigManager.getInstance().getStateControl()).intValue();
  }

  public Integer getInterstitialTriggerCount(String place) {
    return getDouble("l_interstitial_lst_triger", getPlaceStats(place)).intValue();
  }

  public void setReTrigger(boolean isCommit) {
    reTriggerFlag = isCommit ? 0 : getReTriggerFlag() + 1;
  }

  /**
   * Stored and returned as long, unlike the int daily counters.
   */
  public Long getStageCount() {
    return getDouble("g_stage_count", LocalConfigManager.getInstance().getStateControl()).longValue();
  }

  public Long getInterstitialTrigger(String place) {
    return getDouble("l_interstitial_triger", getPlaceStats(place)).longValue();
  }

  public Integer getStageNo() {
    return stageNo;
  }

  public void incrementPlaceTodayCount(String place) {
    Map stats = getPlaceStats(place);
    stats.put("d_re_place_today_count", getDouble("d_re_place_today_count", stats).intValue() + 1);
    this.placeStats.put(place, stats);
  }

  /**
   * Without recordLaunchTime, the first call logs an error and starts the clock now, so it returns
   * about 0 and later calls measure from that moment.
   */
  public Long getLaunchInterval() {
    if (launchTime == null) {
      Log.e("GalnovioSDK", "launchts is null, please init on Application's oncreate");
      launchTime = System.currentTimeMillis();
    }
    return System.currentTimeMillis() - launchTime;
  }

  public void incrementPlaceTotalCount(String place) {
    Map stats = getPlaceStats(place);
    stats.put("g_re_place_total_count", getDouble("g_re_place_total_count", stats).intValue() + 1);
    this.placeStats.put(place, stats);
  }

  public Integer getReGiveupCount() {
    if (reGiveupCount == null) {
      this.reGiveupCount = 0;
    }
    return reGiveupCount;
  }

  public void recordInterstitialTime(String place) {
    Map stats = getPlaceStats(place);
    stats.put("l_interstitial_lst", System.currentTimeMillis());
    this.placeStats.put(place, stats);
  }

  public Integer getSerialGiveupCount() {
    if (serialGiveupCount == null) {
      this.serialGiveupCount = 0;
    }
    return serialGiveupCount;
  }

  public void incrementInterstitialTrigger(String place) {
    Map stats = getPlaceStats(place);
    stats.put("l_interstitial_triger", getDouble("l_interstitial_triger", stats).longValue() + 1);
    this.placeStats.put(place, stats);
  }

  public Integer getSerialOpenCount() {
    if (this.serialOpenCount == null) {
      this.serialOpenCount = 0;
    }
    return serialOpenCount;
  }

  public Integer getReShownCount() {
    if (this.reShownCount == null) {
      this.reShownCount = 0;
    }
    return reShownCount;
  }

  public Integer getLocalStageCount() {
    if (localStageCount == null) {
      this.localStageCount = 0;
    }
    return localStageCount;
  }

  public Integer getReGiveupFlag() {
    return this.reGiveupFlag == null ? 0 : this.reGiveupFlag;
  }

  public Integer getReOpenFlag() {
    return this.reOpenFlag == null ? 0 : this.reOpenFlag;
  }

  public Integer getReTriggerFlag() {
    return this.reTriggerFlag == null ? 0 : this.reTriggerFlag;
  }

  /**
   * Read-modify-write on the state-control map: the count is read, incremented, and the whole map
   * is handed back through setStateControl.
   */
  public void incrementTodayCount() {
    int todayCount = getTodayCount() + 1;
    Map stateControl = LocalConfigManager.getInstance().getStateControl();
    // daily counters are stored under a date-prefixed key
    stateControl.put(getTodayKey() + "d_re_today_count", todayCount);
    LocalConfigManager.getInstance().setStateControl(stateControl);
  }

  public void incrementTodayGiveupCount() {
    int todayGiveupCount = getTodayGiveupCount() + 1;
    Map stateControl = LocalConfigManager.getInstance().getStateControl();
    stateControl.put(getTodayKey() + "d_re_today_giveup_count", todayGiveupCount);
    LocalConfigManager.getInstance().setStateControl(stateControl);
  }

  /**
   * The returned activation time is discarded; the call has only whatever effect getActTime itself
   * has.
   */
  public void checkFirstLaunch() {
    LocalConfigManager.getInstance().getActTime();
  }

  public void incrementStageCount() {
    long stageCount = getStageCount() + 1;
    Map stateControl = LocalConfigManager.getInstance().getStateControl();
    stateControl.put("g_stage_count", stageCount);
    LocalConfigManager.getInstance().setStateControl(stateControl);
  }

  /**
   * Also exposes the raw timestamp as l_launch_ts, which populateContext never overwrites.
   */
  public void recordLaunchTime() {
    this.launchTime = System.currentTimeMillis();
    this.expressContext.put("l_launch_ts", launchTime);
  }

  /**
   * Session-only, unlike the daily counters, which go to the state-control map.
   */
  public void incrementReGiveupCount() {
    if (reGiveupCount == null) {
      this.reGiveupCount = 0;
    }
    this.reGiveupCount = reGiveupCount + 1;
  }

  public void incrementReShownCount() {
    if (reShownCount == null) {
      this.reShownCount = 0;
    }
    this.reShownCount = reShownCount + 1;
  }

  public void incrementLocalStageCount() {
    if (localStageCount == null) {
      this.localStageCount = 0;
    }
    this.localStageCount = localStageCount + 1;
  }
}
