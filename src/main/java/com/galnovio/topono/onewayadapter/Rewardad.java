/*
 * Adapts the Oneway rewarded video ad to the AnyThink custom reward-video adapter contract, in the
 * same pattern as the interstitial adapter. A load initializes the SDK through OnewayInitManager
 * and reads the placement from the "reward_id" key. It creates the Oneway ad once, with the
 * context cast to Activity, and loads only if the SDK is initialized. Oneway callbacks are
 * forwarded to the load and impression listeners. The isShow flag separates playback errors during
 * a show from load errors.
 */
package com.galnovio.topono.onewayadapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;

import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class Rewardad extends CustomRewardVideoAdapter implements OWRewardedAdListener {

    private OWRewardedAd rewardedAd;
    private String placementId;
    Context mContext;
    Map<String, Object> mMap;

    boolean isShow;
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        OnewayInitManager.getInstance().initSDK(context, serverExtra);
        placementId = OnewayInitManager.valueForKey("reward_id", serverExtra);
        if (rewardedAd == null) {
            rewardedAd = new OWRewardedAd((Activity) context, placementId, this);
        }
        if (OnewayInitManager.sdkIsInited()) {
            mContext = context;
            mMap = serverExtra;
            rewardedAd.loadAd();
        } else {
            mLoadListener.onAdLoadError("-1", "galnovio define error: not init");
        }
    }

    @Override
    public void show(Activity activity) {
        isShow = true;
        rewardedAd.show(activity);
    }

    @Override
    public void destory() {

        rewardedAd.destory();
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
        return rewardedAd.isReady();
    }

    @Override
    public void onAdReady() {
        mLoadListener.onAdCacheLoaded();

    }

    @Override
    public void onAdShow(String s) {
        mImpressionListener.onRewardedVideoAdPlayStart();
    }



    @Override
    public void onAdClick(String s) {
        mImpressionListener.onRewardedVideoAdPlayClicked();
    }

    @Override
    public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {

        // A reward is granted only when Oneway closes with COMPLETED. It is reported before the
        // close callback, so the listener learns of the reward first.
        if (onewayAdCloseType == OnewayAdCloseType.COMPLETED) {
            mImpressionListener.onReward();
        }
        mImpressionListener.onRewardedVideoAdClosed();
        isShow = false;
    }

    @Override
    public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType, String sessionId) {

        mImpressionListener.onRewardedVideoAdPlayEnd();

    }

    @Override
    public void onSdkError(OnewaySdkError onewaySdkError, String message) {


        Log.i("GalnovioSDK::", "errorcode: " + onewaySdkError + " onSdkError: " + message);
        // While a show is under way, a player error is reported once as a playback failure and the
        // flag is then cleared. A player error outside a show is dropped. Any other error is
        // reported as a load error coded by its enum ordinal.
        if (onewaySdkError == OnewaySdkError.VIDEO_PLAYER_ERROR) {
            if (isShow) {
                mImpressionListener.onRewardedVideoAdPlayFailed(onewaySdkError.ordinal() + "", message);
                isShow = false;
            }
        } else {
            mLoadListener.onAdLoadError(onewaySdkError.ordinal() + "", message);
        }
    }

}
