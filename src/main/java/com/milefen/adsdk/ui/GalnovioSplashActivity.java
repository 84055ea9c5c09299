/*
 * Splash activity like the launch variant, with two additions: a 10-second fallback that finishes
 * the activity if no impression or dismissal has happened, and a static SplashActivityListener
 * that hears about load, error and dismissal. The listener has to be set through setListener
 * before the activity starts. Load, error and dismissal callbacks call it without a null check.
 */
package com.milefen.adsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.milefen.adsdk.R;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioSplashAd;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

import java.util.Map;

public class GalnovioSplashActivity extends Activity implements GalnovioSplashAdListener {

    private GalnovioSplashAd splashAd;
    private boolean haveResult;
    private boolean dismissed;
    /**
     * Static, so one listener serves every instance of this activity and stays set until it is
     * replaced.
     */
    private static SplashActivityListener mListener;

    private static final String TAG = "GalnovioSDK";
    static Logger slogger = new Logger(TAG);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galnovio_splash);

        FrameLayout splashContainer = findViewById(R.id.splash_ad_contain);
        String placementId = getIntent().getStringExtra("splash_placement_id");
        slogger.infoLog("splash placementid: " + placementId);
        if (placementId != null && placementId.length() > 0) {
            splashAd = new GalnovioSplashAd(this, splashContainer, placementId, this);
            slogger.infoLog("create splashAd: " + splashAd);
            // The delayed check runs on the main looper 10000 ms after creation. If onAdShow or
            // onAdDismiss has set haveResult by then, it does nothing.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!haveResult) {
                        slogger.infoLog("after 10s dismiss splashAd ");
                        onAdDismiss();
                    }
                }
            }, 10000L);
        } else {
            slogger.infoLog("dismiss splashAd");
            onAdDismiss();
        }

    }

    public static void setListener(SplashActivityListener listener) {
        mListener = listener;
    }

    @Override
    public void onAdLoaded() {
        splashAd.show();
        // The ad's show call comes before the listener notification, so the host hears about it
        // after display has been requested.
        mListener.onActivityShowAd();
        slogger.infoLog("onsplashLoaded: ");
    }

    @Override
    public void onAdTick(long millisUntilFinished) {

    }

    @Override
    public void onNoAdError(GalnovioAdError error) {
        // The listener is told about the error before onAdDismiss, so it then also gets
        // onActivityDismiss.
        mListener.onActivityNoAdError(error);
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
        // Called before the dismissed guard, so every call notifies the listener, including
        // repeats, while finish runs only once.
        mListener.onActivityDismiss();
        if (!dismissed) {
            finish();
            dismissed = true;
            haveResult = true;
        }
    }

    public interface SplashActivityListener {

        public void onActivityShowAd();

        public void onActivityDismiss();

        public void onActivityNoAdError(GalnovioAdError error);
    }
}
