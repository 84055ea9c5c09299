/*
 * Wraps a key-value map that is read through typed getters, each falling back to the caller's
 * default when the key is absent or its value has another type. Numbers are expected as Double,
 * which Gson produces for JSON numbers in untyped maps, so getInt converts from Double and Integer
 * values fall back to the default.
 */
package com.milefen.gaming.toolbox;

import java.util.HashMap;
import java.util.Map;

public class CommonConfig {

    private final Map<String, Object> values;

    /**
     * The given map is held as is, not copied, so later changes by its owner show through; null
     * becomes an empty map.
     */
    public CommonConfig(Map<String, Object> map) {
        if (map != null) {
            values = map;
        } else {
            values = new HashMap<>();
        }
    }

    /**
     * Returns a shallow copy, so callers can add or remove keys without changing this config.
     */
    public Map<String, Object> getAll() {
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            m.put(entry.getKey(), entry.getValue());
        }
        return m;
    }

    /**
     * The return type is boxed, but both branches produce a value, so the result is never null.
     */
    public Boolean getBoolean(String key, boolean defaultValue) {
        if (values.containsKey(key)) {
            Object v = values.get(key);
            if (v instanceof Boolean) {
                return (boolean) v;
            } else {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        if (values.containsKey(key)) {
            Object v = values.get(key);
            if (v instanceof Double)
                return (double) v;
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        if (values.containsKey(key)) {
            Object v = values.get(key);
            // Truncates toward zero: 3.9 gives 3 and -2.7 gives -2.
            if (v instanceof Double)
                return ((Double) v).intValue();
        }
        return defaultValue;
    }

    /**
     * 动态获取config表中的key值
     */
    public String getString(String key, String defaultValue) {
        if (values.containsKey(key)) {
            Object v = values.get(key);
            if (v instanceof String) {
                return (String) v;
            }
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return "RedEnvelopeConfig{" + getAll() + "}";
    }
}
