/*
 * Fans SDK events out to a list of EventAdapter instances. The constructor builds the only adapter
 * it knows, the dmp adapter loaded by class name, when the params map has a dmp entry. It
 * registers that adapter and initialises it with the entry's value and the channel. Each dispatch
 * method then calls the matching hook on every registered adapter in insertion order. An exception
 * thrown by one adapter propagates and skips the adapters after it.
 */
package com.milefen.gaming.events.adapter;

import android.content.Context;

import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventAdapterDispatcher {
    /**
     * Registration order is dispatch order, and addAdapter never adds a second adapter with the
     * same class name.
     */
    List<EventAdapter> adapters = new ArrayList<>();
    /**
     * Static, so all dispatcher instances share one logger.
     */
    private static Logger logger = new Logger("GalnovioSDK");

    /**
     * Loaded by reflection; if the class is absent, createAdapter returns null and nothing is
     * registered.
     */
    private static String adapterClassName = "com.milefen.gaming.events.adapter.dmp.EventAdapterDmp";

    /**
     * With null params or no dmp key, no adapter is created, and every dispatch method then loops
     * over an empty list.
     */
    public EventAdapterDispatcher(final Context context, String channel, Map<String, String> adapterParams) {
        if (adapterParams != null && adapterParams.containsKey("dmp")) {
            EventAdapter adapter = EventAdapter.createAdapter(adapterClassName);
            addAdapter(adapter);
            // createAdapter may have returned null; addAdapter already ignored that case, and init
            // is skipped here too.
            if (adapter != null) {
                adapter.init(context, adapterParams.get("dmp"), channel);
            }
        }
        logger.infoLog("adapterParams: " + (adapterParams == null ? "null" : adapterParams.toString()));
    }

    /**
     * Linear scan comparing className values; a null adapter is ignored.
     */
    private void addAdapter(EventAdapter newAdapter) {
        if (newAdapter != null) {
            boolean exists = false;
            for (EventAdapter adapter : adapters) {
                if (adapter.className.equals(newAdapter.className)) {
                    exists = true;
                }
            }
            if (!exists) {
                adapters.add(newAdapter);
            }
        }
    }


    /**
     * Each dispatch method below follows this pattern: forward the argument unchanged to the
     * same-named hook of every adapter.
     */
    public void dispatchSplashAdClicked() {
        for (EventAdapter adapter : adapters) {
            adapter.onSplashAdClicked();
        }
    }

    public void dispatchUpdateUserLevel(int level) {
        for (EventAdapter adapter : adapters) {
            adapter.onUpdateUserLevel(level);
        }
    }

    public void dispatchInterstitialAdClicked(String place) {
        for (EventAdapter adapter : adapters) {
            adapter.onInterstitialAdClicked(place);
        }

    }

    /**
     * The same extraInfos reference reaches each adapter in turn, so changes one adapter makes to
     * it are visible to the next.
     */
    public void dispatchEvent(String eventId, Map<String, Object> extraInfos) {
        for (EventAdapter adapter : adapters) {
            adapter.onEvent(eventId, extraInfos);
        }
    }

    public void dispatchSplashAdImpression() {
        for (EventAdapter adapter : adapters) {
            adapter.onSplashAdImpression();
        }
    }

    public void dispatchInterstitialAdImpression(String place) {
        for (EventAdapter adapter : adapters) {
            adapter.onInterstitialAdImpression(place);
        }

    }

    public void dispatchResume() {
        for (EventAdapter adapter : adapters) {
            adapter.onResume();
        }
    }

    public void dispatchInterstitialImageAdClicked(String place) {
        for (EventAdapter adapter : adapters) {
            adapter.onInterstitialImageAdClicked(place);
        }
    }

    public void dispatchInterstitialImageAdImpression(String place) {
        for (EventAdapter adapter : adapters) {
            adapter.onInterstitialImageAdImpression(place);
        }
    }

    public void dispatchLevelFailed(String level) {
        for (EventAdapter adapter : adapters) {
            adapter.onLevelFailed(level);
        }
    }

    public void dispatchLevelPassed(String level) {
        for (EventAdapter adapter : adapters) {
            adapter.onLevelPassed(level);
        }
    }

    public void dispatchLevelStart(String level) {
        for (EventAdapter adapter : adapters) {
            adapter.onLevelStart(level);
        }
    }

    public void dispatchRewardedAdClicked(String place) {
        for (EventAdapter adapter : adapters) {
            adapter.onRewardedAdClicked(place);
        }

    }

    public void dispatchRewardedAdImpression(String place) {
        for (EventAdapter adapter : adapters) {
            adapter.onRewardedAdImpression(place);
        }

    }

    public void dispatchRewardedAdReward(String place) {
        for (EventAdapter adapter : adapters) {
            adapter.onRewardedAdReward(place);
        }

    }


}
