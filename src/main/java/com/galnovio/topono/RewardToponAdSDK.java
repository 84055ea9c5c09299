/*
 * Wraps the SDK's rewarded-video object behind the app's reward adapter base class and passes
 * load, show, readiness and debug logging on to it. The SDK listener installed by setAdListener
 * relays each event to the app listener. On play start it also adds a user revenue share, "u_re".
 * That share is computed from the ad's publisher revenue and a tier table read from app config as
 * JSON. Reward and play-start events carry the AdapterTopon info map, while the other events carry
 * nothing or a converted error.
 */
package com.galnovio.topono;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.google.gson.Gson;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioRewardAdListener;
import com.milefen.adsdk.adapter.GalnovioRewardAdAdapter;
import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RewardToponAdSDK extends GalnovioRewardAdAdapter {
    static Logger sLogger = new Logger("GalnovioSDK");
    private ATRewardVideoAd rewardVideoAd;
    private static String FIELD_KEY_USER_REV = "u_re";
    public RewardToponAdSDK(){}
    public RewardToponAdSDK(Context ctx, String placementId){
        super(ctx,placementId);
        // context and mPlacementId are base class fields that super fills in, so this line must
        // stay after the super call.
        rewardVideoAd = new ATRewardVideoAd(context,mPlacementId);
    }
    @Override
    public void setNetworkLogDebug(boolean debug) {
        super.setNetworkLogDebug(debug);
        ATSDK.setNetworkLogDebug(debug);
    }

    @Override
    public void loadRewardAd() {
        super.loadRewardAd();
        rewardVideoAd.load();
    }

    @Override
    public void showRewardAd(Activity activity) {
        super.showRewardAd(activity);
        rewardVideoAd.show(activity);
    }

    @Override
    public boolean rewardAdIsReady() {
        super.rewardAdIsReady();
        return rewardVideoAd.isAdReady();
    }

    @Override
    public Map getAdInfo() {
        // An empty map means getATTopAdInfo returned null. Otherwise only the raw ecpm is stored.
        ATAdStatusInfo statusInfo = rewardVideoAd.checkAdStatus();
        ATAdInfo atAdInfo = statusInfo.getATTopAdInfo();
        Map map = new HashMap();
        if(atAdInfo != null) {
            map.put("ecpm", atAdInfo.getEcpm());
        }
        return map;
    }

    @Override
    public void setAdListener(GalnovioRewardAdListener listener) {
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // The error message here is the SDK description text, not the whole error's
                // toString.
                GalnovioAdError galnovioAdError = new GalnovioAdError(adError.getCode(),adError.getDesc());
                listener.onRewardedVideoAdFailed(galnovioAdError);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                Map dataMap = AdapterTopon.convertAtInfoToMap(atAdInfo,mPlacementId);
                double adRevenue = atAdInfo.getPublisherRevenue();
                int userRebate = GalnovioConfig.updateUserRebate(0);
                //根据配置逻辑
                Gson gson = new Gson();
                // Percent ratio used when no tier matches.
                int defaultRatio = 15;
                String sConfig = GalnovioConfig.getString("yl_inner_u_ra", "[{\"150000\":15}]");
                // Gson reads the JSON array as a list of maps whose numbers are Doubles, which is
                // why each value is read with doubleValue.
                List<Map<String, Double>> ratioConfig = gson.fromJson(sConfig, ArrayList.class);
                // Any exception while reading tiers, such as a non-numeric key, is printed and
                // leaves the ratio at 15. The ratio only changes right before the loop breaks.
                try {
                    for (Map<String, Double> map : ratioConfig) {
                        int currentConfig = 0;
                        int currentValue = 0;
                        Iterator<String> it = map.keySet().iterator();
                        // Only the first key of each object is read. An empty object leaves both
                        // threshold and ratio at 0.
                        if (it.hasNext()) {
                            String key = it.next();
                            currentConfig = Integer.parseInt(key);
                            currentValue = (int) map.get(key).doubleValue();
                        }
                        // Tiers are checked in list order, and the first whose key times 10000 is
                        // greater than userRebate wins. With the default config (key 150000, value
                        // 15), any userRebate below 1,500,000,000 gives 15.
                        if(currentConfig * 10000 > userRebate){
                            defaultRatio = currentValue;
                            break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                //计算收益
                double userRevenue = defaultRatio * adRevenue / 100d;
                // With ratio 15 and revenue 0.02, userRevenue is 0.003. It is narrowed to float
                // and then rounded half-up to five decimals.
                double uRe = AdapterTopon.cutDecimal((float) userRevenue,5);
                dataMap.put(FIELD_KEY_USER_REV,uRe);
                listener.onRewardedVideoAdPlayStart(dataMap);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                listener.onRewardedVideoAdPlayEnd();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                GalnovioAdError galnovioAdError = new GalnovioAdError(adError.getCode(),adError.getDesc());
                listener.onRewardedVideoAdPlayFailed(galnovioAdError);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                listener.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                listener.onRewardedVideoAdPlayClicked();
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                // The reward map has no u_re entry; only play start adds it.
                listener.onReward(AdapterTopon.convertAtInfoToMap(atAdInfo,mPlacementId));
            }
        });
    }
}
