/*
 * Stand-in (stubs/) for TopOn / AnyThink's ATAdInfo: the ad that filled a placement, as AdapterTopon
 * and the ad wrappers read it.
 *
 * eCPM rule: the number after the last '_' at the end of the placement id ("b_reward_30" -> 30.0,
 * "b_inter_2.5" -> 2.5); an id with no such number -> 1.0. Publisher revenue per impression = eCPM / 1000.
 * Currency "CNY", ad source index 0, eCPM level 1, segment id 0; the ad source id is the placement id,
 * or, for a placement served by a custom adapter, that adapter's network placement id.
 */
package com.anythink.core.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ATAdInfo {

    private static final Pattern TRAILING_NUMBER = Pattern.compile("_(\\d+(?:\\.\\d+)?)$");

    private final String adsourceId;
    private final double ecpm;

    public ATAdInfo(String placementId, String adsourceId) {
        this.adsourceId = adsourceId;
        this.ecpm = ecpmFor(placementId);
    }

    public static double ecpmFor(String placementId) {
        if (placementId != null) {
            Matcher matcher = TRAILING_NUMBER.matcher(placementId);
            if (matcher.find()) {
                return Double.parseDouble(matcher.group(1));
            }
        }
        return 1.0;
    }

    public String getAdsourceId() {
        return adsourceId;
    }

    public int getAdsourceIndex() {
        return 0;
    }

    public double getEcpm() {
        return ecpm;
    }

    public int getEcpmLevel() {
        return 1;
    }

    public int getSegmentId() {
        return 0;
    }

    public String getCurrency() {
        return "CNY";
    }

    public Double getPublisherRevenue() {
        return ecpm / 1000d;
    }
}
