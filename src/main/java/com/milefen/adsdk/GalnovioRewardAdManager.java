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


    private List<GalnovioRewardAd> mAds;
    private String[] placementIds;
    private Context mContext;
    private GalnovioRewardAdListener mListener;

    private boolean isloading;

    private GalnovioRewardAd currentAd;

    private String mPlacementKey;

    private GalnovioInterstitialAd interstitialAd;
    private boolean interstitialIsLoading;

    private boolean isInterstitialAd;
    private Map interstitialInfo;


    static Logger sLogger = new Logger("galnovioSDK");


    public GalnovioRewardAdManager(Context _context, String placementID) {
        placementIds = placementID.split(",");
        mContext = _context;
        if (mAds == null) {
            mAds = new ArrayList<>();
        }

        for (String Pid: placementIds){
            if (Pid.matches("[x]{1,}")){
                //全为 x 的占位 id，跳过
            } else {
                final GalnovioRewardAd ad = new GalnovioRewardAd(mContext,Pid);
                mAds.add(ad);

                ad.setAdListener(new GalnovioRewardAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        ad.isloading = false;
                        String str = "" + ad.getEcpm();
                        GalnovioEvents.setEcpm(Float.parseFloat(str));

                        GalnovioRewardAdManager.sLogger.infoLog("激励视频加载成功");

                        if (GalnovioRewardAdManager.this.isloading){
                            if (mListener != null){
                                mListener.onRewardedVideoAdLoaded();
                            }
                            GalnovioRewardAdManager.this.isloading = false;
                        }
                    }

                    @Override
                    public void onRewardedVideoAdFailed(GalnovioAdError error) {
                        ad.isloading = false;
                        if (GalnovioRewardAdManager.this.isloading() == false && GalnovioRewardAdManager.this.isloading){
                            if (mListener != null){
                                mListener.onRewardedVideoAdFailed(error);
                            }
                            if (GalnovioRewardAdManager.this.isloading){
                                GalnovioRewardAdManager.this.isloading = false;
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

    public void setInterstitialPlacementId(String Pid){

        if (Pid == null || Pid.matches("[x]{1,}") ){
            return;
        }
        interstitialAd = new GalnovioInterstitialAd(mContext,Pid);
        interstitialAd.setRewardAd(true);

        interstitialAd.setAdListener(new GalnovioInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded() {
                GalnovioRewardAdManager.sLogger.infoLog("插屏视频加载成功");

                if (GalnovioRewardAdManager.this.isloading){
                    if (mListener != null){
                        mListener.onRewardedVideoAdLoaded();
                    }
                    GalnovioRewardAdManager.this.isloading = false;
                }

                GalnovioRewardAdManager.this.interstitialIsLoading = false;
            }

            @Override
            public void onInterstitialAdLoadFail(GalnovioAdError error) {
                GalnovioRewardAdManager.this.interstitialIsLoading = false;
                if (GalnovioRewardAdManager.this.isloading() == false && GalnovioRewardAdManager.this.isloading){
                    if (mListener != null){
                        mListener.onRewardedVideoAdFailed(error);
                    }
                    GalnovioRewardAdManager.this.isloading = false;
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

                interstitialInfo = info;

                interstitialInfo.put("is_iv",true);

                if (mListener != null){
                    mListener.onRewardedVideoAdPlayStart(info);
                }

            }

            @Override
            public void onInterstitialAdClose() {
                if (mListener != null){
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
        if (this.isloading){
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
        isloading = true;

        if (isAdReady()){

            if (mListener != null){
                isloading = false;
                mListener.onRewardedVideoAdLoaded();
            }
        }

        for (GalnovioRewardAd ad: mAds){

            if (currentAd != null && ad.equals(currentAd)){

                ad.isloading = true;
                ad.load();

            } else if(!ad.isAdReady()){

                ad.isloading = true;
                ad.load();

            }
        }

        if (interstitialAd != null && (isInterstitialAd || !interstitialAd.isAdReady())){
            interstitialIsLoading = true;
            interstitialAd.load();
        }

        if (isloading && !isloading()){
            // 没有可加载的广告（全为占位 id）
            isloading = false;
            if (mListener != null){
                mListener.onRewardedVideoAdFailed(new GalnovioAdError("-1","rewardmanager has no ad"));
            }
        }
    }

    public boolean isAdReady(){
        boolean isready = false;

        for (GalnovioRewardAd ad: mAds){

            if (ad.isAdReady()){

                isready = true;
                break;
            }
        }
        if (!isready && interstitialAd != null){
            isready = interstitialAd.isAdReady();
        }
        return isready;
    }

    private boolean isloading(){
        boolean _isloading = false;
        for (GalnovioRewardAd ad: mAds){

            if (ad.isloading){
                _isloading = true;
                break;
            }
        }
        if (!_isloading && interstitialAd != null){
            _isloading = interstitialIsLoading;
        }

        return _isloading;
    }

    public void show(Activity _context,String key){
        mPlacementKey = key;
        for (GalnovioRewardAd ad: mAds){

            if (ad.isAdReady()){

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

            if (currentAd == null || interstitialAd.getEcpm() > currentAd.getEcpm()){

                isInterstitialAd = true;
                interstitialAd.show(_context,key);
                return;
            }
        }

        isInterstitialAd = false;

        if (currentAd != null){

            currentAd.show(_context,key);

        } else {

            currentAd = null;

            if (mListener != null){
                mListener.onRewardedVideoAdPlayFailed(new GalnovioAdError("-1","rewardmanager is not ready"));
            }

        }
    }

}
