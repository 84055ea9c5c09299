/*
 * Gson model pairing a rank position with its reward, both ints filled from JSON.
 */
package com.milefen.gaming.toolbox.ranking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 排行榜名次奖励（RankingItem 的 config）。
 */
public class RankingRewardInfo {
    @Expose @SerializedName("ranking") private int ranking;
    @Expose @SerializedName("reward") private int reward;
}
