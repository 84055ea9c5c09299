/*
 * Builds one app-lifecycle analytics event inside the shared report envelope. The constructor
 * creates an AppLifecycleEventRecord with the lifecycle type's wire string, the current time, a
 * random UUID and the session id, then installs it as the only element of the data list. The outer
 * object keeps a reference to that same record, so setLaunchTime can still change it after
 * construction. The change appears in JSON that ReportBase.toJson builds afterwards, unless cached
 * JSON was stored.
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

public class AppLifecycleEvent extends ReportBase<AppLifecycleEvent.AppLifecycleEventRecord> {
    private AppLifecycleEventRecord record;

    public AppLifecycleEvent(Context context, AppLifecycleType lifecycleType) {
        super(context);
        type = ReportType.EVENT.toString();
        record = new AppLifecycleEventRecord(context, lifecycleType);

        // The record goes into a fresh one-element list, so the serialized data array holds
        // exactly this event.
        List<AppLifecycleEventRecord> list = new ArrayList<AppLifecycleEventRecord>();
        list.add(record);
        setData(list);
    }

    /**
     * Each constant's string, returned by toString, is what the record writes under "et"; for
     * example Launch is sent as app_launch.
     */
    public static enum AppLifecycleType {
        Activation("app_activation"),
        Launch("app_launch"),
        Foreground("app_foreground"),
        Background("app_background"),
        Terminate("app_terminate"),
        ResignActive("app_resign_active"),
        BecomeActive("app_become_active"),
        /**
         * 心跳异常
         */
        HeartbeatFail("app_heartbeat_fail"),
        /**
         * 第一次心跳
         */
        HeartbeatFirst("app_heartbeat_first"),
        /**
         * 场景展示
         */
        ScenePresent("app_scene_present");

        private String value;

        private AppLifecycleType(String s) {
            value = s;
        }

        public String toString() {
            return value;
        }
    }

    /**
     * Mutates the record already held in the data list; if this is never called, "lt" is
     * serialized as 0.
     */
    public void setLaunchTime(long launchTime) {
        record.setLaunchTime(launchTime);
    }

    static class AppLifecycleEventRecord {
        AppLifecycleEventRecord(Context context, AppLifecycleType lifecycleType) {
            this.type = lifecycleType.toString();
            this.timestamp = System.currentTimeMillis();
            this.id = UUID.randomUUID().toString();
            this.sessionId = SessionManager.getInstance().getSessionId(context);
            params = buildParams(null);
        }

        /**
         * Starts from an empty map when given null, otherwise from a copy of the given map, then
         * always sets duration, launch_times and event_sn, overwriting any same-named keys from
         * the copy.
         */
        private Map<String, Object> buildParams(Map map) {
            Map<String, Object> params;
            if (map == null) {
                params = new HashMap<>();
            } else {
                params = new HashMap<>(map);
            }
            params.put("duration", TimeUtils.getDuration());
            params.put("launch_times", LocalConfigManager.getInstance().getLaunchTimes());
            // Each call takes the next number from ReportBase.nextSequence, so lifecycle and log
            // events share one counter.
            params.put("event_sn", nextSequence());
            if (LocalConfigManager.getInstance().getThirdAuth() != null) {
                params.put("w_id", LocalConfigManager.getInstance().getThirdAuth());
            }
            return params;
        }

        void setLaunchTime(long launchTime) {
            this.launchTime = launchTime;
        }

        @Expose
        @SerializedName("et")
        private String type;
        @Expose
        @SerializedName("lt")
        private long launchTime;    // launch timestamp
        @Expose
        @SerializedName("ts")
        private long timestamp;
        @Expose
        @SerializedName("eid")
        private String id;
        @Expose
        @SerializedName("sid")
        private String sessionId;
        @Expose
        @SerializedName("ev")
        private Map params;
    }
}
