/*
 * Stand-in (stubs/) for the OneWay SDK's init call: configure(context, publishId), which
 * com.galnovio.topono.onewayadapter.OnewayInitManager makes once; isConfigured() tells whether it ran.
 * OWRewardedAd / OWInterstitialAd answer loadAd with onSdkError(NOT_INITIALIZED) until it has.
 *
 * How the user plays the next OneWay ads (test knobs; reset() restores them):
 * userClicks (default false): the ad is clicked while it plays (onAdClick);
 * closeType (default COMPLETED): the type passed to onAdFinish / onAdClose (SKIPPED: watched partly).
 *
 * Recording: `calls` gets ["configure", publishId]. reset() clears calls, the configured state and the knobs.
 */
package mobi.oneway.export;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.oneway.export.enums.OnewayAdCloseType;

public class OnewaySdk {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static volatile boolean userClicks = false;
    public static volatile OnewayAdCloseType closeType = OnewayAdCloseType.COMPLETED;

    private static volatile String publishId;

    public static void configure(Context context, String publishId) {
        calls.add(Arrays.<Object>asList("configure", publishId));
        if (publishId != null && publishId.length() > 0) {
            OnewaySdk.publishId = publishId;
        }
    }

    public static boolean isConfigured() {
        return publishId != null;
    }

    public static void reset() {
        calls.clear();
        publishId = null;
        userClicks = false;
        closeType = OnewayAdCloseType.COMPLETED;
    }
}
