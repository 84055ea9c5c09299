/*
 * Holds the data object of a heartbeat reply, filled by Gson straight into package-private fields
 * by their serialized names and read through getters. toJson writes it back with plain Gson under
 * the same names, so Gson can read the output into this class again. Values inside the
 * Object-valued maps come from Gson's generic decoding, which by default turns JSON numbers into
 * Double.
 */
package com.milefen.gaming.analytics;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.ads.AdNetworkConfig;

import java.util.Arrays;
import java.util.Map;

public class HeartbeatResponseData {
    @SerializedName("interval")
    int heartbeatInterval;
    @SerializedName("debug")
    boolean debugMode;
    @SerializedName("atime")
    long installTime;
    /**
     * Null when the reply has no ad_networks key; getAdNetworks returns this array itself, so
     * callers see the same instance.
     */
    @SerializedName("ad_networks")
    AdNetworkConfig[] adNetworks;
    @SerializedName("ad_units")
    Map<String, Object> adUnits;
    @SerializedName("cloud_config")
    Map<String, Object> cloudConfig; // 云配置
    @SerializedName("endpoints")
    Map<String, String> endpoints;
    @SerializedName("stime")
    long serverTime;  // 心跳服务器返回的时间戳
    @SerializedName("ab_test")
    Map<String, Object> abTest; //A/B Test

    @SerializedName("version_update")
    Map<String, Object> versionUpdate; //version update

    public Map<String, Object> getAbTest() {
        return abTest;
    }

    public AdNetworkConfig[] getAdNetworks() {
        return adNetworks;
    }

    public Map<String, Object> getAdUnits() {
        return adUnits;
    }

    public Map<String, Object> getCloudConfig() {
        return cloudConfig;
    }

    public Map<String, String> getEndpoints() {
        return endpoints;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public long getInstallTime() {
        return installTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public Map<String, Object> getVersionUpdate() {
        return versionUpdate;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Lists every field: the ad network array goes through Arrays.toString and the maps
        // through their own toString, and absent values print as null.
        return "HeartbeatResponseData{\n" +
                "\t\theartbeatInterval=" + heartbeatInterval + "\n" +
                "\t\t, isDebugMode=" + debugMode + "\n" +
                "\t\t, installTime=" + installTime + "\n" +
                "\t\t, adNetworkConfigs=" + Arrays.toString(adNetworks) + "\n" +
                "\t\t, adUnits=" + adUnits + "\n" +
                "\t\t, cloudConfig=" + cloudConfig +
                "\n" + "\t\t, endpoints" + endpoints + "\n" +
                "\t\t, abTest" + abTest +
                "\n" +
                "\t\t" + ", versionUpdate" + versionUpdate +
                '}';
    }
}
