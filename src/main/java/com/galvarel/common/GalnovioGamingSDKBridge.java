/*
 * Connects a game engine layer to the ad, payment, analytics and remote-config services of the
 * imported SDKs through one lazily created object. Rewarded video, video interstitial and image
 * interstitial ads share one cycle: a public load call marks that a caller is waiting for the
 * result; an inner loader builds the SDK object and its listener once and starts a load, guarded
 * by an in-flight flag; the listener callbacks then update the ready and loading flags and pass
 * results to two optional receivers. The AndroidListener gets integer codes through
 * onCallbackAdToUnity, posted to the Looper saved in mylooper, while GalnovioAdListener and
 * GalnovioIapListener are called directly. initSDK must run first, because every loader and every
 * PayTools call uses the context it stores.
 */
package com.galvarel.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioAdSDK;
import com.milefen.adsdk.GalnovioInterstitialAd;
import com.milefen.adsdk.GalnovioInterstitialAdListener;
import com.milefen.adsdk.GalnovioInterstitialImageAd;
import com.milefen.adsdk.GalnovioRewardAdListener;
import com.milefen.adsdk.GalnovioRewardAdManager;
import com.milefen.adsdk.activity.GalnovioPolicyActivity;
import com.milefen.adsdk.ovh.GalnovioGameAdapter;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.payment.PayTools;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All bridge state lives in the fields of one object plus a few statics. The constructor is
 * private, so callers reach the object only through getInstance.
 */
public class GalnovioGamingSDKBridge {
    /**
     * Key looked up in the info map passed to the rewarded play-start callback. Its Double value
     * is scaled into the integer rebate.
     */
    private static String FIELD_KEY_USER_REB = "u_re";
    private static final String TAG = "GalnovioSDK";
    protected Activity mActivity;
    private String splashPlacementId;

    private static GalnovioGamingSDKBridge instance;
    private boolean isInited;
    private static Logger sLogger = new Logger(TAG);
    private AndroidListener androidListener;
    private GalnovioIapListener mIapListener;
    private GalnovioAdListener mAdListener;
    /**
     * Context saved by initSDK and passed to every ad constructor, to findActivity and to each
     * PayTools.getInstance call. It stays null until initSDK succeeds.
     */
    public Context ctx;
    /**
     * Looper that callbacks to the AndroidListener and the payment listeners are posted to.
     * loadVideoAd, the show methods, payNow and checkOrder overwrite it with Looper.myLooper(), so
     * results go back to the thread that made the latest such call. On a thread without a Looper
     * the value is null, and each posting site then falls back to the main Looper.
     */
    private static Looper mylooper;

    /**
     * haveProducts becomes true once a product list arrives. A successful product fetch runs
     * checkOrder only when isCheckOrder is true and isChecking is false.
     */
    boolean haveProducts = false;
    boolean isCheckOrder = false;
    boolean isChecking = false;

    /**
     * Private, so the single instance always comes from getInstance.
     */
    private GalnovioGamingSDKBridge() {
    }

    /**
     * Creates the shared instance on the first call and returns the same object after that.
     */
    public static GalnovioGamingSDKBridge getInstance() {
        if (instance == null) {
            instance = new GalnovioGamingSDKBridge();
        }
        return instance;
    }
    ///ad sdk////////////////////////////////////////////////////////////

    public void initSDK(Context context, String app_id, String app_key) {
        // Once initialization has succeeded, later calls return here, so the first context and app
        // credentials stay in use. A null context returns before isInited is set, so a later call
        // can still initialize.
        if (isInited) return;
        sLogger.infoLog("initSDK: adsdk");
        if (context == null) {
            sLogger.errorLog("initSDK: context is null");
            return;
        }
        // Saved for the ad loaders, findActivity and PayTools, which all read ctx later.
        ctx = context;
        GalnovioAdSDK.init(context, app_id, app_key);
        isInited = true;
    }

    /**
     * Native receiver of ad events. It is notified alongside the AndroidListener, not instead of
     * it, so either one, both or neither may be set.
     */
    public void setAdListener(GalnovioAdListener listener) {
        sLogger.infoLog("setAdListener: " + this);
        mAdListener = listener;
    }

    /**
     * Native receiver of product lists, payment outcomes and missed orders. It is notified
     * alongside the AndroidListener's coded callbacks.
     */
    public void setIapListener(GalnovioIapListener listener) {
        sLogger.infoLog("setIapListener: " + this);
        mIapListener = listener;
    }

    /*
     * 奖励视频广告
     * */

    public static GalnovioRewardAdManager rewardAd;
    /**
     * Every play-start or show callback sets this to true and every close sets it to false, across
     * all three formats, so it shows whether some ad is on screen. It is public and static so
     * outside code can read it.
     */
    public static boolean adIsShown = false;
    /**
     * Placement id captured when rewardAd is first created. Every automatic reload reuses it.
     */
    private String rewardPlacementId;
    /**
     * Created once together with rewardAd. showVideo also calls its play-failed method directly to
     * report a missing Activity or an ad that is not ready.
     */
    private GalnovioRewardAdListener rewardAdListener;
    /**
     * True from a successful load callback until the next close or play failure.
     */
    private boolean rewardIsReady;
    /**
     * Prevents a second SDK load while one is in flight. The load success and failure callbacks
     * clear it.
     */
    private boolean rewardIsLoading;
    /**
     * Marks a load that a caller asked for through loadVideoAd. Load results reach the receivers
     * only while it is set, so the background reloads after a close report nothing.
     */
    private boolean rewardCpIsLoading;
    /**
     * onReward sets this during playback. The close callback turns it into code 1 (rewarded) or 0
     * and resets it after each close.
     */
    private boolean haveReward;

    /**
     * Caller-facing load. In check mode it reports loaded (code 3) at once without touching the
     * SDK. If a caller load is still pending, this call fails with code -1 and does not queue. If
     * an ad is already ready, it reports loaded immediately. Otherwise it sets rewardCpIsLoading
     * and starts the inner load, and the listener's load callback later delivers the result.
     */
    public void loadVideoAd() {
        if (GameSDK.checkMode()) {
            if (getAndroidListener() != null) {
                triggerCallback(GalnovioGamingBridgeType.Rewarded, 3, "");
            }
            if (mAdListener != null) {
                mAdListener.onRewardedVideoAdLoaded();
            }
            return;
        }

        String mPlacementId_rewardvideo_all = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_rewardvideo_all");//广告位ID
        sLogger.infoLog("loadVideoAd " + mPlacementId_rewardvideo_all);
        // Captures the caller's Looper so triggerCallback posts results back to this thread. It is
        // null on a thread without a Looper.
        mylooper = Looper.myLooper();
        if (rewardCpIsLoading) {
            String msg = "rewardAd is loading";
            if (getAndroidListener() != null) {
                sLogger.infoLog("onRewardedVideoAdFailed: " + msg);
                triggerCallback(GalnovioGamingBridgeType.Rewarded, -1, msg);
            }
            if (mAdListener != null) {
                mAdListener.onRewardedVideoAdFailed(new GalnovioAdError("-1", msg));
            }
            return;
        }
        // Shortcut for an ad that is already ready. The early return inside the first block fires
        // only when there is no native listener. With both listeners set, each gets one loaded
        // callback. With neither set, control falls through to a fresh load.
        if (rewardAd != null && rewardIsReady) {
            if (getAndroidListener() != null) {
                sLogger.infoLog("onRewardedVideoAdLoaded");
                triggerCallback(GalnovioGamingBridgeType.Rewarded, 3, "");
                if (mAdListener == null) return;
            }
            if (mAdListener != null) {
                mAdListener.onRewardedVideoAdLoaded();
                return;
            }
        }

        // Set before the inner load so the load callback knows a caller is waiting and passes the
        // result on.
        rewardCpIsLoading = true;
        innerLoadVideoAd(mPlacementId_rewardvideo_all);
    }

    /**
     * Builds the reward manager and its listener on the first call only, then starts a load unless
     * one is already in flight. Once rewardAd exists, the placeId argument is ignored, because
     * reloads go through the manager built with the first id. The close callback, videoIsReady and
     * showVideo also call this method to keep an ad loading.
     */
    public void innerLoadVideoAd(String placeId) {
        sLogger.infoLog("innerLoadVideoAd: " + placeId + " ctx: " + ctx);
        if (rewardAd == null) {
            rewardPlacementId = placeId;
            sLogger.infoLog("addRewardVideoListener");
            rewardAd = new GalnovioRewardAdManager(ctx, placeId);
            // The reward manager also gets a separate interstitial placement, read from the assets
            // config.
            String interstitialPlacementId_videoplay = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_interstitial_reward");//广告位ID
            rewardAd.setInterstitialPlacementId(interstitialPlacementId_videoplay);
            rewardAdListener = new GalnovioRewardAdListener() {
                // Every load callback marks the ad ready and clears the in-flight flag. Code 3 is
                // reported only when a caller load is pending, and that flag is then cleared so
                // the next caller load starts fresh.
                @Override
                public void onRewardedVideoAdLoaded() {
                    sLogger.infoLog("onRewardedVideoAdLoaded");
                    rewardIsReady = true;
                    rewardIsLoading = false;
                    if (rewardCpIsLoading) {
                        if (getAndroidListener() != null) {
                            triggerCallback(GalnovioGamingBridgeType.Rewarded, 3, "");
                        }
                        if (mAdListener != null) {
                            mAdListener.onRewardedVideoAdLoaded();
                        }
                        rewardCpIsLoading = false;
                    }
                }

                // For a null error, Unity gets a fallback text, while the native listener receives
                // the error object as passed, which may be null. Either receiver is told only when
                // a caller requested the load.
                @Override
                public void onRewardedVideoAdFailed(GalnovioAdError error) {
                    String errorMsg;
                    if (error == null) {
                        errorMsg = "reward ad is loading";
                    } else {
                        errorMsg = error.toString();
                    }

                    sLogger.infoLog("onRewardedVideoAdFailed" + errorMsg);
                    rewardIsLoading = false;
                    if (rewardCpIsLoading) {
                        rewardCpIsLoading = false;
                        if (getAndroidListener() != null) {
                            triggerCallback(GalnovioGamingBridgeType.Rewarded, -1, errorMsg);
                        }
                        if (mAdListener != null) {
                            mAdListener.onRewardedVideoAdFailed(error);
                        }
                    }
                }

                // Sends code 4 to Unity. For the native listener the rebate comes from the info
                // map: a value of 0.25 becomes 0.25 * 100 * 10000 = 250000.0, cast to the int
                // 250000, which is also stored through GalnovioConfig.updateUserRebate. A missing
                // key gives 0. The rebate is computed only when a native listener is set.
                @Override
                public void onRewardedVideoAdPlayStart(Map info) {
                    adIsShown = true;
                    sLogger.infoLog("onRewardedVideoAdPlayStart");
                    if (getAndroidListener() != null) {
                        triggerCallback(GalnovioGamingBridgeType.Rewarded, 4, "");
                    }
                    if (mAdListener != null) {
                        int rebate = 0;
                        if (info.containsKey(FIELD_KEY_USER_REB)) {
                            rebate = (int) ((Double) info.get(FIELD_KEY_USER_REB) * 100 * 10000);
                        }
                        GalnovioConfig.updateUserRebate(rebate);
                        mAdListener.onRewardedVideoAdPlayStart(rebate);
                    }

                }

                // Only logs. Whether the reward was earned is decided by onReward and reported on
                // close.
                @Override
                public void onRewardedVideoAdPlayEnd() {
                    sLogger.infoLog("onRewardedVideoAdPlayEnd");

                }

                // Clears readiness and sends code 5. A non-null error counts as an ended session
                // and goes through onRewardedVideoAdClosed, so the game gets a close and a reload.
                // A null error, which showVideo passes when no ad can be shown, reports only the
                // failure. The posted Unity path calls close only when no native listener exists,
                // because the native branch below already calls it, so close runs once.
                @Override
                public void onRewardedVideoAdPlayFailed(final GalnovioAdError error) {
                    String errorMsg;
                    if (error == null) {
                        errorMsg = "reward ad is not ready";
                    } else {
                        errorMsg = error.toString();
                    }

                    sLogger.infoLog("onRewardedVideoAdPlayFailed: " + errorMsg);

                    if (getAndroidListener() != null) {
                        rewardIsReady = false;
                        if (mylooper == null) {
                            mylooper = Looper.getMainLooper();
                        }
                        // Copied to a final local so the posted Runnable can capture it.
                        final String finalErrorMsg = errorMsg;
                        new Handler(mylooper).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getAndroidListener() != null) {
                                    getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.Rewarded, 5, finalErrorMsg);
                                    if (error != null && mAdListener == null) {
                                        onRewardedVideoAdClosed();
                                    }
                                }
                            }
                        });

                    }
                    if (mAdListener != null) {
                        rewardIsReady = false;
                        String errCode;
                        // The native listener gets code -1 when there is no SDK error, and the
                        // SDK's code otherwise.
                        if (error == null) {
                            errCode = "-1";
                        } else {
                            errCode = error.getCode();
                        }
                        mAdListener.onRewardedVideoAdPlayFailed(new GalnovioAdError(errCode, errorMsg));
                        if (error != null) {
                            onRewardedVideoAdClosed();
                        }
                    }
                }

                // The close code is computed before posting because haveReward is reset at the end
                // of this method, before the posted Runnable runs. Reading it inside the Runnable
                // could already see false. Example: after onReward, Unity gets code 1 and the
                // native listener gets true. Both branches start a reload; when both listeners are
                // set, the second innerLoadVideoAd call returns early while the first load is
                // still in flight.
                @Override
                public void onRewardedVideoAdClosed() {
                    adIsShown = false;
                    sLogger.infoLog("onRewardedVideoAdClosed");
                    final int code = haveReward ? 1 : 0;


                    if (mylooper == null) {
                        mylooper = Looper.getMainLooper();
                    }
                    new Handler(mylooper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAndroidListener() != null) {
                                rewardIsReady = false;
                                sLogger.infoLog("in handler");
                                getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.Rewarded, code, "");
                                innerLoadVideoAd(rewardPlacementId);
                            }
                        }
                    });

                    if (mAdListener != null) {
                        sLogger.infoLog("in ad listener");
                        rewardIsReady = false;
                        mAdListener.onRewardedVideoAdClosed(haveReward);
                        innerLoadVideoAd(rewardPlacementId);
                    }
                    haveReward = false;

                }

                // A click sends code 2 to Unity and is forwarded to the native listener.
                @Override
                public void onRewardedVideoAdPlayClicked() {
                    sLogger.infoLog("onRewardedVideoAdPlayClicked");
                    if (getAndroidListener() != null) {
                        triggerCallback(GalnovioGamingBridgeType.Rewarded, 2, "");
                    }
                    if (mAdListener != null) {
                        mAdListener.onRewardedVideoAdPlayClicked();
                    }
                }

                // Records only that the reward was earned. It is delivered on close, where the
                // flag becomes code 1.
                @Override
                public void onReward(Map info) {
                    sLogger.infoLog("onReward");
                    haveReward = true;


                }
            };
            rewardAd.setAdListener(rewardAdListener);
        }

        // A reload requested during an in-flight load returns here, so at most one SDK load runs
        // at a time for this format.
        if (rewardIsLoading) {
            sLogger.infoLog("innerLoadVideoAd ad is loading");
            return;
        }
        rewardIsLoading = true;
        rewardAd.load();
    }

    /**
     * Shows a rewarded ad on the Activity found from ctx. In check mode it simulates a full
     * rewarded session: Unity gets code 4 then code 1, and the native listener gets a start with
     * rebate 0 and a close with reward true. Otherwise, a missing Activity or an ad that is not
     * ready goes through the listener's play-failed path with a null error.
     */
    public void showVideo(String placementKey) {
        if (GameSDK.checkMode()) {
            if (mylooper == null) {
                // Keeps a Looper that was saved earlier. Only when none is saved does it take this
                // thread's Looper, or the main one.
                mylooper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            }
            new Handler(mylooper).post(new Runnable() {
                @Override
                public void run() {
                    if (getAndroidListener() != null) {
                        getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.Rewarded, 4, "");
                        getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.Rewarded, 1, "");
                    }

                }
            });
            if (mAdListener != null) {
                mAdListener.onRewardedVideoAdPlayStart(0);

                mAdListener.onRewardedVideoAdClosed(true);
            }
            return;
        }
        // Makes sure rewardAdListener exists, because both failure branches below call it
        // directly.
        if (rewardAdListener == null) {
            innerLoadVideoAd(PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_rewardvideo_all"));
        }
        Activity activity = findActivity(ctx);
        if (activity != null) {
            // Saved so callbacks from this show go back to the caller's thread.
            mylooper = Looper.myLooper();
            // When it answers false, videoIsReady also starts a reload.
            if (videoIsReady()) {
                sLogger.infoLog("showRewardVideo: " + placementKey);
                rewardAd.show(activity, placementKey);
            } else {
                rewardAdListener.onRewardedVideoAdPlayFailed(null);
                Log.e(TAG, "showVideo: reward ad is not ready");
            }
        } else {
            rewardAdListener.onRewardedVideoAdPlayFailed(null);
            Log.e(TAG, "showVideo: activity is null");

        }
    }

    /**
     * Returns the cached ready flag. As a side effect, it starts a background load when the ad is
     * not ready and a placement is already known. In check mode it always answers true.
     */
    public boolean videoIsReady() {
        if (GameSDK.checkMode()) {
            return true;
        }
        boolean rslt = rewardIsReady;

        sLogger.infoLog("rewardVideoIsAdReady: " + rslt);
        if (!rslt && rewardPlacementId != null) {
            innerLoadVideoAd(rewardPlacementId);
        }

        return rslt;
    }

    /**
     * 在保存的 Looper 上回调 Unity
     */

    private void triggerCallback(final int type, final int code, final String errorMsg) {
        // Posts one code to the AndroidListener on the saved Looper, or on the main Looper when
        // none is saved. It does nothing when no AndroidListener is set.
        if (getAndroidListener() != null) {
            if (mylooper == null) {
                mylooper = Looper.getMainLooper();
            }
            new Handler(mylooper).post(new Runnable() {
                @Override
                public void run() {
                    getAndroidListener().onCallbackAdToUnity(type, code, errorMsg);
                }
            });
        }
    }

    /*
     * 以下为插屏广告
     * */


    public static GalnovioInterstitialAd interstitialAd;
    /**
     * Placement id captured when interstitialAd is created, reused by every reload.
     */
    private String interstitialPlacementId;
    /**
     * Created once together with interstitialAd. showInterstitialAd also calls its video-error
     * method to report a failed show.
     */
    private GalnovioInterstitialAdListener interAdListener;
    /**
     * These three flags play the same roles as the rewarded ones: a load in flight, an ad ready,
     * and a caller load waiting for its result.
     */
    private boolean interIsLoading;
    private boolean interIsReady;
    private boolean interCpIsLoading;

    /**
     * Same contract as loadVideoAd. Check mode reports code 3 at once, a pending caller load makes
     * this call fail with -1, a ready ad reports loaded immediately, and otherwise a
     * caller-flagged load starts. Unlike the rewarded path, it does not save the caller's Looper.
     */
    public void loadInterstitialAd() {
        if (GameSDK.checkMode()) {
            if (getAndroidListener() != null) {
                triggerCallback(GalnovioGamingBridgeType.Interstitial, 3, "");
            }
            if (mAdListener != null) {
                mAdListener.onInterstitialAdLoaded();
            }
            return;
        }
        String inter_id = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_interstitial_all");
        sLogger.infoLog("loadInterstitialAd " + inter_id);
        if (interCpIsLoading) {
            String msg = "interAd is loading";
            sLogger.infoLog("onInterstitialAdLoadFail: " + msg);
            if (getAndroidListener() != null) {
                triggerCallback(GalnovioGamingBridgeType.Interstitial, -1, msg);
            }
            if (mAdListener != null) {
                mAdListener.onInterstitialAdLoadFail(new GalnovioAdError("-1", msg));
            }
            return;
        }

        if (interstitialAd != null && interIsReady) {
            if (getAndroidListener() != null) {
                sLogger.infoLog("onInterstitialAdLoaded");
                triggerCallback(GalnovioGamingBridgeType.Interstitial, 3, "");
            }

            if (mAdListener != null) {
                mAdListener.onInterstitialAdLoaded();
            }
            return;
        }
        interCpIsLoading = true;
        innerLoadInterstitialAd(inter_id);
    }

    /**
     * Builds the interstitial and its listener on the first call only, then loads unless a load is
     * already in flight. The id argument matters only on that first call.
     */
    public void innerLoadInterstitialAd(String id) {
        sLogger.infoLog("innerLoadInterstitialAd");
        if (interstitialAd == null) {
            interstitialPlacementId = id;
            interstitialAd = new GalnovioInterstitialAd(ctx, id);
            sLogger.infoLog("AddInterstitialAdListener");
            interAdListener = new GalnovioInterstitialAdListener() {
                // Clears loading and sets ready on every load. The receivers are told, with code
                // 3, only when a caller load is pending.
                @Override
                public void onInterstitialAdLoaded() {
                    sLogger.infoLog("onInterstitialAdLoaded");
                    interIsLoading = false;
                    interIsReady = true;
                    if (interCpIsLoading) {
                        if (getAndroidListener() != null) {
                            triggerCallback(GalnovioGamingBridgeType.Interstitial, 3, "");
                        }

                        if (mAdListener != null) {
                            mAdListener.onInterstitialAdLoaded();
                        }
                        interCpIsLoading = false;
                    }
                }

                // Unity gets code -1 with an empty message here, while the native listener gets
                // the SDK error object.
                @Override
                public void onInterstitialAdLoadFail(GalnovioAdError error) {
                    sLogger.infoLog("onInterstitialAdLoadFail: " + error.toString());
                    interIsLoading = false;
                    if (interCpIsLoading) {
                        interCpIsLoading = false;
                        if (getAndroidListener() != null) {
                            triggerCallback(GalnovioGamingBridgeType.Interstitial, -1, "");
                        }
                        if (mAdListener != null) {
                            mAdListener.onInterstitialAdLoadFail(error);
                        }
                    }
                }

                // A click sends code 2 to Unity and is forwarded to the native listener.
                @Override
                public void onInterstitialAdClicked() {
                    sLogger.infoLog("onInterstitialAdClicked");
                    if (getAndroidListener() != null) {
                        triggerCallback(GalnovioGamingBridgeType.Interstitial, 2, "");
                    }
                    if (mAdListener != null) {
                        mAdListener.onInterstitialAdClicked();
                    }
                }

                // triggerCallback is called without the outer listener check used elsewhere, but
                // it checks for the AndroidListener itself, so the effect is the same.
                @Override
                public void onInterstitialAdShow(Map info) {
                    adIsShown = true;
                    sLogger.infoLog("onInterstitialAdShow");
                    triggerCallback(GalnovioGamingBridgeType.Interstitial, 4, "");

                    if (mAdListener != null) {
                        mAdListener.onInterstitialAdShow();
                    }
                }

                // Clears readiness, sends code 1 to Unity on the saved Looper, and starts a reload
                // from both the posted branch and the native branch. The loading flag makes
                // whichever runs second return early while the first load is in flight.
                @Override
                public void onInterstitialAdClose() {
                    adIsShown = false;
                    sLogger.infoLog("onInterstitialAdClose");
                    interIsReady = false;
                    if (mylooper == null) {
                        mylooper = Looper.getMainLooper();
                    }
                    new Handler(mylooper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.Interstitial, 1, "");
                                innerLoadInterstitialAd(interstitialPlacementId);
                            }
                        }
                    });
                    if (mAdListener != null) {
                        mAdListener.onInterstitialAdClose();
                        innerLoadInterstitialAd(interstitialPlacementId);
                    } else {
                        sLogger.infoLog("madlistener is null");
                    }
                }

                // Video start and end are only logged. The state changes happen in show and close.
                @Override
                public void onInterstitialAdVideoStart() {
                    sLogger.infoLog("onInterstitialAdVideoStart");
                }


                @Override
                public void onInterstitialAdVideoEnd() {
                    sLogger.infoLog("onInterstitialAdVideoEnd");
                }

                // Handles SDK playback errors and, with a null argument, the bridge's own failed
                // shows. Unity always gets code 5 with an empty message. The native listener gets
                // code -1 with a fallback text when the argument is null, and otherwise the SDK
                // code with its getErrMsg text. Each branch starts a reload.
                @Override
                public void onInterstitialAdVideoError(GalnovioAdError galnovioAdError) {
                    interIsReady = false;
                    String errorMsg = null;
                    if (galnovioAdError != null) {
                        errorMsg = galnovioAdError.toString();
                    }
                    sLogger.infoLog("onInterstitialAdVideoError" + errorMsg);
                    if (mylooper == null) {
                        mylooper = Looper.getMainLooper();
                    }
                    new Handler(mylooper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.Interstitial, 5, "");
                                innerLoadInterstitialAd(interstitialPlacementId);
                            }
                        }
                    });
                    if (mAdListener != null) {
                        sLogger.infoLog("adlistener in");
                        String errCode;
                        if (galnovioAdError == null) {
                            errCode = "-1";
                        } else {
                            errCode = galnovioAdError.getCode();
                        }
                        // The toString form computed above is used only for the log. The listener
                        // receives getErrMsg or the fallback text.
                        if (galnovioAdError == null) {
                            errorMsg = "inter is not ready";
                        } else {
                            errorMsg = galnovioAdError.getErrMsg();
                        }
                        mAdListener.onInterstitialAdVideoError(new GalnovioAdError(errCode, errorMsg));
                        innerLoadInterstitialAd(interstitialPlacementId);
                    }
                }
            };
            interstitialAd.setAdListener(interAdListener);
        }
        if (interIsLoading) {
            sLogger.infoLog("innerLoadInterstitialAd ad is loading");
            return;
        }
        interIsLoading = true;
        interstitialAd.load();
    }
    /**
     * Asks GameSDK whether an interstitial may be shown for this key and logs the answer.
     */
    public boolean canShowInterstitial(String placementKey) {
        boolean rslt = GameSDK.canShowInterstitial(placementKey);
        sLogger.infoLog("canShowInterstitial: " + rslt);
        return rslt;
    }
    /**
     * Passes a null key.
     */
    public boolean canShowInterstitial() {
        return canShowInterstitial(null);
    }

    /**
     * Overload without a placement key. It passes null on to the SDK show call.
     */
    public void showInterstitialAd() {
        showInterstitialAd(null);
    }

    /**
     * In check mode, both receivers get a simulated show followed by a close. Otherwise three
     * gates apply in order: an Activity must be found, canShowInterstitial() must allow the show,
     * and the ad must be ready. Failing any gate reports through onInterstitialAdVideoError(null),
     * which sends code 5 and starts a reload.
     */
    public void showInterstitialAd(String placementKey) {
        if (GameSDK.checkMode()) {
            if (mylooper == null) {
                mylooper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            }
            new Handler(mylooper).post(new Runnable() {
                @Override
                public void run() {
                    if (getAndroidListener() != null) {
                        getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.Interstitial, 4, "");
                        getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.Interstitial, 1, "");
                    }

                }
            });
            if (mAdListener != null) {
                mAdListener.onInterstitialAdShow();
                mAdListener.onInterstitialAdClose();
            }
            return;
        }
        // Makes sure interAdListener exists before the failure branches call it.
        if (interAdListener == null) {
            innerLoadInterstitialAd(PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_interstitial_all"));
        }
        Activity activity = findActivity(ctx);
        // Saved before the gates so both success and failure callbacks post back to this thread.
        mylooper = Looper.myLooper();
        if (activity != null) {
            sLogger.infoLog("showInterstitialAd");
            if (canShowInterstitial()) {
                if (interstitialIsReady()) {
                    interstitialAd.show(activity, placementKey);
                } else {
                    interAdListener.onInterstitialAdVideoError(null);
                    sLogger.infoLog("showInterstitialAd: ad is not ready");
                }
            } else {
                sLogger.infoLog("now can not show inter ad");

                interAdListener.onInterstitialAdVideoError(null);
            }

        } else {
            interAdListener.onInterstitialAdVideoError(null);
            sLogger.infoLog("showInterstitialAd: activity is null");
        }
    }


    /**
     * Works like videoIsReady: returns the cached flag, starts a reload when not ready and the id
     * is known, and answers true in check mode.
     */
    public boolean interstitialIsReady() {
        if (GameSDK.checkMode()) {
            return true;
        }
        boolean rslt = interIsReady;
        sLogger.infoLog("interstitialAdIsReady: " + rslt);
        if (!rslt && interstitialPlacementId != null) {
            innerLoadInterstitialAd(interstitialPlacementId);
        }
        return rslt;
    }
    //----------------------------------------------------------------------------------
    /*
     * 以下为插屏图片广告
     * */

    public static GalnovioInterstitialImageAd interstitialImageAd;
    /**
     * Placement id captured when interstitialImageAd is created, reused by every reload.
     */
    private String interstitialImagePlacementId;
    /**
     * Uses the interstitial listener interface. Its callbacks are marked as image events in the
     * logs and call the image-specific methods of mAdListener.
     */
    private GalnovioInterstitialAdListener interImageAdListener;
    /**
     * These three flags play the same roles as the video-interstitial ones: load in flight, ad
     * ready, and a caller load waiting for its result.
     */
    private boolean interImageIsLoading;
    private boolean interImageIsReady;
    private boolean interImageCpIsLoading;

    /**
     * Same contract as loadInterstitialAd, but with no check-mode shortcut, so it always goes to
     * the SDK.
     */
    public void loadInterstitialImageAd() {
        String inter_Image_Id = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_interstitial_image_all");
        sLogger.infoLog("loadInterstitialImageAd " + inter_Image_Id);
        if (interImageCpIsLoading) {
            String msg = "interImageAd is loading";
            sLogger.infoLog("onInterstitialImageAdLoadFail: " + msg);
            if (getAndroidListener() != null) {
                triggerCallback(GalnovioGamingBridgeType.InterstitialImage, -1, msg);
            }
            if (mAdListener != null) {
                mAdListener.onImageInterstitialAdLoadFail(new GalnovioAdError("-1", msg));
            }
            return;
        }

        if (interstitialImageAd != null && interImageIsReady) {
            if (getAndroidListener() != null) {
                sLogger.infoLog("onInterstitialImageAdLoaded");
                triggerCallback(GalnovioGamingBridgeType.InterstitialImage, 3, "");
            }

            if (mAdListener != null) {
                mAdListener.onImageInterstitialAdLoaded();
            }
            return;
        }
        interImageCpIsLoading = true;
        innerLoadInterstitialImageAd(inter_Image_Id);
    }

    /**
     * Builds GalnovioInterstitialImageAd and its listener on the first call only, then loads
     * unless a load is in flight.
     */
    public void innerLoadInterstitialImageAd(String id) {
        sLogger.infoLog("innerLoadInterstitialImageAd");
        if (interstitialImageAd == null) {
            interstitialImagePlacementId = id;
            interstitialImageAd = new GalnovioInterstitialImageAd(ctx, id);
            sLogger.infoLog("AddInterstitialImageAdListener");
            interImageAdListener = new GalnovioInterstitialAdListener() {
                // Sets ready and clears loading on every load. Code 3 and the native callback go
                // out only for a pending caller load.
                @Override
                public void onInterstitialAdLoaded() {
                    sLogger.infoLog("onInterstitialImageAdLoaded");
                    interImageIsLoading = false;
                    interImageIsReady = true;
                    if (interImageCpIsLoading) {
                        if (getAndroidListener() != null) {
                            triggerCallback(GalnovioGamingBridgeType.InterstitialImage, 3, "");
                        }

                        if (mAdListener != null) {
                            mAdListener.onImageInterstitialAdLoaded();
                        }
                        interImageCpIsLoading = false;
                    }
                }

                // Unity gets code -1 with an empty message, and the native listener gets the SDK
                // error.
                @Override
                public void onInterstitialAdLoadFail(GalnovioAdError error) {
                    sLogger.infoLog("onInterstitialImageAdLoadFail: " + error.toString());
                    interImageIsLoading = false;
                    if (interImageCpIsLoading) {
                        interImageCpIsLoading = false;
                        if (getAndroidListener() != null) {
                            triggerCallback(GalnovioGamingBridgeType.InterstitialImage, -1, "");
                        }
                        if (mAdListener != null) {
                            mAdListener.onImageInterstitialAdLoadFail(error);
                        }
                    }

                }

                // A click sends code 2 to Unity and calls the image click method of the native
                // listener.
                @Override
                public void onInterstitialAdClicked() {
                    sLogger.infoLog("onInterstitialImageAdClicked");
                    if (getAndroidListener() != null) {
                        triggerCallback(GalnovioGamingBridgeType.InterstitialImage, 2, "");
                    }
                    if (mAdListener != null) {
                        mAdListener.onImageInterstitialAdClicked();
                    }
                }

                // Marks an ad as on screen and sends code 4, then calls the image show method of
                // the native listener.
                @Override
                public void onInterstitialAdShow(Map info) {
                    adIsShown = true;
                    sLogger.infoLog("onInterstitialImageAdShow");
                    triggerCallback(GalnovioGamingBridgeType.InterstitialImage, 4, "");
                    if (mAdListener != null) {
                        mAdListener.onImageInterstitialAdShow();
                    }
                }

                // Clears readiness, sends code 1, and starts a reload from both branches. The
                // loading flag makes the second call return early while a load is in flight.
                @Override
                public void onInterstitialAdClose() {
                    adIsShown = false;
                    sLogger.infoLog("onInterstitialImageAdClose");
                    interImageIsReady = false;

                    if (mylooper == null) {
                        mylooper = Looper.getMainLooper();
                    }
                    new Handler(mylooper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.InterstitialImage, 1, "");
                                innerLoadInterstitialImageAd(interstitialImagePlacementId);

                            }
                        }
                    });

                    if (mAdListener != null) {
                        mAdListener.onImageInterstitialAdClose();
                        innerLoadInterstitialImageAd(interstitialImagePlacementId);
                    } else {
                        sLogger.infoLog("madlistener is null");
                    }
                }

                // Video start and end are only logged for the image format.
                @Override
                public void onInterstitialAdVideoStart() {
                    sLogger.infoLog("onInterstitialImageAdVideoStart");
                }


                @Override
                public void onInterstitialAdVideoEnd() {
                    sLogger.infoLog("onInterstitialImageAdVideoEnd");
                }

                // Receives SDK errors and, with null, the bridge's own failed shows. Unity gets
                // code 5, and the native listener gets code -1 with a fallback text or the SDK
                // code with its message. Each branch starts a reload.
                @Override
                public void onInterstitialAdVideoError(GalnovioAdError galnovioAdError) {
                    interImageIsReady = false;
                    String errorMsg = null;
                    if (galnovioAdError != null) {
                        errorMsg = galnovioAdError.toString();
                    }
                    sLogger.infoLog("onInterstitialImageAdVideoError" + errorMsg);
                    if (mylooper == null) {
                        mylooper = Looper.getMainLooper();
                    }
                    new Handler(mylooper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.InterstitialImage, 5, "");
                                innerLoadInterstitialImageAd(interstitialImagePlacementId);
                            }
                        }
                    });
                    if (mAdListener != null) {
                        sLogger.infoLog("Imageadlistener in");
                        String errCode;
                        if (galnovioAdError == null) {
                            errCode = "-1";
                        } else {
                            errCode = galnovioAdError.getCode();
                        }
                        if (galnovioAdError == null) {
                            errorMsg = "interImage is not ready";
                        } else {
                            errorMsg = galnovioAdError.getErrMsg();
                        }
                        mAdListener.onImageInterstitialAdVideoError(new GalnovioAdError(errCode, errorMsg));
                        innerLoadInterstitialImageAd(interstitialImagePlacementId);
                    }
                }
            };
            interstitialImageAd.setAdListener(interImageAdListener);
        }
        if (interImageIsLoading) {
            sLogger.infoLog("innerLoadInterstitialImageAd ad is loading");
            return;
        }
        interImageIsLoading = true;
        interstitialImageAd.load();
    }

    public void showInterstitialImageAd() {
        showInterstitialImageAd(null);
    }

    /**
     * Unlike the other show methods, readiness comes from interstitialImageAd.isAdReady() instead
     * of the cached flag, and there is no check-mode or canShow gate. The instance is created
     * first when absent so the calls below have an object and a listener.
     */
    public void showInterstitialImageAd(String placementKey) {
        if (interstitialImageAd == null) {
            innerLoadInterstitialImageAd(PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_interstitial_image_all"));
        }
        Activity activity = findActivity(ctx);
        mylooper = Looper.myLooper();
        if (activity != null) {
            sLogger.infoLog("showInterstitialImageAd");
            if (interstitialImageAd.isAdReady()) {
                interstitialImageAd.show(activity, placementKey);
            } else {
                interImageAdListener.onInterstitialAdVideoError(null);
                sLogger.infoLog("showInterstitialImageAd: ad is not ready");
            }
        } else {
            interImageAdListener.onInterstitialAdVideoError(null);
            sLogger.infoLog("showInterstitialImageAd: activity is null");
        }
    }


    /**
     * Returns the cached flag and starts a reload when the ad is not ready and the id is known.
     * There is no check-mode override.
     */
    public boolean interstitialImageIsReady() {
        boolean rslt = interImageIsReady;
        sLogger.infoLog("interstitialImageAdIsReady: " + rslt);
        if (!rslt && interstitialImagePlacementId != null) {
            innerLoadInterstitialImageAd(interstitialImagePlacementId);
        }
        return rslt;
    }


    /*
     * 以下为开屏广告
     * */
    //-------------------------------------------------------------------------------


    public void closeSplashAd(boolean close) {
        // Passes the flag on unchanged to GameSDK.shouldCloseSplashAd.
        sLogger.infoLog("closeSplashAd: " + close);
        GameSDK.shouldCloseSplashAd(close);
    }


    /**
     * Returns mActivity when it is set. Otherwise it unwraps the ContextWrapper chain of the given
     * context through getBaseContext until it finds an Activity. An application context, or a
     * chain ending in a context that is not an Activity, yields null, which the callers treat as a
     * failed show or an early return.
     */
    public Activity findActivity(Context context) {
        if (this.mActivity != null) {
            if (mActivity instanceof Activity) {
                return mActivity;
            }
        } else {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                ContextWrapper wrapper = (ContextWrapper) context;
                return findActivity(wrapper.getBaseContext());

            }
        }
        return null;
    }

    ////iap sdk 工具////////////////////////////////////////////////////////

    protected void setIapDebugable() {
        // Obtains PayTools with the bridge context before the test flag is decided. The returned
        // instance is not stored.
        PayTools.getInstance(GalnovioGamingSDKBridge.this.ctx);
        //iap_debug
        String isDebugable = PropertiesUtils.getBasicConfigValueFromAssets("mIap_debugable");
        // The asset flag mIap_debugable turns test mode on when it reads "true". When the flag is
        // missing or holds anything else, the cloud key iap_debug_version is compared with the
        // app's version name instead. Example: flag absent and cloud value equal to the current
        // version name gives test on; cloud value left at the "0.0.0" default with any other
        // version name gives test off.
        if (isDebugable == null) {
            String debugableVersion = getCloudConfig("iap_debug_version", "0.0.0");

            if (debugableVersion.equals(GameSDK.getVersionName())) {
                isDebugable = "true";
            } else {
                isDebugable = "false";
            }

        } else if (!isDebugable.equals("true")) {
            String debugableVersion = getCloudConfig("iap_debug_version", "0.0.0");
            if (debugableVersion.equals(GameSDK.getVersionName())) {
                isDebugable = "true";
            } else {
                isDebugable = "false";
            }
        }
        // isDebugable is non-null here, because every branch above assigns it when it was null.
        boolean isTest = isDebugable.equals("true");
        sLogger.infoLog("iap test: " + isTest);
        GameSDK.setTestIap(isTest);
    }

    public void setSplashPlacementId(String splashPlacementId) {
        this.splashPlacementId = splashPlacementId;
    }

    public String getSplashPlacementId() {
        return splashPlacementId;
    }

    /*
    支付工具-------------------------------------------------------------------------------------------
    */

    public void getProducts() {
        // Loading products waits for login. The listener registered with GalvarelActivity sends
        // the product request only on loginSuccess, and loginFailure reports code 0 for the
        // product list to Unity.
        GalvarelActivity.setLoginListener(new GalvarelActivity.LoginListener() {
            @Override
            public void loginSuccess() {
                sLogger.infoLog("getProducts");
                // On success the list is wrapped in GalnovioBridgeProductInfo objects, sent to
                // Unity as JSON with code 1 and passed to the native listener, and it may also
                // start a missed-order check.
                PayTools.getInstance(ctx).getProductList(new PayTools.ProductListListener() {
                    @Override
                    public void onSuccess(List<CommonResponseDataProduct> products) {
                        haveProducts = true;
                        List<GalnovioBridgeProductInfo> productInfos = new ArrayList<>();
                        for (CommonResponseDataProduct info : products) {
                            GalnovioBridgeProductInfo bridgeProductInfo = new GalnovioBridgeProductInfo(info);
                            productInfos.add(bridgeProductInfo);
                        }
                        if (getAndroidListener() != null) {
                            Gson gson = new Gson();
                            // The product array is first serialized to a string and then stored as
                            // the value of "list". Unity therefore receives the array encoded
                            // twice, such as {"list":"[{...}]"}, with the inner JSON escaped as a
                            // string value.
                            String productjson = new Gson().toJson(productInfos, ArrayList.class);
                            Map<String, String> map = new HashMap<>();
                            map.put("list", productjson);
                            productjson = gson.toJson(map, HashMap.class);

                            getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.ProductList, 1, productjson);
                        }
                        if (mIapListener != null) {
                            mIapListener.productsIsLoaded(productInfos);
                        }
                        // Runs the missed-order check only when one was requested and none is
                        // already running.
                        if (isCheckOrder && !isChecking) {
                            checkOrder();
                        }
                    }

                    // Only Unity is told that the fetch failed, with code 0. The native listener
                    // gets no callback.
                    @Override
                    public void onFailure(GalnovioException error) {
                        if (getAndroidListener() != null) {
                            getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.ProductList, 0, "");
                        }
                    }
                });
            }

            @Override
            public void loginFailure() {
                sLogger.infoLog("login failure");
                if (getAndroidListener() != null) {
                    getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.ProductList, 0, "");
                }
            }
        });
    }

    /**
     * Converts the product's goodsId with Integer.parseInt, which throws NumberFormatException for
     * a non-numeric id, and pays with no bridge order id. A null product is reported to the native
     * listener as failure code -1.
     */
    public void payNow(GalnovioBridgeProductInfo productInfo) {
        if (productInfo != null) {
            payNow(Integer.parseInt(productInfo.getGoodsId()), null);
        } else {
            mIapListener.payFailure(-1, "参数不能为null");

        }
    }

    /**
     * Starts a native payment through PayTools and posts both outcomes to the Looper of the
     * calling thread, or to the main Looper. Unity receives the raw status and the PayTools pay
     * message. The native listener receives a parsed order or a failure.
     */
    public void payNow(int productid, String bridgeorderid) {
        mylooper = Looper.myLooper();
        sLogger.infoLog("productid: " + productid);
        PayTools.getInstance(ctx).nativePay(productid, bridgeorderid, new PayTools.NativePayListener() {
            @Override
            public void onPaySuccess(final int status, String orderId) {
                Log.i(TAG, "onPaySuccess: " + status + " recordId: " + orderId);
                // Read on the callback thread and captured as a final local for the posted
                // Runnable.
                final String message = PayTools.getInstance(ctx).getPayMessage();
                if (mylooper == null) {
                    mylooper = Looper.getMainLooper();
                }
                new Handler(mylooper).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getAndroidListener() != null) {
                            getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.Payment, status, message);
                        }
                        if (mIapListener != null) {
                            // Gson parses the pay message into GalnovioOrderInfo before the status
                            // is checked.
                            GalnovioOrderInfo info = new Gson().fromJson(message, GalnovioOrderInfo.class);
                            // Only status 1 counts as success for the native listener. Any other
                            // status becomes payFailure with that status. On success, reward
                            // events marked "before" and "after" are sent around paySuccess, so
                            // they frame the game's handling of the order.
                            if (status == 1) {
                                sendIapReward("before");
                                mIapListener.paySuccess(info);
                                sendIapReward("after");
                            } else {
                                mIapListener.payFailure(status, "支付失败");
                            }

                        }
                    }
                });
            }

            // The status starts at -1 and becomes -2 when the error message equals the
            // cancellation text. Unity gets that status with the PayTools pay message, or an empty
            // string when it is null. The native listener gets the same status with the error's
            // own message.
            @Override
            public void onPayFailure(final GalnovioException error) {
                sLogger.infoLog("onPayFailure" + error);
                int status = -1;
                // This is an exact string comparison, so any other wording keeps status -1.
                if (error.getMessage().equals("已取消支付")) {
                    status = -2;
                }


                String message = PayTools.getInstance(ctx).getPayMessage();
                if (message == null) {
                    message = "";
                }
                Log.i(TAG, "onPayFailure: " + message);
                if (mylooper == null) {
                    mylooper = Looper.getMainLooper();
                }
                final int inner_status = status;
                final String inner_message = message;

                new Handler(mylooper).post(new Runnable() {
                    @Override
                    public void run() {
                        {
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.Payment, inner_status, inner_message);
                            }
                            if (mIapListener != null) {
                                mIapListener.payFailure(inner_status, error.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls PayTools.checkMissOrder and reports its result type. Type 1 sends the pay message,
     * type 2 sends the gift message, and any other type sends an empty string. Unity always
     * receives orderType itself as the code, on the Looper of the calling thread or the main
     * Looper.
     */
    public void checkOrder() {
        mylooper = Looper.myLooper();
        PayTools.getInstance(ctx).checkMissOrder(new PayTools.CheckNativeOrderListener() {

            @Override
            public void onSuccess(final int orderType) {
                String orderInfo = "";
                if (orderType == 1) {
                    orderInfo = PayTools.getInstance(ctx).getPayMessage();

                } else if (orderType == 2) {
                    orderInfo = PayTools.getInstance(ctx).getGiftMessage();
                }
                if (mylooper == null) {
                    mylooper = Looper.getMainLooper();
                }

                final String inner_message = orderInfo;
                new Handler(mylooper).post(new Runnable() {
                    @Override
                    public void run() {

                        {
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.MissOrder, orderType, inner_message);
                            }
                            if (mIapListener != null) {
                                GalnovioOrderInfo info = new Gson().fromJson(inner_message, GalnovioOrderInfo.class);
                                // The native listener hears only about positive types. Each one is
                                // framed by reward events named for its kind; for example, type 2
                                // sends before_gift, then payMissorder, then after_gift. For type
                                // 0, Unity gets code 0 with an empty message and the native
                                // listener gets nothing.
                                if (orderType > 0) {
                                    if (orderType == 1) {
                                        sendIapReward("before_miss_order");
                                    } else if (orderType == 2) {
                                        sendIapReward("before_gift");
                                    }
                                    mIapListener.payMissorder(info);
                                    if (orderType == 1) {
                                        sendIapReward("after_miss_order");
                                    } else if (orderType == 2) {
                                        sendIapReward("after_gift");
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // A failure reaches only Unity, as code -1. It is posted only when an AndroidListener
            // is set.
            @Override
            public void onFailure(GalnovioException e) {
                if (getAndroidListener() != null) {
                    if (mylooper == null) {
                        mylooper = Looper.getMainLooper();
                    }

                    new Handler(mylooper).post(new Runnable() {
                        @Override
                        public void run() {

                            getAndroidListener().onCallbackAdToUnity(GalnovioGamingBridgeType.MissOrder, -1, "");
                        }
                    });
                }
            }
        });
    }
//--------------------------------------------------------------------------------


    public void setAndroidListener(AndroidListener androidListener) {
        // Receiver for every integer-coded callback. While it is null those callbacks are skipped.
        this.androidListener = androidListener;
    }


    /**
     * Every notification path calls this before posting, so an unset listener logs this error once
     * per attempted callback.
     */
    public AndroidListener getAndroidListener() {
        if (androidListener != null) {
            return androidListener;
        }
        Log.e(TAG, " please use GalnovioGamingSDKBridge.getInstance to get object");
        return null;
    }

    /**
     * Logs, then forwards to GalnovioEvents. The event methods below follow the same
     * log-and-forward pattern.
     */
    public void onEnterGame() {
        sLogger.infoLog("onEnterGame");
        GalnovioEvents.enterGame();
    }

    public void onEnterLaunchLoading() {
        sLogger.infoLog("onEnterLaunchLoading");
        GalnovioEvents.enterLaunchLoading();
    }

    public void onUserGuideStep(String step) {
        sLogger.infoLog("onUserGuideStep" + step);
        GalnovioEvents.onUserGuideStep(step);
    }

    public void setUserLevel(int level) {
        sLogger.infoLog("setUserLevel: " + level);
        GalnovioEvents.onUpdatePlayerLevel(level);
    }

    /**
     * startLevel, finishLevel and failLevel forward to the Ocean variants of the level events.
     * startGameLevel, finishGameLevel and failGameLevel forward to the plain ones, though both
     * sets log the same text.
     */
    public void startLevel(String level) {
        sLogger.infoLog("startLevel: " + level);
        GalnovioEvents.onLevelStartOcean(level);
    }

    public void finishLevel(String level) {
        sLogger.infoLog("finishLevel: " + level);
        GalnovioEvents.onLevelPassedOcean(level);
    }

    public void failLevel(String level) {
        sLogger.infoLog("failLevel: " + level);
        GalnovioEvents.onLevelFailedOcean(level);
    }

    public void startGameLevel(String level) {
        sLogger.infoLog("startLevel: " + level);
        GalnovioEvents.onLevelStart(level);
    }

    public void finishGameLevel(String level) {
        sLogger.infoLog("finishLevel: " + level);
        GalnovioEvents.onLevelPassed(level);
    }

    public void failGameLevel(String level) {
        sLogger.infoLog("failLevel: " + level);
        GalnovioEvents.onLevelFailed(level);
    }

    /**
     * productId is converted with Integer.parseInt, so a non-numeric id throws
     * NumberFormatException.
     */
    public void showIapProduct(String productId) {
        sLogger.infoLog("showIapProduct: " + productId);
        PayTools.getInstance(ctx).showIapProductEvent(Integer.parseInt(productId));
    }

    /**
     * payNow and checkOrder call this with before and after markers around each delivered order.
     */
    public void sendIapReward(String message) {
        sLogger.infoLog("sendIapReward: " + message);
        PayTools.getInstance(ctx).sendIapRewardEvent(message);
    }

    public void payToUser(int goldvalue) {
        sLogger.infoLog("payToUser" + goldvalue);
        GalnovioEvents.onUserWithdraw(goldvalue);
    }

    public void event(String eventID) {
        sLogger.infoLog("event: " + eventID);
        GalnovioEvents.onEvent(eventID);
    }

    /**
     * Gson parses the JSON object into a Map, turning numbers into Double values. The map is
     * passed to GalnovioEvents.onEvent as parsed.
     */
    public void eventMap(String eventID, String jsonstr) {

        sLogger.infoLog("eventMap: " + eventID + " jsonStr: " + jsonstr);
        Gson gson = new Gson();

        Map map = gson.fromJson(jsonstr, Map.class);
        GalnovioEvents.onEvent(eventID, map);
    }

    public String getDeviceId() {
        return GameSDK.getGalnovioDeviceId();
    }

    /**
     * Static, so logging in GalnovioEvents, Logger and the ad SDK network layer can be switched
     * together before the instance exists.
     */
    public static void setLogEnabled(boolean enabled) {
        GalnovioEvents.setLoggable(enabled);
        Logger.setLoggable(enabled);
        GalnovioAdSDK.setNetworkLogDebug(enabled);
    }

    /**
     * Static. It sets the account on GameSDK first and then calls
     * GalvarelActivity.startVerifyName.
     */
    public static void setAccountId(String accountId) {
        sLogger.infoLog("adsdk setaccountid" + accountId);
        GameSDK.setAccountId(accountId);
        GalvarelActivity.startVerifyName();
    }


    /**
     * Reads a string through GalnovioConfig. setIapDebugable uses it for the test-version check.
     */
    public String getCloudConfig(String key, String defaultVal) {
        return GalnovioConfig.getString(key, defaultVal);
    }

    public Map getCloudMapConfig(String key, Map defaultVal) {
        return GalnovioConfig.getMap(key, defaultVal);
    }

    public Map getAbTest() {
        return GalnovioConfig.getAbTest();
    }


    /*
    * --------------  game sdk -------------------------------------
    */
    public void enterHomeScene() {
        GalnovioGameAdapter.getInstance().enterHomeScene();

    }

    public void exitHomeScene() {
        GalnovioGameAdapter.getInstance().exitHomeScene();
    }

    public void requstAuth() {
        GalnovioGameAdapter.getInstance().requestAuth();
    }

    public void goGameCenter() {
        GalnovioGameAdapter.getInstance().goPlatformCenter();
    }

    /**
     * An empty string gives an empty map, and any other text is parsed as a JSON object. params
     * must be non-null, because length() is called on it.
     */
    public void goFeedbackActivity(String params) {
        Gson gson = new Gson();
        Map map;
        if (params.length() > 0) {
            map = gson.fromJson(params, Map.class);
        } else {
            map = new HashMap();
        }
        goFeedbackActivity(map);
    }


    /**
     * A null map is replaced by an empty HashMap. The user details from GalnovioEvents are merged
     * in last with putAll, so any key shared with the caller's map takes the details' value.
     */
    public void goFeedbackActivity(Map map) {
        if (map == null) {
            map = new HashMap();
        }
        map.putAll(GalnovioEvents.getUserDetails());

        GalvarelActivity.goFeedbackActivity(map);


    }

    public void exitGame() {
        GalnovioGameAdapter.getInstance().exitGame();
    }

    /**
     * Looks up the Activity before posting, so a missing one logs and returns early. The Intent is
     * started on the main Looper, whatever the calling thread.
     */
    public void showPolicyPage() {
        sLogger.infoLog("showPolicyPage");
        final Activity activity = findActivity(ctx);
        if (activity == null) {
            Log.e(TAG, "showPolicyPage: activity is null");
            return;
        }
        final Intent intent = new Intent(activity, GalnovioPolicyActivity.class);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
