/*
 * Stand-in (stubs/) for TopOn / AnyThink's ATInterstitial, as InterstitialTopAdSDK uses it: a plain ad network.
 * - load(): on the main looper (a zero-delay Handler post) it fills an ad for the placement and calls
 *   onInterstitialAdLoaded; a placement id containing "nofill" answers onInterstitialAdLoadFail(AdError "4001").
 *   While the post is pending checkAdStatus().isLoading() is true; a second load() then is ignored.
 * - show(activity): plays the ready ad through zero-delay posts on the main looper: onInterstitialAdShow,
 *   onInterstitialAdVideoStart, onInterstitialAdVideoEnd, onInterstitialAdClose, each with the ad's ATAdInfo
 *   (eCPM and revenue from the placement id, see ATAdInfo). The ad is used up; without a ready ad show
 *   answers onInterstitialAdVideoError.
 * - A placement configured with ATSDK.setCustomAdapter is served by that adapter class instead: load
 *   instantiates it (a new one per load), sets mLoadListener / mImpressListener wired to this ad's
 *   listener and calls loadCustomNetworkAd(context, serverExtras, empty localExtras) on the main looper;
 *   show calls adapter.show(activity); isAdReady also asks adapter.isAdReady().
 * Recording: `calls` gets [method, placementId] for load and show.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ATInterstitial {

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private volatile ATInterstitialListener listener;
    private volatile boolean loading;
    private volatile ATAdInfo readyAd;
    private volatile ATAdInfo playingAd;
    private volatile CustomInterstitialAdapter adapter;

    public ATInterstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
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
        CustomInterstitialAdapter a = adapter;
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
                    ATInterstitialListener l = listener;
                    if (l != null) l.onInterstitialAdVideoError(new AdError("4002", "no ad ready for placement " + placementId));
                }
            });
            return;
        }
        final ATAdInfo ad = readyAd;
        readyAd = null;
        playingAd = ad;
        final CustomInterstitialAdapter a = adapter;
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
                ATInterstitialListener l = listener;
                if (l != null) l.onInterstitialAdShow(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATInterstitialListener l = listener;
                if (l != null) l.onInterstitialAdVideoStart(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATInterstitialListener l = listener;
                if (l != null) l.onInterstitialAdVideoEnd(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATInterstitialListener l = listener;
                if (l != null) l.onInterstitialAdClose(ad);
            }
        });
    }

    private void loaded(ATAdInfo ad) {
        readyAd = ad;
        loading = false;
        ATInterstitialListener l = listener;
        if (l != null) l.onInterstitialAdLoaded();
    }

    private void failed(AdError error) {
        readyAd = null;
        loading = false;
        ATInterstitialListener l = listener;
        if (l != null) l.onInterstitialAdLoadFail(error);
    }

    private void loadCustom(final String adapterClassName) {
        try {
            final CustomInterstitialAdapter a = (CustomInterstitialAdapter) Class.forName(adapterClassName).newInstance();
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
            }, new CustomInterstitialEventListener() {
                @Override
                public void onInterstitialAdShow() {
                    ATInterstitialListener l = listener;
                    if (l != null) l.onInterstitialAdShow(playingAd);
                }

                @Override
                public void onInterstitialAdClicked() {
                    ATInterstitialListener l = listener;
                    if (l != null) l.onInterstitialAdClicked(playingAd);
                }

                @Override
                public void onInterstitialAdClose() {
                    ATInterstitialListener l = listener;
                    if (l != null) l.onInterstitialAdClose(playingAd);
                }

                @Override
                public void onInterstitialAdVideoEnd() {
                    ATInterstitialListener l = listener;
                    if (l != null) l.onInterstitialAdVideoEnd(playingAd);
                }

                @Override
                public void onInterstitialAdVideoError(String code, String msg) {
                    ATInterstitialListener l = listener;
                    if (l != null) l.onInterstitialAdVideoError(new AdError(code, msg));
                }
            });
            a.loadCustomNetworkAd(context, ATSDK.customAdapterServerExtras(placementId), new HashMap<String, Object>());
        } catch (Throwable t) {
            adapter = null;
            failed(new AdError("-1", "custom adapter " + adapterClassName + ": " + t));
        }
    }
}
