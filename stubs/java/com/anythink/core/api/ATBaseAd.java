/*
 * Stand-in (stubs/) for what TopOn / AnyThink's ATRewardVideoAd and ATInterstitial share: a plain ad
 * network's load / ready / show, and the hosting of a custom adapter. L is the ad's listener, E its
 * custom adapter's event listener; the subclass names the listener calls (onLoaded, onLoadFailed,
 * onShowFailed, play, adapterEvents).
 * - load(): on the main looper (a zero-delay Handler post) it fills an ad for the placement and calls
 *   onLoaded; a placement id containing "nofill" answers onLoadFailed(AdError "4001").
 *   While the post is pending checkAdStatus().isLoading() is true; a second load() then is ignored.
 * - show(activity): play(ad) posts the ready ad's callbacks (zero-delay posts on the main looper), each
 *   with the ad's ATAdInfo (eCPM and revenue from the placement id, see ATAdInfo). The ad is used up;
 *   without a ready ad show answers onShowFailed(AdError "4002").
 * - A placement configured with ATSDK.setCustomAdapter is served by that adapter class instead: load
 *   instantiates it (a new one per load), sets mLoadListener and its event listener (adapterEvents())
 *   wired to this ad's listener and calls loadCustomNetworkAd(context, serverExtras, empty localExtras)
 *   on the main looper; show calls adapter.show(activity); isAdReady also asks adapter.isAdReady().
 * Recording: the subclass's `calls` gets [method, placementId] for load and show.
 */
package com.anythink.core.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

public abstract class ATBaseAd<L, E> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<List<Object>> calls;
    private final Class<? extends ATBaseAdAdapter<E>> adapterType;
    private final Context context;
    private final String placementId;
    private volatile L listener;
    private volatile boolean loading;
    private volatile ATAdInfo readyAd;
    /** The ad being shown: the one a custom adapter's events are about. */
    protected volatile ATAdInfo playingAd;
    private volatile ATBaseAdAdapter<E> adapter;

    protected ATBaseAd(List<List<Object>> calls, Class<? extends ATBaseAdAdapter<E>> adapterType, Context context, String placementId) {
        this.calls = calls;
        this.adapterType = adapterType;
        this.context = context;
        this.placementId = placementId;
    }

    protected abstract void onLoaded(L listener);

    protected abstract void onLoadFailed(L listener, AdError error);

    protected abstract void onShowFailed(L listener, AdError error);

    /** Posts the listener calls of the plain network's ad, in order. */
    protected abstract void play(ATAdInfo ad);

    /** A custom adapter's event listener, passing its events on to this ad's listener. */
    protected abstract E adapterEvents();

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void load() {
        calls.add(Arrays.<Object>asList("load", placementId));
        if (loading) {
            return;
        }
        loading = true;
        handler.post(() -> {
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
        });
    }

    public boolean isAdReady() {
        ATBaseAdAdapter<E> customAdapter = adapter;
        return readyAd != null && (customAdapter == null || customAdapter.isAdReady());
    }

    public ATAdStatusInfo checkAdStatus() {
        boolean ready = isAdReady();
        return new ATAdStatusInfo(loading, ready, ready ? readyAd : null);
    }

    public void show(Activity activity) {
        calls.add(Arrays.<Object>asList("show", placementId));
        if (!isAdReady()) {
            post(l -> onShowFailed(l, new AdError("4002", "no ad ready for placement " + placementId)));
            return;
        }
        ATAdInfo ad = readyAd;
        readyAd = null;
        playingAd = ad;
        ATBaseAdAdapter<E> customAdapter = adapter;
        if (customAdapter != null) {
            handler.post(() -> customAdapter.show(activity));
        } else {
            play(ad);
        }
    }

    /** Calls the listener now, when there is one. */
    protected final void tell(Consumer<L> call) {
        L l = listener;
        if (l != null) call.accept(l);
    }

    /** Calls the listener in a zero-delay post on the main looper. */
    protected final void post(Consumer<L> call) {
        handler.post(() -> tell(call));
    }

    private void loaded(ATAdInfo ad) {
        readyAd = ad;
        loading = false;
        tell(this::onLoaded);
    }

    private void failed(AdError error) {
        readyAd = null;
        loading = false;
        tell(l -> onLoadFailed(l, error));
    }

    private void loadCustom(String adapterClassName) {
        try {
            ATBaseAdAdapter<E> customAdapter = adapterType.cast(Class.forName(adapterClassName).newInstance());
            adapter = customAdapter;
            customAdapter.setMediationListeners(new ATCustomLoadListener() {
                @Override
                public void onAdCacheLoaded() {
                    if (adapter == customAdapter) loaded(new ATAdInfo(placementId, customAdapter.getNetworkPlacementId()));
                }

                @Override
                public void onAdLoadError(String code, String msg) {
                    if (adapter == customAdapter) failed(new AdError(code, msg));
                }
            }, adapterEvents());
            customAdapter.loadCustomNetworkAd(context, ATSDK.customAdapterServerExtras(placementId), new HashMap<String, Object>());
        } catch (Throwable t) {
            adapter = null;
            failed(new AdError("-1", "custom adapter " + adapterClassName + ": " + t));
        }
    }
}
