/*
 * Sign-in settings read by Gson: the signed-day count, the reward multiplier, whether signing is
 * currently allowed, and the per-day reward table.
 */
package com.milefen.gaming.toolbox.signin;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SigninConfig {
    @SerializedName("count")
    @Expose
    private int count;

    @SerializedName("multiple")
    @Expose
    private int multiple;

    @SerializedName("isSign")
    @Expose
    private boolean signAllowed;

    @SerializedName("config")
    @Expose
    private Map<String, Integer> config;

    public boolean allowSign() {
        return this.signAllowed;
    }

    /**
     * Reads keys "1" up to the map size in order and skips absent ones; for example, {"2":5,"1":3}
     * gives [3, 5]. A null map yields an empty list.
     */
    public List<Integer> getConfigList() {
        List<Integer> rewards = new ArrayList<>();
        if (this.config != null) {
            for (int i = 1; i <= this.config.size(); i++) {
                String key = String.valueOf(i);
                if (this.config.containsKey(key)) {
                    rewards.add(this.config.get(key));
                }
            }
            return rewards;
        } else {
            Log.e("GamingSDK", "can not get correct config");
            return rewards;
        }
    }

    public int getCount() {
        return this.count;
    }

    public int getMultiple() {
        return this.multiple;
    }

    /**
     * Only false is applied and true is ignored, so once cleared the flag stays false on this
     * object.
     */
    public void setAllowSign(boolean allow) {
        if (!allow) {
            this.signAllowed = allow;
        }
    }

    /**
     * Called by SigninTools after a successful sign-in.
     */
    public void updateCount() {
        this.count++;
    }
}
