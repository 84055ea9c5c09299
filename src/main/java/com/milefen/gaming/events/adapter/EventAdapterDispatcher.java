package com.milefen.gaming.events.adapter;

import android.content.Context;

import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventAdapterDispatcher {
    List<EvnetAdapter> adapters = new ArrayList<>();
    private static Logger logger = new Logger("GalnovioSDK");

    private static String adapterClassName = "com.milefen.gaming.events.adapter.dmp.EventAdapterDmp";

    public EventAdapterDispatcher(final Context context, String trueGameId, Map<String, String> adapterParmas) {
        if (adapterParmas != null && adapterParmas.containsKey("dmp")) {
            EvnetAdapter adapter = EvnetAdapter.createAdapter(adapterClassName);
            addAdapter(adapter);
            if (adapter != null) {
                adapter.init(context, adapterParmas.get("dmp"), trueGameId);
            }
        }
        logger.infoLog("adapterParmas: " + (adapterParmas == null ? "null" : adapterParmas.toString()));
    }

    private void addAdapter(EvnetAdapter evnetAdapter) {
        if (evnetAdapter != null) {
            boolean isExits = false;
            for (EvnetAdapter adapter : adapters) {
                if (adapter.className.equals(evnetAdapter.className)) {
                    isExits = true;
                }
            }
            if (!isExits) {
                adapters.add(evnetAdapter);
            }
        }
    }


    public void dispatchSplashAdClicked() {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onSplashAdClicked();
        }
    }

    public void dispatchUpdateUserLevel(int levelinfo) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onUpdateUserLevel(levelinfo);
        }
    }

    public void dispatchInterstitialAdClicked(String place) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onInterstitialAdClicked(place);
        }

    }

    public void dispatchEvent(String level, Map<String, Object> extraInfos) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onEvent(level, extraInfos);
        }
    }

    public void dispatchSplashAdImpression() {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onSplashAdImpression();
        }
    }

    public void dispatchInterstitialAdImpression(String place) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onInterstitialAdImpression(place);
        }

    }

    public void dispatchResume() {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onresume();
        }
    }

    public void dispatchInterstitialImageAdClicked(String place) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onInterstitialImageAdClicked(place);
        }
    }

    public void dispatchInterstitialImageAdImpression(String place) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onInterstitialImageAdImpression(place);
        }
    }

    public void dispatchLevelFailed(String level) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onLevelFailed(level);
        }
    }

    public void dispatchLevelPassed(String level) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onLevelPassed(level);
        }
    }

    public void dispatchLevelStart(String level) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onLevelStart(level);
        }
    }

    public void dispatchRewardedAdClicked(String place) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onRewardedAdClicked(place);
        }

    }

    public void dispatchRewardedAdImpression(String place) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onRewardedAdImpression(place);
        }

    }

    public void dispatchRewardedAdReward(String place) {
        for (EvnetAdapter evnetAdapter : adapters) {
            evnetAdapter.onRewardedAdReward(place);
        }

    }


}
