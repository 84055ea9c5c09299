/*
 * Read-only view over a config map whose typed getters fall back to defaults for missing or
 * wrongly typed values. Numbers are read only as Double, and isRe reports whether the "switch"
 * entry truncates to 1. getBuffList does not use this map and reads the list from
 * LocalConfigManager instead.
 */
package com.milefen.gaming.toolbox;

import com.milefen.gaming.storage.LocalConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedEnvelopeConfig {

    // read-only object

    private final Map<String, Object> values;

    /**
     * Package-private, so only code in this package creates it. The map is held as is and a null
     * map becomes empty.
     */
    RedEnvelopeConfig(Map<String, Object> map) {
        if (map != null) {
            this.values = map;
        } else {
            this.values = new HashMap<>();
        }
    }

    public Map<String, Object> getAll() {
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<String, Object> entry : this.values.entrySet()) {
            m.put(entry.getKey(), entry.getValue());
        }
        return m;
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        if (this.values.containsKey(key)) {
            Object v = this.values.get(key);
            if (v instanceof Boolean)
                return (boolean) v;
            else
                return defaultValue;
        } else
            return defaultValue;
    }


    /**
     * Each call asks LocalConfigManager again, so the result follows that manager's current state.
     */
    public List<RedEnvelopeBuff> getBuffList() {
        return LocalConfigManager.getInstance().getRedEnvelopeBuffs();
    }

    public double getDouble(String key, double defaultValue) {
        if (this.values.containsKey(key)) {
            Object v = this.values.get(key);
            if (v instanceof Double)
                return (double) v;
        }

        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        if (this.values.containsKey(key)) {
            Object v = this.values.get(key);
            // Example: "P1": 85.0 gives 85, while "P1": "85" or an Integer 85 gives the default.
            if (v instanceof Double)
                return ((Double) v).intValue();
        }

        return defaultValue;
    }

    @Deprecated
    public int getP1() {
        // Returns 85 when P1 is absent or not a Double; P2 and P3 work the same way with 15 and 5.
        return getInt("P1", 85);
    }

    @Deprecated
    public int getP2() {
        return getInt("P2", 15);
    }

    @Deprecated
    public int getP3() {
        return getInt("P3", 5);
    }

    /**
     * 动态获取config表中的key值
     */
    public String getString(String key, String defaultValue) {
        if (this.values.containsKey(key)) {
            Object v = this.values.get(key);
            if (v instanceof String)
                return (String) v;
        }

        return defaultValue;
    }

    public boolean isRe() {
        // A switch of 1.0 or 1.9 truncates to 1 and counts as on, and a missing or non-numeric
        // switch reads as 0, off.
        if (this.getInt("switch", 0) == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "RedEnvelopeConfig{" +
                this.getAll() +
                '}';
    }
}
