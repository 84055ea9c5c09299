/*
 * Adapts the Oneway interstitial ad to the AnyThink custom interstitial adapter contract. A load
 * first asks OnewayInitManager to initialize the SDK from the server extras and reads the
 * placement from the "inter_id" key. It starts a Oneway load only when the SDK reports itself
 * initialized, and otherwise fails at once with code "-1". The class is its own Oneway listener
 * and turns each Oneway callback into the matching AnyThink load or impression callback. The
 * isShow flag, shared by show, onAdClose and onSdkError, decides whether an error counts as a
 * playback error or a load error.
 */
package com.galnovio.topono.onewayadapter;

import android.app.Activity;
import android.content.Context;

import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;

import mobi.oneway.export.Ad.OWInterstitialAd;
import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class Interstitialad extends CustomInterstitialAdapter implements OWInterstitialAdListener {
    private OWInterstitialAd interstitialad;
    private String placementId;
    Context mContext;
    Map<String, Object> mMap;
    private boolean isShow;
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        OnewayInitManager.getInstance().initSDK(context, serverExtra);
        placementId = OnewayInitManager.valueForKey("inter_id", serverExtra);
        // The Oneway ad object is built on the first load only and reused on later loads. The
        // context is cast to Activity, so a non-Activity context throws ClassCastException here.
        if (interstitialad == null) {
            interstitialad = new OWInterstitialAd((Activity) context, placementId, this);
        }
        if (OnewayInitManager.sdkIsInited()) {
            mContext = context;
            mMap = serverExtra;
            interstitialad.loadAd();
        } else {
            mLoadListener.onAdLoadError("-1", "galnovio define error: not init");
        }
    }

    @Override
    public void show(Activity activity) {
        // Set before showing so that a player error raised during the show is reported as a video
        // error; onAdClose and onSdkError clear it again.
        isShow = true;
        interstitialad.show(activity);
    }

    @Override
    public void destory() {
        interstitialad.destory();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return "2.4.8";
    }

    @Override
    public String getNetworkName() {
        return "oneway-userdefine";
    }

    @Override
    public boolean isAdReady() {
        return interstitialad.isReady();
    }

    @Override
    public void onAdReady() {
        if (mLoadListener != null) {
            mLoadListener.onAdCacheLoaded();
        }
    }

    @Override
    public void onAdShow(String s) {
        if (mImpressListener != null) {
            mImpressListener.onInterstitialAdShow();
        }
    }

    @Override
    public void onAdClick(String s) {
        if (mImpressListener != null) {
            mImpressListener.onInterstitialAdClicked();
        }
    }

    @Override
    public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {
        if (mImpressListener != null) {
            mImpressListener.onInterstitialAdClose();
        }
        isShow = false;
    }

    @Override
    public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType, String sessionId) {
        if (mImpressListener != null) {
            mImpressListener.onInterstitialAdVideoEnd();
        }
    }

    @Override
    public void onSdkError(OnewaySdkError onewaySdkError, String message) {
        // Player errors count only while a show is under way, and each show reports at most one.
        // Every other error becomes a load error whose code is the enum ordinal as text; for
        // example, ordinal 4 gives "4".
        if (onewaySdkError == OnewaySdkError.VIDEO_PLAYER_ERROR) {
            if (mImpressListener != null && isShow) {
                    mImpressListener.onInterstitialAdVideoError(onewaySdkError.ordinal() + "", message);
                isShow = false;
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(onewaySdkError.ordinal() + "", message);
            }
        }
    }

}
