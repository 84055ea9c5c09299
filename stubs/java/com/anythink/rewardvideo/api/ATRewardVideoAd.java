/*
 * Stand-in (stubs/) for TopOn / AnyThink's ATRewardVideoAd, as RewardToponAdSDK uses it: a plain ad network.
 * - load(): on the main looper (a zero-delay Handler post) it fills an ad for the placement and calls
 *   onRewardedVideoAdLoaded; a placement id containing "nofill" answers onRewardedVideoAdFailed(AdError "4001").
 *   While the post is pending checkAdStatus().isLoading() is true; a second load() then is ignored.
 * - show(activity): plays the ready ad through zero-delay posts on the main looper: onRewardedVideoAdPlayStart,
 *   onRewardedVideoAdPlayEnd, onReward, onRewardedVideoAdClosed, each with the ad's ATAdInfo (eCPM and
 *   revenue from the placement id, see ATAdInfo). The ad is used up; without a ready ad show answers
 *   onRewardedVideoAdPlayFailed.
 * - A placement configured with ATSDK.setCustomAdapter is served by that adapter class instead: load
 *   instantiates it (a new one per load), sets mLoadListener / mImpressionListener wired to this ad's
 *   listener and calls loadCustomNetworkAd(context, serverExtras, empty localExtras) on the main looper;
 *   show calls adapter.show(activity); isAdReady also asks adapter.isAdReady().
 * Recording: `calls` gets [method, placementId] for load and show.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ATRewardVideoAd {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private volatile ATRewardVideoListener listener;
    private volatile boolean loading;
    private volatile ATAdInfo readyAd;
    private volatile ATAdInfo playingAd;
    private volatile CustomRewardVideoAdapter adapter;

    public ATRewardVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        calls.add(Arrays.<Object>asList("load", placementId));
        if (loading) {
            return;
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdReady()) {
                    loaded(readyAd);
                    return;
                }
                String adapterClassName = ATSDK.customAdapterClassName(placementId);
                if (adapterClassName != null) {
                    loadCustom(adapterClassName);
                } else if (placementId == null || placementId.contains("nofill")) {
                    failed(new AdError("4001", "no fill for placement " + placementId));
                } else {
                    adapter = null;
                    loaded(new ATAdInfo(placementId, placementId));
                }
            }
        });
    }

    public boolean isAdReady() {
        CustomRewardVideoAdapter a = adapter;
        return readyAd != null && (a == null || a.isAdReady());
    }

    public ATAdStatusInfo checkAdStatus() {
        boolean ready = isAdReady();
        return new ATAdStatusInfo(loading, ready, ready ? readyAd : null);
    }

    public void show(final Activity activity) {
        calls.add(Arrays.<Object>asList("show", placementId));
        if (!isAdReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ATRewardVideoListener l = listener;
                    if (l != null) l.onRewardedVideoAdPlayFailed(new AdError("4002", "no ad ready for placement " + placementId), null);
                }
            });
            return;
        }
        final ATAdInfo ad = readyAd;
        readyAd = null;
        playingAd = ad;
        final CustomRewardVideoAdapter a = adapter;
        if (a != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    a.show(activity);
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener l = listener;
                if (l != null) l.onRewardedVideoAdPlayStart(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener l = listener;
                if (l != null) l.onRewardedVideoAdPlayEnd(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener l = listener;
                if (l != null) l.onReward(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener l = listener;
                if (l != null) l.onRewardedVideoAdClosed(ad);
            }
        });
    }

    private void loaded(ATAdInfo ad) {
        readyAd = ad;
        loading = false;
        ATRewardVideoListener l = listener;
        if (l != null) l.onRewardedVideoAdLoaded();
    }

    private void failed(AdError error) {
        readyAd = null;
        loading = false;
        ATRewardVideoListener l = listener;
        if (l != null) l.onRewardedVideoAdFailed(error);
    }

    private void loadCustom(final String adapterClassName) {
        try {
            final CustomRewardVideoAdapter a = (CustomRewardVideoAdapter) Class.forName(adapterClassName).newInstance();
            adapter = a;
            a.setMediationListeners(new ATCustomLoadListener() {
                @Override
                public void onAdCacheLoaded() {
                    if (adapter == a) loaded(new ATAdInfo(placementId, a.getNetworkPlacementId()));
                }

                @Override
                public void onAdLoadError(String code, String msg) {
                    if (adapter == a) failed(new AdError(code, msg));
                }
            }, new CustomRewardedVideoEventListener() {
                @Override
                public void onRewardedVideoAdPlayStart() {
                    ATRewardVideoListener l = listener;
                    if (l != null) l.onRewardedVideoAdPlayStart(playingAd);
                }

                @Override
                public void onRewardedVideoAdPlayEnd() {
                    ATRewardVideoListener l = listener;
                    if (l != null) l.onRewardedVideoAdPlayEnd(playingAd);
                }

                @Override
                public void onRewardedVideoAdPlayFailed(String code, String msg) {
                    ATRewardVideoListener l = listener;
                    if (l != null) l.onRewardedVideoAdPlayFailed(new AdError(code, msg), playingAd);
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    ATRewardVideoListener l = listener;
                    if (l != null) l.onRewardedVideoAdClosed(playingAd);
                }

                @Override
                public void onRewardedVideoAdPlayClicked() {
                    ATRewardVideoListener l = listener;
                    if (l != null) l.onRewardedVideoAdPlayClicked(playingAd);
                }

                @Override
                public void onReward() {
                    ATRewardVideoListener l = listener;
                    if (l != null) l.onReward(playingAd);
                }
            });
            a.loadCustomNetworkAd(context, ATSDK.customAdapterServerExtras(placementId), new HashMap<String, Object>());
        } catch (Throwable t) {
            adapter = null;
            failed(new AdError("-1", "custom adapter " + adapterClassName + ": " + t));
        }
    }
}
