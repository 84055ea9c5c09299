/*
 * Gson-mapped game configuration that ResponseData receives under "conf". It covers rewards, task
 * settings, ad placements, achievements, ranking boards, sign-in settings and buffs. Each
 * collection getter returns a fresh empty list or map when the JSON left the key out, so callers
 * can iterate without null checks. getTask and getSign have no such fallback and may return null.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.toolbox.achievement.AchievementModel;
import com.milefen.gaming.toolbox.signin.SigninConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameConfig {
    /**
     * Untyped reward settings under the short key "re". ResponseData wraps this map into
     * RedEnvelopeConfig and CommonConfig.
     */
    @Expose @SerializedName("re") private Map<String, Object> rewards;
    @Expose @SerializedName("task") private TaskConfig task;
    @Expose @SerializedName("placements") private Map<String, String> placements;
    @Expose @SerializedName("achieve") private List<AchievementModel> achievements;
    @Expose @SerializedName("rank") private List<RankingItem> ranks;
    @Expose @SerializedName("sign") private SigninConfig sign;
    @Expose @SerializedName("buff") private List<RedEnvelopeBuff> buffs;

    public List<AchievementModel> getAchievements() {
        // The fallback list is new on every call, so anything added to it is lost.
        return achievements == null ? new ArrayList<>() : achievements;
    }

    public List<RedEnvelopeBuff> getBuffs() {
        return buffs == null ? new ArrayList<>() : buffs;
    }

    public Map<String, Object> getRewards() {
        return rewards == null ? new HashMap<>() : rewards;
    }

    public Map<String, String> getPlacements() {
        return placements == null ? new HashMap<>() : placements;
    }

    public TaskConfig getTask() {
        return task;
    }

    public List<RankingItem> getRanks() {
        return ranks == null ? new ArrayList<>() : ranks;
    }

    public SigninConfig getSign() {
        return sign;
    }

}
