/*
 * Gson-mapped definition of one ranking board, taken from GameConfig's "rank" array, with its id,
 * key, type and reward tiers. Name and description are parsed but have no getters.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.toolbox.ranking.RankingRewardInfo;

import java.util.List;

/**
 * 游戏排行榜配置子项。
 */
public class RankingItem {
    @Expose @SerializedName("id") private int id;
    @Expose @SerializedName("key") private String key;
    @Expose @SerializedName("type") private int type;
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("description") private String description;
    /**
     * The reward tiers sit under the JSON key "config".
     */
    @Expose @SerializedName("config") private List<RankingRewardInfo> rewards;

    public List<RankingRewardInfo> getRewards() {
        // Unlike the list getters in GameConfig, this returns null when "config" is absent.
        return rewards;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }
}
