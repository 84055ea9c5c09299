/*
 * Records every call it gets from both ad listener interfaces, and from the rewarded manager
 * listener, as strings in two lists that tests compare with asList. Codes go to one list and
 * method names to the other, so both orders can be checked apart.
 */
package com.milefen.adsdk;

import com.galvarel.common.AndroidListener;
import com.galvarel.common.GalnovioAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The game's side of the ad calls: "flag/code" from the AndroidListener, method names (and values) from the GalnovioAdListener (and a GalnovioRewardAdManager's listener). */
class GameAdListener implements AndroidListener, GalnovioAdListener, GalnovioRewardAdListener {
    /**
     * One "flag/code" entry per onCallbackAdToUnity call; flag 1003 with code 4 is stored as
     * "1003/4".
     */
    final List<String> codes = new ArrayList<>();
    /**
     * Method names, with the error message, rebate or completion flag added where a test checks
     * them.
     */
    final List<String> heard = new ArrayList<>();

    /**
     * Tests call this between phases so that later assertions only see calls made after it.
     */
    void clear() {
        codes.clear();
        heard.clear();
    }

    /**
     * The message is dropped, so tests match on flag and code alone.
     */
    public void onCallbackAdToUnity(int flag, int code, String msg) { codes.add(flag + "/" + code); }
    public void onInterstitialAdLoaded() { heard.add("onInterstitialAdLoaded"); }
    /**
     * Load failures keep the error message, while the play and video errors below record only the
     * method name.
     */
    public void onInterstitialAdLoadFail(GalnovioAdError error) { heard.add("onInterstitialAdLoadFail " + error.getErrMsg()); }
    public void onInterstitialAdShow() { heard.add("onInterstitialAdShow"); }
    public void onInterstitialAdClose() { heard.add("onInterstitialAdClose"); }
    public void onInterstitialAdClicked() { heard.add("onInterstitialAdClicked"); }
    public void onInterstitialAdVideoError(GalnovioAdError error) { heard.add("onInterstitialAdVideoError"); }
    public void onRewardedVideoAdLoaded() { heard.add("onRewardedVideoAdLoaded"); }
    public void onRewardedVideoAdFailed(GalnovioAdError error) { heard.add("onRewardedVideoAdFailed " + error.getErrMsg()); }
    /**
     * The rebate arrives in millionths of a yuan, so 7500 means 0.0075.
     */
    public void onRewardedVideoAdPlayStart(int rebate) { heard.add("onRewardedVideoAdPlayStart " + rebate); }
    public void onRewardedVideoAdPlayClicked() { heard.add("onRewardedVideoAdPlayClicked"); }
    public void onRewardedVideoAdClosed(boolean isComplete) { heard.add("onRewardedVideoAdClosed " + isComplete); }
    public void onRewardedVideoAdPlayFailed(GalnovioAdError error) { heard.add("onRewardedVideoAdPlayFailed"); }
    public void onImageInterstitialAdLoaded() { heard.add("onImageInterstitialAdLoaded"); }
    public void onImageInterstitialAdLoadFail(GalnovioAdError error) { heard.add("onImageInterstitialAdLoadFail"); }
    public void onImageInterstitialAdVideoError(GalnovioAdError error) { heard.add("onImageInterstitialAdVideoError"); }
    public void onImageInterstitialAdShow() { heard.add("onImageInterstitialAdShow"); }
    public void onImageInterstitialAdClose() { heard.add("onImageInterstitialAdClose"); }
    public void onImageInterstitialAdClicked() { heard.add("onImageInterstitialAdClicked"); }
    /**
     * These four come from GalnovioRewardAdListener. The Map and no-argument overloads record
     * plain names, which keeps them apart from the int and boolean versions above.
     */
    public void onRewardedVideoAdPlayStart(Map info) { heard.add("onRewardedVideoAdPlayStart"); }
    public void onRewardedVideoAdPlayEnd() { heard.add("onRewardedVideoAdPlayEnd"); }
    public void onRewardedVideoAdClosed() { heard.add("onRewardedVideoAdClosed"); }
    public void onReward(Map info) { heard.add("onReward"); }
}
