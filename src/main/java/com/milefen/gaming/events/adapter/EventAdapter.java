/*
 * Defines the no-op base for analytics event adapters: each hook does nothing until a subclass
 * overrides it, and createAdapter loads a subclass by class name.
 */
package com.milefen.gaming.events.adapter;

import android.content.Context;

import java.util.Map;

public class EventAdapter {
    /**
     * Set by createAdapter; the dispatcher compares it to skip duplicate adapters.
     */
    String className;

    public void init(final Context context, String key, String channel) {

    }

    public void onSplashAdImpression() {
    }

    public void onResume() {
    }

    public void onRewardedAdClicked(String from) {

    }

    public void onRewardedAdReward(String place) {

    }

    public void onRewardedAdImpression(String from) {
    }

    public void onSplashAdClicked() {
    }

    public void onInterstitialAdClicked(String from) {
    }

    public void onInterstitialAdImpression(String from) {

    }

    public void onUpdateUserLevel(int level) {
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

    /**
     * Instantiates through the public no-arg constructor by reflection; any failure, such as a
     * missing class or one that is not an EventAdapter, is swallowed and returns null.
     */
    public static EventAdapter createAdapter(String classname) {
        EventAdapter adapter = null;
        try {
            adapter = (EventAdapter) Class.forName(classname).newInstance();
            adapter.className = classname;
        } catch (Exception e) {

        }
        return adapter;
    }
}
