/*
 * Gson-mapped task section of GameConfig: mission definitions under "list" plus an untyped
 * settings map under "config".
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.toolbox.mission.MissionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskConfig {
    @Expose @SerializedName("list") private List<MissionConfig> missions;
    @Expose @SerializedName("config") private Map config;

    public Map getConfig() {
        // Returns null when "config" is absent, while getMissions falls back to an empty list.
        return config;
    }

    public List<MissionConfig> getMissions() {
        return missions == null ? new ArrayList<>() : missions;
    }
}
