package com.milefen.gaming.events.adapter;

import android.content.Context;

import com.milefen.gaming.utils.Logger;

import java.util.Map;

public class EvnetAdapter {
    String className;

    static {
        new Logger("GalnovioSDK");
    }

    public void init(final Context context, String key, String env) {

    }

    public void onSplashAdImpression() {
    }

    public void onresume() {
    }

    public void onRewardedAdClicked(String from) {

    }

    public void onRewardedAdReward(String fixre) {

    }

    public void onRewardedAdImpression(String from) {
    }

    public void onSplashAdClicked() {
    }

    public void onInterstitialAdClicked(String from) {
    }

    public void onInterstitialAdImpression(String from) {

    }

    public void onUpdateUserLevel(int lev) {
    }

    public void onInterstitialImageAdImpression(String from) {

    }

    public void onInterstitialImageAdClicked(String from) {
    }

    public void onEvent(String name, Map<String, Object> extraInfos) {
    }

    public void onLevelStart(String level) {
    }

    public void onLevelFailed(String level) {

    }

    public void onLevelPassed(String level) {

    }

    public static EvnetAdapter createAdapter(String classname) {
        EvnetAdapter adapter = null;
        try {
            adapter = (EvnetAdapter) Class.forName(classname).newInstance();
            adapter.className = classname;
        } catch (Exception e) {

        }
        return adapter;
    }
}
