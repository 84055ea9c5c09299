/*
 * Gson model of one unclaimed ranking reward; the JSON field ri fills rankId, alongside the rank
 * and the amount.
 */
package com.milefen.gaming.toolbox.ranking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 排行榜未领取的奖励。
 */
public class UnclaimedReward {
    @Expose @SerializedName("ri") private int rankId;
    @Expose @SerializedName("ranking") private int ranking;
    @Expose @SerializedName("amount") private int amount;
}
