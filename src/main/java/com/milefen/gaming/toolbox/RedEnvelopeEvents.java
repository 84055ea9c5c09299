/*
 * Sends analytics events through GalnovioEvents. Each public on... method builds a fresh parameter
 * map with uid from LocalConfigManager, plus the current game level when it is non-zero, and posts
 * it under a fixed event name. bonusShown and giveUpBonus pass the buff key straight through. The
 * package-private sendClaim, sendMultiple and sendOpen forward a map the caller builds.
 */
package com.milefen.gaming.toolbox;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.storage.LocalConfigManager;

import java.util.HashMap;
import java.util.Map;

public class RedEnvelopeEvents {
    /**
     * Level is added as a string, so 7 becomes "7"; level 0 is left out entirely. uid is always
     * present and holds whatever LocalConfigManager returns.
     */
    private static Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>();

        params.put("uid", LocalConfigManager.getInstance().getReUserId());

        int level = GalnovioEvents.getCurrentGameLevel();
        if (level != 0) {
            params.put("level", level + "");
        }

        return params;
    }

    /**
     * Takes a raw Map supplied by the caller and skips buildParams, so uid and level appear only
     * if the caller put them in.
     */
    static void sendClaim(Map params) {
        GalnovioEvents.onEvent("yl_re_claim", params);
    }

    static void sendMultiple(Map params) {
        GalnovioEvents.onEvent("yl_re_multiple", params);
    }

    public static void bonusShown(String buff) {
        GalnovioEvents.bonusShown(buff);
    }

    static void sendOpen(Map params) {
        GalnovioEvents.onEvent("yl_re_open", params);
    }

    public static void giveUpBonus(String buffKey) {
        GalnovioEvents.giveUpBonus(buffKey);
    }

    public static void onBubbleClicked() {
        Map<String, Object> params = buildParams();
        GalnovioEvents.onEvent("yl_re_bubble_clicked", params);
    }

    public static void onBubbleShown() {
        Map<String, Object> params = buildParams();
        GalnovioEvents.onEvent("yl_re_bubble_shown", params);
    }

    public static void onDoublePageClicked() {
        Map<String, Object> params = buildParams();
        GalnovioEvents.onEvent("yl_re_double_clicked", params);
    }

    public static void onDoublePageShown() {
        Map<String, Object> params = buildParams();
        GalnovioEvents.onEvent("yl_re_double_shown", params);
    }

    public static void onOpenPageClicked() {
        Map<String, Object> params = buildParams();
        GalnovioEvents.onEvent("yl_re_open_clicked", params);
    }

    public static void onOpenPageShown() {
        Map<String, Object> params = buildParams();
        GalnovioEvents.onEvent("yl_re_open_shown", params);
    }

    public static void onPassedPageClicked() {
        Map<String, Object> params = buildParams();
        GalnovioEvents.onEvent("yl_re_passed_clicked", params);
    }

    public static void onPassedPageShown() {
        Map<String, Object> params = buildParams();
        GalnovioEvents.onEvent("yl_re_passed_shown", params);
    }
}
