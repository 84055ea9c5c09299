/*
 * Entry activity that starts the SDKs, runs login and shows splash ads. onCreate reads settings
 * through PropertiesUtils and initialises GameSDK, whose completion triggers the update check and
 * startVerifyName. It also starts login and initialises the bridge with the ad app id and key.
 * Unless splash ads are off, a full-screen splash activity opens at start, and an in-window splash
 * appears after returning from background past an interval. Dismissing the splash activity
 * requests runtime permissions, and their result initialises the ad SDK. Login state sits in
 * static fields, so only one login runs at a time.
 */
package com.galvarel.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioAdSDK;
import com.milefen.adsdk.GalnovioSplashAd;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.adsdk.adapter.GalnovioAdapterManager;
import com.milefen.adsdk.ui.GalnovioSplashActivity;
import com.milefen.adsdk.ui.GalnovioSplashView;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.realname.verifyname.VerifyName;
import com.milefen.gaming.toolbox.update.UpdateManager;
import com.milefen.gaming.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GalvarelActivity extends Activity implements GalnovioSplashActivity.SplashActivityListener, GalnovioSplashAdListener {
    /**
     * Latest created instance, used by the static helpers below; null until onCreate reaches its
     * assignment.
     */
    private static GalvarelActivity activity;
    private static LoginListener loginListener;
    private static Logger slogger = new Logger("GalnovioSDK");
    /**
     * loginSuccess turns later login calls into an immediate callback, and logining blocks a
     * second concurrent attempt.
     */
    public static boolean loginSuccess = false;
    private static boolean logining = false;
    GalnovioSplashView mSplashView;
    ViewGroup rootView;
    private GalnovioSplashAd splashAd;
    /**
     * Blocks a second splash while one is loading or showing; onActivityDismiss and onAdDismiss
     * clear it.
     */
    private boolean isShowSplashActivity;
    private long inBackgroundTs;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // An instance started with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once and skips all
        // setup below.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // From Android P a WebView data directory cannot be shared between processes. Any process
        // other than the main one gets its own suffix, which must be set before that process
        // creates a WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String pid = Application.getProcessName();
                if (!getPackageName().equals(pid)) {
                    WebView.setDataDirectorySuffix(pid);
                }
            } catch (Exception exception) {
                slogger.errorLog("", exception);
            }
        }
        GalvarelActivity.activity = this;

        getWindow().getDecorView().setBackground(null);
        Map<String, String> adapterParams = new HashMap<String, String>();
        String mDMPAppId = PropertiesUtils.getBasicConfigValueFromAssets("mDMP_APPID");
        // Values made only of 'x', e.g. "xxxx", count as unset.
        if (mDMPAppId != null && !mDMPAppId.isEmpty() && !mDMPAppId.matches("[x]{1,}")) {
            adapterParams.put("dmp", mDMPAppId);
            GalnovioEvents.adapterParams = adapterParams;

        }

        String mCheckMode = PropertiesUtils.getBasicConfigValueFromAssets("mCheck_mode");
        if (mCheckMode != null && mCheckMode.equals("true")) {
            GameSDK.setCheckMode(true);

        }

        // The update check and name verification wait for initialisation, while login below starts
        // without waiting.
        GameSDK.initialize(getApplication(), new GameSDK.InitializeListener() {
            @Override
            public void onFinished() {
                UpdateManager.getInstance(GalvarelActivity.this).checkUpdate();
                startVerifyName();
            }
        });

        VerifyName.getInstance().setActivity(GalvarelActivity.activity);

        String mID_WX_KEY = PropertiesUtils.getBasicConfigValueFromAssets("wechat_appid");
        loginGalnovioSDK();
        slogger.infoLog("wechat id: " + mID_WX_KEY);

        String appId = GalnovioAdapterManager.getInstance(this).getAdConfig().getAppid();
        String appKey = GalnovioAdapterManager.getInstance(this).getAdConfig().getAppkey();

        GalnovioGamingSDKBridge.setLogEnabled(true);
        GalnovioGamingSDKBridge.getInstance().initSDK(this, appId, appKey);
        GalnovioGamingSDKBridge.getInstance().setIapDebugable();

        // Check mode suppresses splash ads just like the no-ad setting.
        boolean closeSplash = GameSDK.isCloseSplashAd() || GameSDK.checkMode();

        if (!closeSplash) {
            showSplashActivity(true);
            GameSDK.setAppListener(new GameSDK.GalnovioAppListener() {
                @Override
                public void inBackground() {
                    inBackgroundTs = System.currentTimeMillis();
                }

                @Override
                public void inForeground() {
                    long inForegroundTs = System.currentTimeMillis();
                    int splashInterval = GalnovioConfig.getInt("yl_inner_splash_interval", 15);
                    // With the default 15 the app must have stayed in background over 15000 ms.
                    // Before any inBackground call inBackgroundTs is 0, so the interval always
                    // counts as passed.
                    if (inForegroundTs - inBackgroundTs > splashInterval * 1000) {
                        boolean noAds = GameSDK.isCloseSplashAd();
                        if (!GalnovioGamingSDKBridge.adIsShown && !noAds) {
                            showSplashActivity(false);
                        }
                    }
                }
            });
        } else {
            slogger.infoLog("user buy no ad");
        }
    }

    /**
     * mFeedbackId has the form "appkey#secret" and only the first two parts are used. The feedback
     * API is reached by reflection on the main thread, so a missing class or method is only
     * logged. It needs activity to be set.
     */
    public static void goFeedbackActivity(final Map params) {
        String mFeedbackId = PropertiesUtils.getBasicConfigValueFromAssets("mFeedbackId");
        if (mFeedbackId != null && mFeedbackId.contains("#")) {
            String[] mFeedbacks = mFeedbackId.split("#");
            final String appkey = mFeedbacks[0];
            final String secKey = mFeedbacks[1];

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<?> feedbackApiClass = Class.forName("com.alibaba.sdk.android.feedback.impl.FeedbackAPI");
                        Method methodInit = feedbackApiClass.getMethod("init", Application.class, String.class, String.class);
                        methodInit.invoke(null, activity.getApplication(), appkey, secKey);
                        String nick = GameSDK.getAppName() + ":" + GameSDK.getGalnovioDeviceId();
                        Method methodSetUserNick = feedbackApiClass.getMethod("setUserNick", String.class);
                        methodSetUserNick.invoke(null, nick);
                        JSONObject jsonObject = new JSONObject(params);

                        Method methodSetAppExtInfo = feedbackApiClass.getMethod("setAppExtInfo", JSONObject.class);
                        methodSetAppExtInfo.invoke(null, jsonObject);

                        Method method = feedbackApiClass.getMethod("openFeedbackActivity");
                        method.invoke(null);

                    } catch (Exception e) {
                        slogger.errorLog(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Counts calls; the first non-forced call only counts, and scheduling starts from the second.
     */
    static int verifyCount = 0;

    public static void startVerifyName() {
        verifyCount++;
        boolean forceStart = GalnovioConfig.getBoolean("yl_force_start_verify", false);
        if (verifyCount >= 2 || forceStart) {
            boolean forceVerify = GalnovioConfig.getBoolean("yl_force_verify", true);
            // Waits 1 s when forceVerify (default true), else 60 s.
            long delay = forceVerify ? 1 * 1000 : 60 * 1000;

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    VerifyName.getInstance().timerObserver(activity);
                }
            }, delay);

        }
    }

    /**
     * At app start it launches GalnovioSplashActivity with this as listener. Later, it builds an
     * in-window view that onAdLoaded attaches.
     */
    private void showSplashActivity(boolean appStart) {
        if (isShowSplashActivity) {
            return;
        }
        isShowSplashActivity = true;
        String placementId = GalnovioAdapterManager.getInstance(this).getAdConfig().getSpl();
        if (appStart) {
            GalnovioSplashActivity.setListener(this);
            Intent intent = new Intent(this, GalnovioSplashActivity.class);
            intent.putExtra("splash_placement_id", placementId);
            startActivity(intent);
        } else {
            mSplashView = new GalnovioSplashView(this);
            splashAd = new GalnovioSplashAd(this, mSplashView, placementId, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalnovioEvents.onResume();

    }

    public static void loginGalnovioSDK() {
        if (!loginSuccess) {
            if (!logining) {
                logining = true;
                Activity loginActivity = activity;
                if (loginActivity == null) {
                    // Before onCreate sets activity, the login uses the splash config's activity
                    // instead.
                    loginActivity = GalnovioSplashConfig.mActivity;
                }
                Toolbox.getInstance(loginActivity).login(new Toolbox.LoginListener() {
                    @Override
                    public void onSuccess(boolean isNeedVerify, int age, RedEnvelopeConfig redEnvelopeConfig) {
                        // 登录成功回调
                        slogger.infoLog("login success");
                        loginSuccess = true;
                        logining = false;
                        if (loginListener != null) {
                            loginListener.loginSuccess();
                        }
                    }

                    @Override
                    public void onFailure(GalnovioException e) {
                        // 登录失败回调
                        slogger.errorLog("login failure ", e);
                        logining = false;
                        if (loginListener != null) {
                            loginListener.loginFailure();
                        }
                    }
                });
            }
        } else {
            if (loginListener != null) {
                loginListener.loginSuccess();
            }
        }
    }

    public interface LoginListener {
        void loginSuccess();

        void loginFailure();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key event still goes to super afterwards.
            GalnovioGamingSDKBridge.getInstance().exitGame();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10010 matches the request in onActivityDismiss; the ad SDK is initialised whatever was
        // granted.
        if (requestCode == 10010) {
            GameSDK.onRequestPermissions(requestCode, permissions, grantResults);
            GalnovioAdSDK.initAdOvhSDK(this);
        }
    }

    @Override
    public void onActivityShowAd() {

    }

    @Override
    public void onActivityDismiss() {
        slogger.infoLog("start permission");
        isShowSplashActivity = false;
        // Permissions are requested only after the start-up splash activity closes.
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                10010);
    }

    @Override
    public void onActivityNoAdError(GalnovioAdError error) {
    }

    @Override
    public void onAdLoaded() {
        // rootView is cached from the decor view on first use, and the splash view is layered on
        // top of the window content.
        splashAd.show();

        slogger.infoLog("onsplashLoaded: ");

        if (null == rootView) {
            rootView = (ViewGroup) getWindow().getDecorView();
        }
        rootView.addView(mSplashView);
    }

    @Override
    public void onNoAdError(GalnovioAdError error) {
        // Having no ad takes the same cleanup path as dismissal, so the next splash is allowed.
        this.onAdDismiss();
    }

    @Override
    public void onAdShow(Map info) {
        slogger.infoLog("onAdShow: ");
        GalnovioEvents.onSplashAdImpression(info);
    }

    @Override
    public void onAdClick() {
        GalnovioEvents.onSplashAdClicked();
    }

    @Override
    public void onAdDismiss() {
        splashAd.destory();
        if (mSplashView != null && mSplashView.getParent() != null) {
            rootView.removeView(mSplashView);
        }
        splashAd = null;
        mSplashView = null;
        // Clearing the flag lets a later return from background show another splash.
        isShowSplashActivity = false;
    }

    @Override
    public void onAdTick(long millisUntilFinished) {
    }

    public static void setLoginListener(LoginListener loginListener) {
        // Registering triggers login at once, or an immediate loginSuccess if already logged in.
        GalvarelActivity.loginListener = loginListener;
        loginGalnovioSDK();
    }

}
