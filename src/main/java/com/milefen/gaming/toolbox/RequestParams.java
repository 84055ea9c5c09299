/*
 * Builds the common body sent with server requests. The constructor snapshots app, device, user
 * and A/B-test state once, and endpoint-specific setters then fill optional fields such as rank,
 * score, red envelope, payment or extra data. Gson writes only the fields marked @Expose, each
 * under its short key. signRequest derives the token from appKey, timestamp, userId and the device
 * id, so it has to run after those are final. The timestamp is taken at construction, so an
 * instance kept and sent later carries the old time.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.umeng.commonsdk.UMConfigure;
import com.milefen.gaming.AppLifecycle;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.SdkConfig;
import com.milefen.gaming.device.BuildInfoProvider;
import com.milefen.gaming.storage.DeviceIdProvider;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.utils.AppUtils;
import com.milefen.gaming.utils.DeviceUtils;
import com.milefen.gaming.utils.SystemUtils;
import com.milefen.gaming.utils.TimeUtils;

import java.util.Map;

/**
 * Http请求基础参数，服务端接口中公共参数。
 */
public class RequestParams {

    public RequestParams(Context context) {
        this.emulatorFlag = SystemUtils.isEmulator(context);
        this.appVersion = AppUtils.getVersionName(context);
        this.appVersionCode = AppUtils.getVersionCode(context);
        // The SDK version is a fixed literal here rather than a value read from the build.
        this.sdkVersion = 105;
        this.packageName = AppUtils.getPackageName(context);
        this.versionName = AppUtils.getVersionName(context);
        this.versionCode = AppUtils.getVersionCode(context);
        this.platform = "android";
        // Tablets send the string "table" and every other device sends "phone".
        this.deviceType = DeviceUtils.isTablet(context) ? "table" : "phone";
        this.imei = DeviceUtils.getImei(context);
        this.androidId = DeviceUtils.getAndroidId(context);
        this.advertisingId = DeviceUtils.getAdvertisingId(context);
        this.yoolooDeviceId = DeviceIdProvider.getInstance().getDeviceId(context);
        Integer userId = LocalConfigManager.getInstance().getReUserId();
        // A missing, zero or negative stored user id becomes null. Gson by default leaves null
        // fields out, so the "uid" key is then not sent at all.
        this.userId = (userId == null || userId <= 0) ? null : userId;
        this.timestamp = System.currentTimeMillis();
        this.activeTime = LocalConfigManager.getInstance().getActTime();
        this.umId = UMConfigure.getUMIDString(context);
        this.channel = GameSDK.getChannel();
        this.userAppKey = LocalConfigManager.getInstance().getUserToken();
        this.userLevel = LocalConfigManager.getInstance().getUserLevel();
        this.installVersion = LocalConfigManager.getInstance().getInstallVersion();
        this.installChannel = LocalConfigManager.getInstance().getInstallChannel();
        // The parent user id is normalized the same way: a non-positive id becomes null and is
        // left out.
        this.parentUserId = LocalConfigManager.getInstance().getParentUserId()>0?LocalConfigManager.getInstance().getParentUserId():null;
        // Debug is true when the APK is a debug build and debugging is on. Otherwise it falls back
        // to the logging flag, so a debug APK with debugging off sends whatever isLoggable
        // returns.
        this.debug = (GameSDK.isdebugApk() && GameSDK.isDebugable())?true:GameSDK.isLoggable();
        this.buildInfo = "Build/" + Build.ID;
        this.oaid = BuildInfoProvider.getOaid(context);
        // The user agent is read only while activation is enabled; otherwise "ua" stays null and
        // is not sent. It uses the SDK's main context rather than the context passed in.
        if (!AppLifecycle.isActivationDisabled()) {
            this.userAgent = DeviceUtils.getUserAgent(GameSDK.getMainContext());
        }
        // Every instance built by this constructor reports "is" as true.
        this.initialized = true;
        // Joins sampling, ab_group and group_id into one string, keeping both commas even when a
        // key is missing. For example, {sampling: 10.0, ab_group: "B"} gives "10,B,". The numeric
        // entries are cast to Double, which is how Gson stores JSON numbers in an untyped map.
        // With an empty map, userGroup stays null and is not sent.
        if (!LocalConfigManager.getAbTestMap().isEmpty()) {
            String userGroup = "";
            Map map = LocalConfigManager.getAbTestMap();
            if (map.containsKey("sampling")) {
                userGroup += ((Double) map.get("sampling")).intValue();
            }
            userGroup += ",";
            if (map.containsKey("ab_group")) {
                userGroup += map.get("ab_group");
            }
            userGroup += ",";
            if (map.containsKey("group_id")) {
                userGroup += ((Double) map.get("group_id")).intValue();
            }
            this.userGroup = userGroup;
        }
    }

    /**
     * This initializer runs before the constructor body, so the app key is taken at construction;
     * setAppKey can replace it.
     */
    @Expose @SerializedName("ak") private String appKey = GameSDK.getAppKey();
    /** 模拟器类型 */
    @Expose @SerializedName("ie") private Boolean emulatorFlag;
    /** APP版本名称 */
    @Expose @SerializedName("av") private String appVersion;
    /** APP版本编码 */
    @Expose @SerializedName("avc") private Integer appVersionCode;
    /** SDK版本编码 */
    @Expose @SerializedName("sv") private Integer sdkVersion;
    /** 包名 */
    @Expose @SerializedName("pkg") private String packageName;
    /** 主APP版本名称 */
    @Expose @SerializedName("vn") private String versionName;
    /** 主APP版本Code */
    @Expose @SerializedName("vc") private int versionCode;
    /** 平台 */
    @Expose @SerializedName("platform") private String platform;
    /** 设备类型 */
    @Expose @SerializedName("dt") private String deviceType;
    /** 设备IMEI */
    @Expose @SerializedName("imei") private String imei;
    /** Android ID */
    @Expose @SerializedName("aid") private String androidId;
    /** 广告标识 */
    @Expose @SerializedName("aaid") private String advertisingId;
    /** 唯一识别码 */
    @Expose @SerializedName("yldid") private String yoolooDeviceId;
    /** 用户编码 */
    @Expose @SerializedName("uid") private Integer userId;
    /** 当前时间戳 */
    @Expose @SerializedName("ts") private long timestamp;
    /** 激活时间 */
    @Expose @SerializedName("at") private long activeTime;
    /** 友盟识别码 */
    @Expose @SerializedName("umid") private String umId;
    /** 应用渠道 */
    @Expose @SerializedName("channel") private String channel;
    /** userToken */
    @Expose @SerializedName("uak") private String userAppKey;
    /** 用户等级 */
    @Expose @SerializedName("pid") private Integer userLevel;
    /** install_version */
    @Expose @SerializedName("iv") private String installVersion;
    /** 包渠道 */
    @Expose @SerializedName("ic") private String installChannel;
    /** Parent User */
    @Expose @SerializedName("puid") private Long parentUserId;
    /** 是否调试模式 */
    @Expose @SerializedName("debug") private boolean debug;
    /**
     * Sent as "Build/" followed by the platform's Build.ID.
     */
    @Expose @SerializedName("bi") private String buildInfo;
    @Expose @SerializedName("oaid") private String oaid;

    @Expose @SerializedName("ua") private String userAgent;
    @Expose @SerializedName("is") private boolean initialized;
    /** AB-Test，用户组 */
    @Expose @SerializedName("ug") private String userGroup;

    @Expose @SerializedName("rk") private String rankKey;
    @Expose @SerializedName("key") private String requestKey;
    @Expose @SerializedName("ri") private int rankId;
    @Expose @SerializedName("score") private int score;
    /** 用户展示名称 */
    @Expose @SerializedName("name") private String userName;

    @Expose @SerializedName("rankType") private int rankType;

    @Expose @SerializedName("token") private String token;

    @Expose @SerializedName("reid") private Long redEnvelopeId;

    @Expose @SerializedName("amount") private Integer amount;

    @Expose @SerializedName("placekey") private String placeKey;

    @Expose @SerializedName("desc") private String description;

    @Expose @SerializedName("sk") private String sessionKey;

    @Expose @SerializedName("pct") private String payChannel;

    @Expose @SerializedName("code") private String code;

    @Expose @SerializedName("ii") private Integer itemId;

    @Expose @SerializedName("type") private Integer type;
    @SerializedName("multiple") public Integer multiple;


    @Expose @SerializedName("ip") private String ipAddress;


    /**
     * An arbitrary map sent under "data" exactly as it is filled; its contents depend on the
     * endpoint.
     */
    @Expose @SerializedName("data") private Map extraData;

    @Expose @SerializedName("au")  private String authorization;

    @Expose @SerializedName("phone") private String phone;

    @Expose @SerializedName("level") private String level;

    @Expose @SerializedName("mhtOrderNo") private String merchantOrderNo;
    @Expose @SerializedName("pt") private int pointType;

    /**
     * 签名
     */
    public void signRequest() {
        // The signed text joins appKey, timestamp, userId and the device id with no separators,
        // and a null userId becomes the text "null". For example, key "k", timestamp 1000, no user
        // and device "d" give "k1000nulld". The signing key is a String built from
        // SdkConfig.keyBytes using the default charset.
        this.token = TimeUtils.sign(
                String.format("%s%s%s%s", appKey, timestamp, userId, yoolooDeviceId),
                new String(SdkConfig.keyBytes)
        );
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    public void setMultiple(Integer multiple) {
        this.multiple = multiple;
    }

    public void setRedEnvelopeId(Long redEnvelopeId) {
        this.redEnvelopeId = redEnvelopeId;
    }

    public void setExtraData(Map extraData) {
        this.extraData = extraData;
    }

    public void setAppKey(String appKey) {
        // Changing the app key after signRequest leaves a token computed from the old key.
        this.appKey = appKey;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setUserId(Integer userId) {
        // The value is stored as given, without the constructor's rule that turns non-positive ids
        // into null. Setting it after signRequest leaves the token built from the old id.
        this.userId = userId;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public String getLevel() {
        return level;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Integer getUserId(){
        return userId;
    }

    public void setPlaceKey(String placeKey) {
        this.placeKey = placeKey;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setRankKey(String rankKey) {
        this.rankKey = rankKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
