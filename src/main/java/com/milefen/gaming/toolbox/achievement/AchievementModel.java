/*
 * Gson model of one achievement entry; its id, key and count are filled only from JSON and have no
 * accessors.
 */
package com.milefen.gaming.toolbox.achievement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 成就配置子项（登录返回 conf.achieve）。
 */
public class AchievementModel {
    @Expose @SerializedName("id") private int id;
    @Expose @SerializedName("key") private String key;
    @Expose @SerializedName("count") private int count;
}
