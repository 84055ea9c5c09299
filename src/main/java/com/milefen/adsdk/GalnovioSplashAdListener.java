/*
 * Callbacks a splash ad reports: load result, display, countdown ticks, click and dismissal.
 */
package com.milefen.adsdk;

import java.util.Map;

public interface GalnovioSplashAdListener {

    void onAdLoaded();
    void onNoAdError(GalnovioAdError error);

    void onAdShow(Map info);
    void onAdDismiss();
    void onAdTick(long millisUntilFinished);
    void onAdClick();

}
