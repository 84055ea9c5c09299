/*
 * Gson model of one daily mission: its key and a remaining count that reduceCount lowers by one
 * but never below zero.
 */
package com.milefen.gaming.toolbox.mission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 每日任务配置子项（登录返回 conf.task.list）。
 */
public class MissionConfig {
    @Expose @SerializedName("key") private String missionKey;
    @Expose @SerializedName("count") private int count;

    public String getMissionKey() {
        return missionKey;
    }

    public void reduceCount() {
        if (count > 0) {
            count--;
        }
    }
}
