/*
 * Builds one general analytics log event inside the shared report envelope, with a LogEventRecord
 * as the only element of its data list. The three constructors funnel into the String-typed one. A
 * LogEventType is reduced to its yl_ wire string there, and an omitted place becomes null. The
 * record gets its base parameters at once; addParams and setPlace then change that same record in
 * place, so extra parameters are attached after construction and before the payload is serialized.
 */
package com.milefen.gaming.analytics;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.storage.SessionManager;
import com.milefen.gaming.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LogEvent extends ReportBase {
    private LogEventRecord record;

    /**
     * Place defaults to null, which Gson leaves out of the JSON.
     */
    public LogEvent(Context context, LogEventType eventType) {
        this(context, eventType, null);
    }

    public LogEvent(Context context, LogEventType eventType, String place) {
        this(context, eventType.toString(), place);
    }

    /**
     * Takes a raw event string, so names outside LogEventType can be sent too.
     */
    public LogEvent(Context context, String eventType, String place) {
        super(context);
        type = ReportType.EVENT.toString();
        record = new LogEventRecord(context, eventType);
        record.setPlace(place);

        List<LogEventRecord> list = new ArrayList<LogEventRecord>();
        list.add(record);
        setData(list);
    }

    /**
     * Each constant's string becomes the record's "et" value; for example LevelComplete is sent as
     * yl_level_complete.
     */
    public static enum LogEventType {
        BonusShown("yl_re_bonus_shown"),
        GiveUpBonus("yl_user_give_up_bonus"),
        EnterLoading("yl_enter_loading"),
        EnterGame("yl_enter_game"),
        FirstBonusShown("yl_first_red_shown"),
        FirstBonusOpen("yl_first_red_open"),
        LevelStart("yl_level_start"),
        LevelComplete("yl_level_complete"),
        LevelFail("yl_level_fail"),
        AdInterstitialImp("yl_ads_interstitial_imp"),
        AdInterstitialImageImp("yl_ads_interstitial_image_imp"),
        AdRewardImp("yl_ads_rewarded_imp"),
        AdRewardAchieve("yl_ads_rewarded_reward"),
        MissionComplete("yl_mission_complete"),
        AchievementAccept("yl_achievement_accept"),
        SigninComplete("yl_sign_in"),
        WechatLogin("yl_wechat_login"),
        ShareToWechat("yl_share_to_wechat"),
        ReceiveRankingReward("yl_receive_ranking_reward"),
        WithDrawalRecord("yl_withdrawal_record"),
        //注册
        UserRegister("yl_user_register"),

        //pay
        StartPay("yl_user_pay_start"),
        CompletePay("yl_user_pay_complete"),
        SendIapReward("yl_user_pay_send_reward"),
        showProductView("yl_user_pay_show_product"),

        UserLevel("yl_user_level"),

        AdRewardClicked("yl_ads_rewarded_clicked"),
        AdInterstitialClicked("yl_ads_interstitial_clicked"),
        AdInterstitialImageClicked("yl_ads_interstitial_image_clicked"),

        //splash
        AdSplashShown("yl_ads_splash_imp"),
        AdSplashClick("yl_ads_splash_clicked"),

        // Tutorials
        UserGuideStep("yl_user_guide_step"),

        //user Update
        VersionUpdate("yl_version_update"),
        UserWithdraw("yl_user_withdraw"),

        ThirdAuth("yl_third_party_auth"),

        ShowCheckdialog("yl_show_check_dialog"),
        ShowVerifyDialog("yl_verify_process");

        private String value;

        private LogEventType(String string) {
            value = string;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Merges into the record's parameter map and replaces any key already there, including the
     * base duration, launch_times, event_sn or w_id. A null map fails inside HashMap.putAll with
     * NullPointerException.
     */
    public void addParams(Map params) {
        record.addParams(params);
    }

    public void setPlace(String place) {
        record.setPlace(place);
    }

    static class LogEventRecord {
        LogEventRecord(Context context, String type) {
            this.type = type;
            this.timestamp = System.currentTimeMillis();
            this.id = UUID.randomUUID().toString();
            this.sessionId = SessionManager.getInstance().getSessionId(context);
            // The only call passes null, so every log record gets an event_sn from the shared
            // counter.
            params = buildParams(null);
        }

        /**
         * Unlike the lifecycle record, event_sn is added only on the null-map branch, and a
         * supplied map is copied without one. duration, launch_times and, when third-party auth is
         * set, w_id are added on both branches and overwrite copied entries.
         */
        private Map<String, Object> buildParams(Map map) {
            Map<String, Object> params;
            if (map == null) {
                params = new HashMap<>();
                params.put("event_sn", nextSequence());
            } else {
                params = new HashMap<>(map);
            }
            params.put("duration", TimeUtils.getDuration());
            params.put("launch_times", LocalConfigManager.getInstance().getLaunchTimes());
            if (LocalConfigManager.getInstance().getThirdAuth() != null) {
                params.put("w_id", LocalConfigManager.getInstance().getThirdAuth());
            }
            return params;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public void addParams(Map map) {
            this.params.putAll(map);
        }

        @Expose
        @SerializedName("et")
        private String type;
        @Expose
        @SerializedName("ts")
        private long timestamp;
        @Expose
        @SerializedName("eid")
        private String id;
        @Expose
        @SerializedName("place")
        private String place;
        @Expose
        @SerializedName("sid")
        private String sessionId;
        /**
         * A raw map lets addParams merge caller maps of any key and value types; Gson writes it as
         * the "ev" object.
         */
        @Expose
        @SerializedName("ev")
        private Map params;
    }
}
