package com.milefen.gaming.events.adapter.dmp;

import android.content.Context;
import android.util.Log;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.ChannelType;
import com.qq.gdt.action.GDTAction;
import com.milefen.gaming.events.adapter.EventAdapter;

import java.util.Map;

/**
 * Forwards SDK events to the action-tracking library. Only resume and level updates log actions of
 * their own; the other callbacks defer to the base adapter.
 */
public class EventAdapterDmp extends EventAdapter {
    private static final String TAG = "EventAdapterDmp";

    /**
     * appKey must hold two ids separated by "#". Example: "a#b" gives "a" and "b", and parts after
     * the second are ignored. "a#" splits to one part, since trailing empty strings are dropped,
     * and throws before the library is initialized.
     */
    @Override
    public void init(Context context, String appKey, String channelId) {
        super.init(context, appKey, channelId);
        //Init Dmp SDK with these two IDs
        String[] ids = appKey.split("#");
        if (ids.length < 2) {
            throw new IllegalAccessError("config.properties have some errors please connect acme's buisness");
        }
        Log.i(TAG, "init: " + ids[0] + " id " + ids[1]);
        GDTAction.init(context, ids[0], ids[1], ChannelType.CHANNEL_TENCENT, channelId);
    }

    @Override
    public void onEvent(String eventId, Map<String, Object> map) {
        // Add action name here
        super.onEvent(eventId, map);
    }

    @Override
    public void onLevelStart(String level) {
        // Add action name here
        super.onLevelStart(level);
    }

    @Override
    public void onLevelPassed(String level) {
        // Add action name here
        super.onLevelPassed(level);
    }

    @Override
    public void onLevelFailed(String level) {
        // Add action name here
        super.onLevelFailed(level);
    }

    @Override
    public void onRewardedAdImpression(String place) {
        // Add action name here
        super.onRewardedAdImpression(place);
        GDTAction.logAction("REGISTER");
    }

    @Override
    public void onRewardedAdClicked(String place) {
        // Add action name here
        super.onRewardedAdClicked(place);
    }

    @Override
    public void onRewardedAdReward(String place) {
        // Add action name here
        super.onRewardedAdReward(place);
    }

    @Override
    public void onInterstitialAdImpression(String place) {
        // Add action name here
        super.onInterstitialAdImpression(place);
    }

    @Override
    public void onInterstitialAdClicked(String place) {
        // Add action name here
        super.onInterstitialAdClicked(place);
    }

    @Override
    public void onInterstitialImageAdImpression(String place) {
        // Add action name here
        super.onInterstitialImageAdImpression(place);
    }

    @Override
    public void onInterstitialImageAdClicked(String place) {
        // Add action name here
        super.onInterstitialImageAdClicked(place);
    }

    @Override
    public void onSplashAdImpression() {
        // Add action name here
        super.onSplashAdImpression();
    }

    @Override
    public void onSplashAdClicked() {
        // Add action name here
        super.onSplashAdClicked();
    }

    /**
     * START_APP is logged on every resume, after the base handling.
     */
    @Override
    public void onResume() {
        //Add action name here
        super.onResume();
        GDTAction.logAction("START_APP");
    }

    /**
     * The level reaches the tracking library after the base adapter has handled it.
     */
    @Override
    public void onUpdateUserLevel(int level) {
        super.onUpdateUserLevel(level);
        ActionUtils.onUpdateLevel(level);
    }
}
