/*
 * Full-screen activity that shows one splash ad for the placement id passed in the
 * "splash_placement_id" intent extra, then finishes. GalnovioSplashAd calls back into this
 * activity as its listener. A load shows the ad, an impression or click is forwarded to
 * GalnovioEvents, and a no-ad error or a dismissal finishes the activity.
 */
package com.milefen.adsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.milefen.adsdk.R;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioSplashAd;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

import java.util.Map;

public class GalnovioLaunchActivity extends Activity implements GalnovioSplashAdListener {

    private GalnovioSplashAd splashAd;
    private boolean haveResult;
    private boolean dismissed;

    private static final String TAG = "GalnovioSDK";
    static Logger slogger = new Logger(TAG);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galnovio_launch);

        FrameLayout splashContainer = findViewById(R.id.splash_ad_contain);
        String placementId = getIntent().getStringExtra("splash_placement_id");
        slogger.infoLog("splash placementid: " + placementId);
        // A null or empty placement id skips the ad and finishes at once, so splashAd stays null
        // in that case.
        if (placementId != null && placementId.length() > 0) {
            splashAd = new GalnovioSplashAd(this, splashContainer, placementId, this);
        } else {
            slogger.infoLog("dismiss splashAd");
            onAdDismiss();
        }
    }

    @Override
    public void onAdLoaded() {
        // Runs only when GalnovioSplashAd was created in onCreate, since only that object reports
        // a load.
        splashAd.show();
    }

    @Override
    public void onAdTick(long millisUntilFinished) {

    }

    @Override
    public void onNoAdError(GalnovioAdError error) {
        slogger.infoLog("onsplasherror: " + error);
        onAdDismiss();
    }

    @Override
    public void onAdShow(Map extra) {
        slogger.infoLog("onAdShow: ");
        haveResult = true;
        GalnovioEvents.onSplashAdImpression(extra);
    }

    @Override
    public void onAdClick() {
        GalnovioEvents.onSplashAdClicked();
    }

    @Override
    public void onAdDismiss() {
        // Guarded by dismissed, so finish runs once even when both the error path and the ad's own
        // dismissal call this method.
        if (!dismissed) {
            finish();
            dismissed = true;
            haveResult = true;
        }
    }
}
