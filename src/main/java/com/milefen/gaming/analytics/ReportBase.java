/*
 * Collects the envelope shared by every analytics report. The context constructor reads the app,
 * device, user, A/B-test and timing fields once, and subclasses fill a type string and a data
 * list. Gson serializes with excludeFieldsWithoutExposeAnnotation, so only @Expose fields reach
 * the JSON, and fromJson restores only those, leaving tag, rowId and cachedJson at their defaults.
 * A stored cachedJson short-circuits toJson. nextSequence hands out one process-wide counter that
 * the record classes use for event_sn.
 */
package com.milefen.gaming.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.umeng.commonsdk.UMConfigure;
import com.milefen.gaming.AppLifecycle;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.device.BuildInfoProvider;
import com.milefen.gaming.storage.DeviceIdProvider;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.storage.ProcessIdManager;
import com.milefen.gaming.utils.AppUtils;
import com.milefen.gaming.utils.DeviceUtils;
import com.milefen.gaming.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public abstract class ReportBase<T> {
    /**
     * Starts at 0 when the class loads and is not persisted, so numbering restarts with each
     * process; nextSequence advances it under the class lock.
     */
    static long sequenceNumber = 0;
    @Expose
    @SerializedName("mt")
    String type;
    @Expose
    @SerializedName("data")
    List<T> data;
    @Expose
    @SerializedName("pf")
    private String platform;
    @Expose
    @SerializedName("uid")
    private Long userId;
    @Expose
    @SerializedName("iv")
    private String installVersion;
    @Expose
    @SerializedName("ic")
    private String installChannel;
    @Expose
    @SerializedName("puid")
    private Long parentUserId;
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("bi")
    private String buildInfo;
    @Expose
    @SerializedName("imei")
    private String imei;
    @Expose
    @SerializedName("oaid")
    private String oaid;
    @Expose
    @SerializedName("at")
    private long activeTime;
    @Expose
    @SerializedName("uak")
    private String userAuthKey;
    private String cachedJson = null;
    @Expose
    @SerializedName("ts")
    private long timestamp;
    @Expose
    @SerializedName("ak")
    private String appKey;
    @Expose
    @SerializedName("svc")
    private int serviceVersion;
    @Expose
    @SerializedName("pkg")
    private String packageName;
    @Expose
    @SerializedName("dname")
    private String displayName;
    @Expose
    @SerializedName("vn")
    private String versionName;
    @Expose
    @SerializedName("vc")
    private int versionCode;
    @Expose
    @SerializedName("tz")
    private String timezone;
    @Expose
    @SerializedName("lang")
    private String language;
    @Expose
    @SerializedName("dt")
    private String deviceType;
    @Expose
    @SerializedName("screen")
    private String screen;
    @Expose
    @SerializedName("density")
    private float density;
    @Expose
    @SerializedName("lon")
    private String longitude;
    @Expose
    @SerializedName("lat")
    private String latitude;
    @Expose
    @SerializedName("imsi")
    private String imsi;
    @Expose
    @SerializedName("aid")
    private String androidId;
    @Expose
    @SerializedName("aaid")
    private String androidAdId;
    @Expose
    @SerializedName("idfa")
    private String idfa;
    @Expose
    @SerializedName("yldid")
    private String yldId;
    @Expose
    @SerializedName("o")
    private String os;
    @Expose
    @SerializedName("osv")
    private String osVersion;
    @Expose
    @SerializedName("osvc")
    private int osVersionCode;
    @Expose
    @SerializedName("ua")
    private String userAgent;
    @Expose
    @SerializedName("man")
    private String manufacturer;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("carrier")
    private String carrier;
    @Expose
    @SerializedName("nt")
    private String networkType;
    @Expose
    @SerializedName("pid")
    private String pid;
    @Expose
    @SerializedName("channel")
    private String channel;
    @Expose
    @SerializedName("umid")
    private String umid;
    @Expose
    @SerializedName("u_age")
    private String userAge;
    @Expose
    @SerializedName("is")
    private boolean enabled;

    private String tag;         /* Not used in Json */

    /**
     * Exposed with both directions off, so Gson skips it when writing and reading; it lives only
     * in memory through setRowId and getRowId.
     */
    @Expose(serialize = false, deserialize = false)
    private int rowId;
    @Expose
    @SerializedName("ug")
    private String userGroup;

    @Expose
    @SerializedName("u_gender")
    private String userGender;

    /**
     * Snapshots every envelope field at construction time and refreshes none of them later. A
     * report built long before sending keeps its original timestamp, network type and user state.
     */
    public ReportBase(Context context) {
        appKey = GameSDK.getAppKey();
        serviceVersion = 105;
        packageName = AppUtils.getPackageName(context);
        displayName = AppUtils.getAppName(context);
        versionName = AppUtils.getVersionName(context);
        versionCode = AppUtils.getVersionCode(context);
        platform = "android";
        osVersion = Build.VERSION.RELEASE;
        osVersionCode = Build.VERSION.SDK_INT;
        timezone = TimeZone.getDefault().getID();
        timestamp = System.currentTimeMillis();
        language = DeviceUtils.getLanguage();
        deviceType = DeviceUtils.isTablet(context) ? "table" : "phone";
        DisplayMetrics dm = DeviceUtils.getDisplayMetrics(context);
        screen = dm.widthPixels + "x" + dm.heightPixels;
        imei = DeviceUtils.getImei(context);
        imsi = DeviceUtils.getImsi(context);
        androidId = DeviceUtils.getAndroidId(context);
        androidAdId = DeviceUtils.getAdvertisingId(context);
        // idfa holds the IMEI when one is available and falls back to the Android ID when the IMEI
        // is empty or null.
        idfa = TextUtils.isEmpty(imei) ? DeviceUtils.getAndroidId(context) : imei;
        yldId = DeviceIdProvider.getInstance().getDeviceId(context);
        // The user agent is read only when activation is enabled, and from GameSDK's main context
        // rather than the given one; otherwise "ua" stays null and is omitted.
        if (!AppLifecycle.isActivationDisabled()) {
            userAgent = DeviceUtils.getUserAgent(GameSDK.getMainContext());
        }
        manufacturer = Build.MANUFACTURER;
        model = DeviceUtils.getModel(context);
        carrier = DeviceUtils.getCarrier(context);
        networkType = NetworkUtils.getNetworkType(context);
        pid = ProcessIdManager.getInstance().getProcessId(context);
        channel = GameSDK.getChannel();
        umid = UMConfigure.getUMIDString(context);
        activeTime = LocalConfigManager.getInstance().getActTime();
        userAuthKey = LocalConfigManager.getInstance().getUserToken();
        data = new ArrayList<>();
        // uid is set only for a non-null, non-zero stored id; otherwise it stays null and Gson
        // drops the key.
        if (LocalConfigManager.getInstance().getReUserId() != null && LocalConfigManager.getInstance().getReUserId().intValue() != 0) {
            userId = LocalConfigManager.getInstance().getReUserId().longValue();
        }
        installVersion = LocalConfigManager.getInstance().getInstallVersion();
        installChannel = LocalConfigManager.getInstance().getInstallChannel();
        // puid is sent only for a positive parent id; zero or a negative value leaves it null and
        // omitted.
        if (LocalConfigManager.getInstance().getParentUserId() > 0) {
            parentUserId = LocalConfigManager.getInstance().getParentUserId();
        }
        status = LocalConfigManager.getInstance().getRewardRecord();
        buildInfo = "Build/" + Build.ID;
        oaid = BuildInfoProvider.getOaid(context);
        enabled = true;
        // Builds ug as sampling,ab_group,group_id with empty slots for missing keys. Sampling
        // 30.0, ab_group B and group_id 2.0 give "30,B,2"; only ab_group B gives ",B,". sampling
        // and group_id must be Double, or the cast throws ClassCastException. An empty map leaves
        // ug null and omitted.
        if (!LocalConfigManager.getAbTestMap().isEmpty()) {
            Map<String, Object> map = LocalConfigManager.getAbTestMap();
            String tmpUserGroup = "";
            if (map.containsKey("sampling")) {
                tmpUserGroup = (tmpUserGroup + ((Double) map.get("sampling")).intValue());
            }
            tmpUserGroup += ",";
            if (map.containsKey("ab_group")) {
                tmpUserGroup = (tmpUserGroup + map.get("ab_group"));
            }
            tmpUserGroup += ",";
            if (map.containsKey("group_id")) {
                tmpUserGroup = (tmpUserGroup + ((Double) map.get("group_id")).intValue());
            }
            userGroup = tmpUserGroup;
        }
    }

    /**
     * Builds a bare instance with no device reads; Gson uses it when deserializing, and subclasses
     * that declare no constructor start from it.
     */
    public ReportBase() {
    }

    public static ReportBase fromJson(String json, Class clz) {
        return (ReportBase) new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, clz);
    }

    /**
     * Synchronizes on the class so two concurrent callers never get the same number; the
     * pre-increment makes the first value 1, then 2, 3 and so on.
     */
    public static long nextSequence() {
        synchronized (ReportBase.class) {
            return ++sequenceNumber;
        }
    }

    public List<T> getData() {
        return data;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getRowId() {
        return rowId;
    }

    public void setCachedJson(String json) {
        this.cachedJson = json;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String toJson() {
        if (null != cachedJson) {
            return cachedJson;
        }

        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        return builder.excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }
}
