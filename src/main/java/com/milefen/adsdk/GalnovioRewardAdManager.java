/*
 * Combines several rewarded-video ads, built from a comma-separated placement list with all-"x"
 * placeholder ids skipped, and an optional interstitial that can stand in for a reward ad, behind
 * one listener. The manager-level isLoading flag, set in load(), makes the first successful load
 * report once, and reports failure only after every ad has stopped loading. show() picks the ready
 * ad with the highest eCPM. The interstitial wins only if its eCPM is strictly higher. Callers set
 * the listener and optional interstitial id before calling load() and then show().
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalnovioRewardAdManager {


    /**
     * One reward ad per non-placeholder id, kept in the order the ids appear.
     */
    private List<GalnovioRewardAd> mAds;
    private String[] placementIds;
    private Context mContext;
    private GalnovioRewardAdListener mListener;

    /**
     * Set by load() and cleared by the first loaded callback, or by a failure once no ad is still
     * loading, so the listener gets at most one load result per load() call.
     */
    private boolean isLoading;

    /**
     * The ad chosen by show(). It is cleared on close, and while it is set, load() reloads it even
     * if it reports ready.
     */
    private GalnovioRewardAd currentAd;

    private String mPlacementKey;

    private GalnovioInterstitialAd interstitialAd;
    private boolean interstitialIsLoading;

    /**
     * True after show() chose the interstitial, which makes the next load() reload it even if it
     * reports ready.
     */
    private boolean isInterstitialAd;
    /**
     * Map received when the interstitial is shown, reused as the reward info when it closes.
     */
    private Map interstitialInfo;


    static Logger sLogger = new Logger("galnovioSDK");


    public GalnovioRewardAdManager(Context context, String placementID) {
        // placementID must be non-null; for example "a,xxx,b" gives three entries, and "xxx" is
        // skipped, leaving two ads.
        placementIds = placementID.split(",");
        mContext = context;
        if (mAds == null) {
            mAds = new ArrayList<>();
        }

        for (String placementId: placementIds){
            // The whole id must be one or more "x" characters; an empty id, as in "a,,b", does not
            // match and still creates an ad.
            if (placementId.matches("[x]{1,}")){
                //全为 x 的占位 id，跳过
            } else {
                final GalnovioRewardAd ad = new GalnovioRewardAd(mContext,placementId);
                mAds.add(ad);

                ad.setAdListener(new GalnovioRewardAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // The per-ad flag is cleared first so anyAdIsLoading() no longer counts
                        // this ad.
                        ad.isLoading = false;
                        // The eCPM is turned into text and parsed as a float before being
                        // reported.
                        String str = "" + ad.getEcpm();
                        GalnovioEvents.setEcpm(Float.parseFloat(str));

                        GalnovioRewardAdManager.sLogger.infoLog("激励视频加载成功");

                        // Only the first ad to load while the manager is loading notifies the
                        // listener; later ones just mark themselves idle.
                        if (GalnovioRewardAdManager.this.isLoading){
                            if (mListener != null){
                                mListener.onRewardedVideoAdLoaded();
                            }
                            GalnovioRewardAdManager.this.isLoading = false;
                        }
                    }

                    @Override
                    public void onRewardedVideoAdFailed(GalnovioAdError error) {
                        ad.isLoading = false;
                        // Failure is reported only by the last ad to stop loading, interstitial
                        // included; with two ads, the first failure stays silent, and the second
                        // ad's error reaches the listener.
                        if (GalnovioRewardAdManager.this.anyAdIsLoading() == false && GalnovioRewardAdManager.this.isLoading){
                            if (mListener != null){
                                mListener.onRewardedVideoAdFailed(error);
                            }
                            if (GalnovioRewardAdManager.this.isLoading){
                                GalnovioRewardAdManager.this.isLoading = false;
                            }
                        }
                    }

                    @Override
                    public void onRewardedVideoAdPlayStart(Map info) {
                        if (mListener != null){
                            mListener.onRewardedVideoAdPlayStart(info);
                        }
                    }

                    @Override
                    public void onRewardedVideoAdPlayEnd() {
                        if (mListener != null){
                            mListener.onRewardedVideoAdPlayEnd();
                        }
                    }

                    @Override
                    public void onRewardedVideoAdPlayFailed(GalnovioAdError error) {
                        if (mListener != null){
                            mListener.onRewardedVideoAdPlayFailed(error);
                        }
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        if (mListener != null){
                            mListener.onRewardedVideoAdClosed();
                        }
                        // Clearing the choice lets the next show() choose afresh and stops load()
                        // from forcing a reload of this ad.
                        GalnovioRewardAdManager.this.currentAd = null;
                    }

                    @Override
                    public void onRewardedVideoAdPlayClicked() {
                        if (mListener != null){
                            mListener.onRewardedVideoAdPlayClicked();
                        }
                    }

                    @Override
                    public void onReward(Map info) {
                        if (mListener != null){
                            mListener.onReward(info);
                        }
                    }
                });
            }
        }
    }

    public void setInterstitialPlacementId(String placementId){

        // A null or placeholder id returns early and leaves any interstitial set by an earlier
        // call in place.
        if (placementId == null || placementId.matches("[x]{1,}") ){
            return;
        }
        interstitialAd = new GalnovioInterstitialAd(mContext,placementId);
        interstitialAd.setRewardAd(true);

        interstitialAd.setAdListener(new GalnovioInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded() {
                GalnovioRewardAdManager.sLogger.infoLog("插屏视频加载成功");

                if (GalnovioRewardAdManager.this.isLoading){
                    if (mListener != null){
                        mListener.onRewardedVideoAdLoaded();
                    }
                    GalnovioRewardAdManager.this.isLoading = false;
                }

                GalnovioRewardAdManager.this.interstitialIsLoading = false;
            }

            @Override
            public void onInterstitialAdLoadFail(GalnovioAdError error) {
                GalnovioRewardAdManager.this.interstitialIsLoading = false;
                if (GalnovioRewardAdManager.this.anyAdIsLoading() == false && GalnovioRewardAdManager.this.isLoading){
                    if (mListener != null){
                        mListener.onRewardedVideoAdFailed(error);
                    }
                    GalnovioRewardAdManager.this.isLoading = false;
                }
            }

            @Override
            public void onInterstitialAdClicked() {
                if (mListener != null){
                    mListener.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onInterstitialAdShow(Map info) {

                // The shown map must be non-null and mutable, because "is_iv" is written into it
                // and the same map is later passed as reward info.
                interstitialInfo = info;

                interstitialInfo.put("is_iv",true);

                if (mListener != null){
                    mListener.onRewardedVideoAdPlayStart(info);
                }

            }

            @Override
            public void onInterstitialAdClose() {
                if (mListener != null){
                    // The reward is granted on close, with the key from show() and the map from
                    // the show callback, and only when a listener is set.
                    GalnovioEvents.onRewardedAdReward(mPlacementKey,interstitialInfo);
                    mListener.onReward(interstitialInfo);
                    mListener.onRewardedVideoAdClosed();
                }
                currentAd = null;
            }

            @Override
            public void onInterstitialAdVideoStart() {

            }

            @Override
            public void onInterstitialAdVideoEnd() {

            }

            @Override
            public void onInterstitialAdVideoError(GalnovioAdError error) {
                if (mListener != null){
                    mListener.onRewardedVideoAdPlayFailed(error);
                }
            }
        });
    }

    public void setAdListener(GalnovioRewardAdListener listener){
        mListener = listener;
    }

    public void load(){
        // A second load() while one is running fails at once without disturbing the running one.
        if (this.isLoading){
            if (mListener != null){
                mListener.onRewardedVideoAdFailed(new GalnovioAdError("-1","rewardmanager is loading"));
            }
            return;
        }
        if (!GameSDK.netIsConnected()) {
            if (mListener != null){
                mListener.onRewardedVideoAdFailed(new GalnovioAdError("-1", "network is not reachable"));
            }
            return;
        }
        isLoading = true;

        // An ad that is already ready is reported right away, but the loop below still runs to
        // refill the other ads; without a listener, isLoading stays true.
        if (isAdReady()){

            if (mListener != null){
                isLoading = false;
                mListener.onRewardedVideoAdLoaded();
            }
        }

        for (GalnovioRewardAd ad: mAds){

            // The ad last shown is reloaded even if it reports ready; the others load only when
            // not ready.
            if (currentAd != null && ad.equals(currentAd)){

                ad.isLoading = true;
                ad.load();

            } else if(!ad.isAdReady()){

                ad.isLoading = true;
                ad.load();

            }
        }

        if (interstitialAd != null && (isInterstitialAd || !interstitialAd.isAdReady())){
            interstitialIsLoading = true;
            interstitialAd.load();
        }

        // Nothing was started, for example when every id was an "x" placeholder and there is no
        // interstitial.
        if (isLoading && !anyAdIsLoading()){
            // 没有可加载的广告（全为占位 id）
            isLoading = false;
            if (mListener != null){
                mListener.onRewardedVideoAdFailed(new GalnovioAdError("-1","rewardmanager has no ad"));
            }
        }
    }

    public boolean isAdReady(){
        boolean ready = false;

        for (GalnovioRewardAd ad: mAds){

            if (ad.isAdReady()){

                ready = true;
                break;
            }
        }
        // The interstitial is checked only when no reward ad is ready.
        if (!ready && interstitialAd != null){
            ready = interstitialAd.isAdReady();
        }
        return ready;
    }

    private boolean anyAdIsLoading(){
        boolean loading = false;
        for (GalnovioRewardAd ad: mAds){

            if (ad.isLoading){
                loading = true;
                break;
            }
        }
        // The interstitial's flag counts only when no reward ad is loading.
        if (!loading && interstitialAd != null){
            loading = interstitialIsLoading;
        }

        return loading;
    }

    public void show(Activity activity,String key){
        // Kept for the reward event fired when the interstitial closes.
        mPlacementKey = key;
        for (GalnovioRewardAd ad: mAds){

            if (ad.isAdReady()){

                // currentAd is not reset here, so an earlier choice that has not closed stays the
                // baseline; with ready ads at eCPM 3 and 5, the 5 wins, and a tie keeps the
                // earlier ad.
                if (currentAd == null){
                    currentAd = ad;
                } else {
                    if (currentAd.getEcpm() < ad.getEcpm()) {
                        currentAd = ad;
                    }
                }

            }
        }

        if (interstitialAd != null && interstitialAd.isAdReady()){

            // The interstitial needs a strictly higher eCPM; at 5 against a reward ad's 5, the
            // reward ad is shown.
            if (currentAd == null || interstitialAd.getEcpm() > currentAd.getEcpm()){

                isInterstitialAd = true;
                interstitialAd.show(activity,key);
                return;
            }
        }

        isInterstitialAd = false;

        if (currentAd != null){

            currentAd.show(activity,key);

        } else {

            currentAd = null;

            // With nothing ready, the error goes through the play-failed callback, not the
            // load-failed one.
            if (mListener != null){
                mListener.onRewardedVideoAdPlayFailed(new GalnovioAdError("-1","rewardmanager is not ready"));
            }

        }
    }

}
