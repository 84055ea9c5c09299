package com.milefen.gaming;

import com.galvarel.common.PropertiesUtils;
import com.google.gson.Gson;
import com.milefen.gaming.storage.LocalConfigManager;

import java.util.Map;

/**
 * Reads the game's settings: assets/config.properties, and the cloud config and A/B groups the heartbeat brought.
 */
public class GalnovioConfig {

    /** A value of assets/config.properties, null when absent. */
    public static String getIdFromConfig(String key) {
        return PropertiesUtils.getBasicConfigValueFromAssets(key);
    }

    /**
     * Converts whatever the cloud config holds for the key into text. A missing key gives the
     * default, a string is returned as is, maps and lists come back as JSON, and any other value
     * goes through String.valueOf.
     */
    public static String getString(String key, String defaultValue) {
        Object value = LocalConfigManager.getCloudConfigMap().get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof String) {
            return (String) value;
        }
        // Whole numbers print without a fraction: 3.0 passes the rint test and becomes "3" through
        // longValue, while 2.5 fails it and becomes "2.5" below.
        if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())) {
            return String.valueOf(((Number) value).longValue());
        }
        if (value instanceof Map || value instanceof Iterable) {
            return new Gson().toJson(value);
        }
        return String.valueOf(value);
    }

    /**
     * Numbers are truncated by intValue, so 2.9 gives 2. Strings are trimmed, parsed as a double
     * and cast, so " 7.8 " gives 7 and "1e12" clamps to Integer.MAX_VALUE. Unparseable text, other
     * types and a missing key give the default.
     */
    public static int getInt(String key, int defaultValue) {
        Object value = LocalConfigManager.getCloudConfigMap().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * A number is truncated to int first, so 0.5 counts as false and 2 as true. Strings accept
     * true or false in any case, plus "1" and "0". Any other text, any other type and a missing
     * key give the default.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        Object value = LocalConfigManager.getCloudConfigMap().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * A stored map is returned directly, and a string is parsed as JSON into a Map. Parse errors,
     * a JSON null and any other type give the default.
     */
    public static Map getMap(String key, Map defaultValue) {
        Object value = LocalConfigManager.getCloudConfigMap().get(key);
        if (value instanceof Map) {
            return (Map) value;
        }
        if (value instanceof String) {
            try {
                Map map = new Gson().fromJson((String) value, Map.class);
                return map == null ? defaultValue : map;
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static Map getAbTest() {
        return LocalConfigManager.getAbTestMap();
    }

    /** Adds to the stored user rebate; returns the new total. */
    public static int updateUserRebate(int rebate) {
        return LocalConfigManager.getInstance().addUserRebate(rebate);
    }
}
