/*
 * Decodes the heartbeat endpoint's JSON reply with plain Gson, mapping status, code, msg and data
 * by their serialized names. Keys absent from the reply leave null or 0, and unknown keys are
 * ignored. isDebugMode treats a missing data object as not debug.
 */
package com.milefen.gaming.analytics;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class HeartbeatResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String message;

    @SerializedName("data")
    private HeartbeatResponseData data;

    public static HeartbeatResponse fromJson(String json) {
        return new Gson().fromJson(json, HeartbeatResponse.class);
    }

    public HeartbeatResponseData getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public boolean isDebugMode() {
        return data != null && data.isDebugMode();
    }

    @Override
    public String toString() {
        // Without data a compact one-line form is returned, because the multi-line form below
        // dereferences data for every nested value.
        if (this.data == null) {
            return "HeartbeatResponse{ status=" + this.status + ", statusCode=" + this.code + ", message=" + this.message + ", data=null }";
        }
        // Arrays.toString prints the ad network elements, which the array's own toString would
        // show only as a type-and-hash string; maps print through their own toString.
        return "HeartbeatResponse{" +
                "\n" +
                "  status=" + this.status + '\n' +
                "  statusCode=" + this.code + '\n' +
                "  message=" + this.message + '\n' +
                "  data { \n" +
                "    isDebugMode=" + this.data.isDebugMode() + '\n' +
                "    heartbeatInterval=" + this.data.getHeartbeatInterval() + '\n' +
                "    installTime=" + this.data.getInstallTime() + '\n' +
                "  }\n" +
                "  ad_networks {\n" +
                "    " + Arrays.toString(this.data.getAdNetworks()) + '\n' +
                "  }\n" +
                "  ad_units {\n" +
                "    " + this.data.getAdUnits() + '\n' +
                "  }\n" +
                "  cloud_config " + this.data.getCloudConfig() + '\n' +
                "  version_update " + this.data.getVersionUpdate() + '\n' +
                '}';
    }
}
