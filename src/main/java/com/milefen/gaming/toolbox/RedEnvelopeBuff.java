/*
 * Gson model for a buff entry with a string key, an integer buff value and a ranking, all
 * read-only after parsing; the numbers read as 0 when absent.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 红包buff类
 *
 */
public class RedEnvelopeBuff {
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("buff")
    @Expose
    private int buff;
    @SerializedName("ranking")
    @Expose
    private int ranking;

    public int getBuff() {
        return buff;
    }

    public String getBuffKey() {
        return key;
    }

    public int getRanking() {
        return ranking;
    }
}
