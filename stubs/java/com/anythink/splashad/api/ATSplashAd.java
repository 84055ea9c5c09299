/*
 * Stand-in (stubs/) for TopOn / AnyThink's ATSplashAd, as SplashToponAdSDK uses it: a plain ad network.
 * - loadAd(): on the main looper (a zero-delay Handler post) it fills a splash for the placement and calls
 *   onAdLoaded(false); a placement id containing "nofill" answers onNoAdError(AdError "4001").
 * - show(activity, container): on the main looper it adds the splash (a plain View in one colour filling the container)
 *   and calls onAdShow with the ad's ATAdInfo (eCPM and revenue from the placement id, see ATAdInfo);
 *   after DISPLAY_MILLIS (the splash's countdown; Robolectric: idleFor) it removes the view and calls
 *   onAdDismiss(info, null). Without a loaded splash show does nothing.
 * Recording: `calls` gets [method, placementId] for loadAd and show.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ATSplashAd {

    public static final long DISPLAY_MILLIS = 3000L;

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String placementId;
    private final ATSplashAdListener listener;
    private volatile ATAdInfo readyAd;
    private View splashView;

    public ATSplashAd(Activity activity, String placementId, ATSplashAdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        calls.add(Arrays.<Object>asList("loadAd", placementId));
        handler.post(() -> {
            if (placementId == null || placementId.contains("nofill")) {
                readyAd = null;
                if (listener != null) listener.onNoAdError(new AdError("4001", "no fill for placement " + placementId));
            } else {
                readyAd = new ATAdInfo(placementId, placementId);
                if (listener != null) listener.onAdLoaded(false);
            }
        });
    }

    public void show(Activity showActivity, ViewGroup container) {
        calls.add(Arrays.<Object>asList("show", placementId));
        ATAdInfo ad = readyAd;
        if (ad == null) {
            return;
        }
        readyAd = null;
        handler.post(() -> {
            if (container != null) {
                splashView = new View(showActivity != null ? showActivity : activity);
                splashView.setBackgroundColor(Color.rgb(0xE8, 0x6A, 0x17));
                container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (listener != null) listener.onAdShow(ad);
        });
        // Dismissal comes only from this fixed timer, and onAdClick and onAdLoadTimeout are never
        // called; the SDK's splash can also be clicked or skipped.
        handler.postDelayed(() -> {
            if (container != null && splashView != null) {
                container.removeView(splashView);
                splashView = null;
            }
            if (listener != null) listener.onAdDismiss(ad, null);
        }, DISPLAY_MILLIS);
    }
}
