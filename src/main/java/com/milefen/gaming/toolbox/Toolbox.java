/*
 * Performs the user login on a background thread and stores what the server returns. getInstance
 * keeps one Toolbox for the process, and login queues a LoginTask on its single-thread executor.
 * The task calls ApiClient.login, writes the result into LocalConfigManager, reads the
 * red-envelope config back and posts onSuccess to the main thread. A nonzero code, missing data or
 * a thrown exception are posted as onFailure instead.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.toolbox.realname.verifyname.VerifyName;
import com.milefen.gaming.utils.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 游戏工具箱：用户登录，并保存登录返回的红包、签到、任务等配置。
 */
public class Toolbox {

    private static Toolbox sInstance = null;
    private static Logger logger = new Logger(Toolbox.class.getSimpleName());
    private final Handler mainHandler;
    private final ApiClient api;
    private final BlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue<>();
    /**
     * One worker thread over an unbounded queue, so overlapping login calls run one after another
     * and each makes its own request.
     */
    private ThreadPoolExecutor mExecutorSingle = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, poolQueue);

    private Toolbox(Context context) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.api = new ApiClient(context);
    }

    /**
     * The context from the first call is the one the ApiClient keeps; contexts passed on later
     * calls are ignored.
     */
    public static synchronized Toolbox getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Toolbox(context);
        }
        return sInstance;
    }

    public void login(LoginListener listener) {
        mExecutorSingle.execute(new LoginTask(listener));
    }

    public interface LoginListener {
        void onSuccess(boolean isNeedVerify, int age, RedEnvelopeConfig config);

        void onFailure(GalnovioException e);
    }

    private class LoginTask implements Runnable {

        private final LoginListener listener;

        LoginTask(LoginListener listener) {
            this.listener = listener;
        }

        private void dispatchFailure(final GalnovioException e) {
            mainHandler.post(() -> listener.onFailure(e));
        }

        /**
         * Writes each part of the login data into LocalConfigManager, setting the loaded flag and
         * login time only after every config is stored. A null game config throws midway, run
         * turns that into onFailure, and the uid and red-envelope config written before it stay
         * saved.
         */
        private void saveLoginData(ResponseData<Void> data) {
            LocalConfigManager manager = LocalConfigManager.getInstance();
            GameConfig gameConfig = data.getGameConfig();
            // A missing uid leaves the previously stored user id in place.
            if (data.getUid() != null) {
                manager.setReUserId(data.getUid());
            }
            manager.setRedEnvelopeConfig(data.getRedEnvelopeConfig());
            manager.setSigninConfig(gameConfig.getSign());
            manager.setRedEnvelopeBuffs(gameConfig.getBuffs());
            manager.setRedEnvelopeTasks(gameConfig.getRanks());
            manager.setAchievements(gameConfig.getAchievements());
            manager.initMissionTask(gameConfig.getTask());
            UserInfo parent = data.getWxUserInfo();
            // The parent user is saved only when it has an id, both as that id and as the whole
            // object serialized to JSON.
            if (parent != null && parent.getUserId() != null) {
                manager.setParentUserId(parent.getUserId());
                manager.setParentUserInfo(new Gson().toJson(parent));
            }
            manager.setRedEnvelopeLoaded(true);
            manager.setUserLoginDate(System.currentTimeMillis());
        }

        @Override
        public void run() {
            try {
                ApiResponse<Void> response = api.login();
                // A nonzero code fails, and so does code 0 without data.
                if (response.getCode() != 0 || response.getData() == null) {
                    logger.warnLog("login failed: " + response.getMsg());
                    dispatchFailure(new GalnovioException(response));
                    return;
                }
                saveLoginData(response.getData());
                // Read back from LocalConfigManager after saving, so the listener gets what the
                // manager now holds.
                final RedEnvelopeConfig config = LocalConfigManager.getInstance().getRedEnvelopeConfig();
                // For example, verification on with no stored birth date gives true; verification
                // off, or any stored birth date, gives false.
                final boolean isNeedVerify = GameSDK.isOpenVerify()
                        && TextUtils.isEmpty(LocalConfigManager.getInstance().getBirthDate());
                final int age = VerifyName.getInstance().getAge();
                logger.infoLog("login success, uid: " + LocalConfigManager.getInstance().getReUserId());
                // The three values are final locals so the posted lambda can capture them.
                mainHandler.post(() -> listener.onSuccess(isNeedVerify, age, config));
            } catch (Exception e) {
                logger.errorLog("login exception. ", e);
                dispatchFailure(new GalnovioException(e));
            }
        }
    }
}
