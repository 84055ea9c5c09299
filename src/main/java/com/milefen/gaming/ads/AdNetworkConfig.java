/*
 * Gson model of one ad network entry. The JSON field id fills networkId, which stays 0 when the
 * field is absent.
 */
package com.milefen.gaming.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the heartbeat's ad_networks.
 */
public class AdNetworkConfig {
    @Expose
    @SerializedName("id")
    private int networkId;

    public int getNetworkId() {
        return networkId;
    }

    @Override
    public String toString() {
        return "AdNetworkConfig{networkId=" + networkId + "}";
    }
}
