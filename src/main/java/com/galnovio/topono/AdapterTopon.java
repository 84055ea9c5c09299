/*
 * Turns an ad info object from the AnyThink SDK into a plain HashMap with fixed string keys, which
 * the interstitial, reward and splash adapters pass to their listeners. Money values are rounded
 * through cutDecimal. It also passes the network debug-log switch to the SDK.
 */
package com.galnovio.topono;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class AdapterTopon {
    private static String FIELD_KEY_AT_SRC_ID = "at_src_id";
    private static String FIELD_KEY_AT_SRC_IDX = "at_src_idx";
    private static String FIELD_KEY_AT_ECPM = "at_ecpm";
    private static String FIELD_KEY_AT_ECPM_LVL = "at_ecpm_lvl";
    private static String FIELD_KEY_AT_SEG_ID = "at_seg_id";
    private static String FIELD_KEY_AT_CURRENCY = "at_currency";
    private static String FIELD_KEY_AT_REV = "rev";
    private static String FIELD_KEY_AT_UNIT_ID = "at_adunit_id";

    public static void setNetworkLogDebug(boolean debug) {
        ATSDK.setNetworkLogDebug(debug);
    }
    /**
     * The keys for ecpm, ecpm level, segment id and rev are always written. Source id, currency
     * and unit id are written only when non-null, and source index only when it is zero or
     * greater.
     */
    protected static Map convertAtInfoToMap(ATAdInfo atAdInfo,String placementId){
        Map info = new HashMap();

        if(atAdInfo.getAdsourceId() != null) {
            info.put(FIELD_KEY_AT_SRC_ID,atAdInfo.getAdsourceId());
        }
        if(atAdInfo.getAdsourceIndex() >= 0) {
            info.put(FIELD_KEY_AT_SRC_IDX,atAdInfo.getAdsourceIndex());
        }

        // The ecpm is narrowed to float before rounding to four places, so any digits beyond float
        // precision are already gone.
        info.put(FIELD_KEY_AT_ECPM,cutDecimal((float) atAdInfo.getEcpm(),4));
        info.put(FIELD_KEY_AT_ECPM_LVL,atAdInfo.getEcpmLevel());
        info.put(FIELD_KEY_AT_SEG_ID,atAdInfo.getSegmentId());

        if(atAdInfo.getCurrency() != null) {
            info.put(FIELD_KEY_AT_CURRENCY,atAdInfo.getCurrency());
        }

        info.put(FIELD_KEY_AT_REV,cutDecimal(atAdInfo.getPublisherRevenue().floatValue(),4));

        if(placementId != null) {
            info.put(FIELD_KEY_AT_UNIT_ID,placementId);
        }

        return info;
    }
    /**
     * Widens the float exactly into a BigDecimal and rounds half-up, so 0.12345678f at scale 4
     * gives 0.1235.
     */
    static double cutDecimal(float value,int scale){
        BigDecimal decimal = new BigDecimal(value);
        decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return decimal.doubleValue();
    }
}
