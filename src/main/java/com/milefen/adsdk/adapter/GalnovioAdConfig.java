/*
 * Turns an ad configuration map, or JSON text, into placement ids for reward, interstitial and
 * splash ads plus an app id and app key. These ids may also sit in a nested "anythink" or "msk"
 * sub-config of the same shape. When the map is null or empty, the ids come from asset properties
 * instead and are stored in the sub-config that the default-business property selects. The getters
 * look at anythink first, then msk, then the top-level fields, so callers need not know which
 * source filled an id.
 */
package com.milefen.adsdk.adapter;

import com.galvarel.common.PropertiesUtils;
import com.google.gson.Gson;
import com.milefen.gaming.utils.Logger;

import java.util.Map;

public class GalnovioAdConfig {
    static final String kMskKey = "msk";
    static final String kAnythinkKey = "anythink";

    static final String kReKey = "re";
    static final String kInterKey = "inter";
    static final String kSplKey = "spl";
    static final String kAppIdKey = "appid";
    static final String kAppKeyKey = "appkey";

    /**
     * Either sub-config, both or neither may be set; the getters and GalnovioAdapterManager give
     * anythink priority when it is present.
     */
    GalnovioMskConfig msk;

    GalnovioAnythinkConfig anythink;

    String re;
    String inter;
    String spl;
    String appid;
    String appkey;

    static Logger sLogger = new Logger("GalnovioSDK");

    public GalnovioAdConfig() {
    }

    /**
     * Fills the ids of the anythink sub-config, or of msk when anythink is null, from asset
     * properties. One of the two must already exist; the Map constructor's empty-map branch
     * creates one before calling this.
     */
    public void useLocalConfig() {

        GalnovioAdConfig config;

        if (this.anythink != null) {
            config = this.anythink;
        } else {
            config = this.msk;
        }


        config.re = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_rewardvideo_all");
        config.inter = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_interstitial_all");
        config.spl = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_splash_all");
        config.appid = PropertiesUtils.getBasicConfigValueFromAssets("mGameId_AppId");
        config.appkey = PropertiesUtils.getBasicConfigValueFromAssets("mGameId_AppKey");
    }

    public GalnovioAdConfig(Map map) {

        if (map == null || map.isEmpty()) {
            if (this.anythink == null && this.msk == null) {
                sLogger.infoLog("use local config");
                // Only the exact value "msdk" selects the msk sub-config; null or any other value
                // selects anythink, which the log line below reports as "topon".
                String adType = PropertiesUtils.getBasicConfigValueFromAssets("mDefaultAdBusiness");
                if (adType != null && adType.compareTo("msdk") == 0) {
                    this.msk = new GalnovioMskConfig();
                } else {
                    this.anythink = new GalnovioAnythinkConfig();
                }
                useLocalConfig();
                sLogger.infoLog("current adType is: " + (this.anythink == null ? "openunion" : "topon"));

            }
        } else {
            if (map.containsKey(kAnythinkKey)) {
                // getMap returns null when the value under this key is not a map, and the
                // sub-config then takes the local-asset branch itself.
                this.anythink = new GalnovioAnythinkConfig(getMap(kAnythinkKey, map));
            }
            if (map.containsKey(kMskKey)) {
                this.msk = new GalnovioMskConfig(getMap(kMskKey, map));
            }

            // Top-level ids missing from the map become "", not null.
            this.re = getString(kReKey, map);
            this.inter = this.getString(kInterKey, map);
            this.spl = this.getString(kSplKey, map);
            this.appid = this.getString(kAppIdKey, map);
            this.appkey = this.getString(kAppKeyKey, map);
        }
    }

    public GalnovioAdConfig(String json) {
        // Gson parses a JSON object into a Map with its numbers as Double, so a numeric appid of 5
        // later comes out of getString as "5.0".
        this(new Gson().fromJson(json, Map.class));
    }

    /**
     * Returns "" when the map is null, empty or lacks the key; any other value is converted with
     * toString.
     */
    public String getString(String key, Map map) {
        String result = "";
        if (map != null && !map.isEmpty()) {
            if (map.containsKey(key)) {
                Object val = map.get(key);
                result = val.toString();
            }
        }
        return result;
    }

    /**
     * Returns the nested map under key, or null when the map is null or empty, lacks the key, or
     * holds a non-map value there.
     */
    public Map getMap(String key, Map map) {
        Map result = null;
        if (map != null && !map.isEmpty()) {
            if (map.containsKey(key)) {
                Object val = map.get(key);
                if (val instanceof Map) {
                    result = (Map)val;
                }
            }
        }
        return result;
    }

    public String getRe() {
        // With anythink.re "A" and msk.re "M" this returns "A"; with only msk set, "M"; with
        // neither, this object's own re. The other getters follow the same order.
        return this.anythink == null ? (this.msk == null ? this.re : this.msk.re) : this.anythink.re;
    }

    public String getInter() {
        return this.anythink == null ? (this.msk == null ? this.inter : this.msk.inter) : this.anythink.inter;
    }

    public String getSpl() {
        return this.anythink == null ? (this.msk == null ? this.spl : this.msk.spl) : this.anythink.spl;
    }

    public String getAppid() {
        return this.anythink == null ? (this.msk == null ? this.appid : this.msk.appid) : this.anythink.appid;
    }

    public String getAppkey() {
        return this.anythink == null ? (this.msk == null ? this.appkey : this.msk.appkey) : this.anythink.appkey;
    }
}
