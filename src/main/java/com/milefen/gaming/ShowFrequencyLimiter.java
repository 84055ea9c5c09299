package com.milefen.gaming;

import com.milefen.gaming.utils.Logger;

/**
 * Interstitial strategy: a QLExpress expression from the cloud config, evaluated by
 * AdFrequencyTracker with the place's counters. No expression allows the ad.
 */
public class ShowFrequencyLimiter {
    private static final String STRATEGY_KEY = "yl_inter_strategy";
    private static Logger logger = new Logger(ShowFrequencyLimiter.class.getSimpleName());

    public boolean canShow() {
        return canShowForKey(null);
    }

    public boolean canShowForKey(String place) {
        String expression = GalnovioConfig.getString(STRATEGY_KEY, null);
        // A blank expression counts as none and allows the ad.
        if (expression == null || expression.trim().isEmpty()) {
            return true;
        }
        Object result = AdFrequencyTracker.getInstance(GameSDK.getMainContext()).evaluate(place, expression, Boolean.TRUE);
        logger.debugLog("interstitial strategy for %s: %s -> %s", place, expression, result);
        if (result instanceof Boolean) {
            return (Boolean) result;
        }
        // A non-Boolean result allows the ad only when its text is "true" in any case, so "yes" or
        // 1 refuses it. A null result allows it.
        return result == null || Boolean.parseBoolean(result.toString());
    }
}
