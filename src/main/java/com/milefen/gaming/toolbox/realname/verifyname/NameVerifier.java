/*
 * Checks a real name and ID card number against a remote anti-addiction auth service and reports
 * the outcome through VerifyCallback. In test mode it skips the network and reports success after
 * one second. Otherwise a single worker thread builds the query from the stored user id, device
 * id, encoded name, ID number and app key, runs a blocking GET, parses the JSON reply and posts
 * success or failure to the main looper. All calls share one executor and one HTTP client, so
 * requests run one at a time in submission order.
 */
package com.milefen.gaming.toolbox.realname.verifyname;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.storage.DeviceIdProvider;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.utils.Logger;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class NameVerifier {
    private static Logger logger = new Logger("GamingSDK");
    /**
     * Six %s slots are filled in order by String.format: auth app key, user id, device id,
     * URL-encoded name, ID card number and the SDK app key.
     */
    private static String AUTH_URL = "https://api.games-service.example/v1/anti-addiction/auth?ak=%s&u_id=%s&u_did=%s&u_name=%s&u_id_num=%s&rak=%s";
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * One core thread, one maximum thread and an unbounded queue mean calls to verify never run
     * concurrently; later calls wait in the queue.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 1, TimeUnit.SECONDS, taskQueue);
    /**
     * The shared client has three-second connect and read timeouts, which bound a single attempt,
     * and offers only HTTP/1.1.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
            .build();


    public static void verify(String name, String idCard, VerifyCallback callback) {
        if (GameSDK.isTestIap()) {
            // In test mode, success is posted to the calling thread's looper after 1000 ms and no
            // request is sent.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onVerifySuccess();
                }
            }, 1000);
            return;
        }
        // 与测试模式一样，在主线程回调
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Integer userId = LocalConfigManager.getInstance().getReUserId();
                    // A missing or non-positive stored id is sent as 0.
                    Integer uid = (userId != null && userId > 0) ? userId : 0;
                    String deviceId = DeviceIdProvider.getInstance()
                            .getDeviceId(GameSDK.getMainContext());
                    String formattedUrl = String.format(AUTH_URL, "YOUR_AUTH_APP_KEY", "" + uid, deviceId,
                            URLEncoder.encode(name, "UTF-8"), idCard, GameSDK.getAppKey());
                    Request request = new Request.Builder()
                            .url(formattedUrl).get().build();
                    Response response = httpClient.newCall(request)
                            .execute();
                    String body = "";
                    if (response.body() != null) {
                        body = response.body().string();
                    }
                    logger.infoLog("Response(raw):" + response.code() + ","
                            + body);
                    // A non-200 status or an empty body counts as failure without any parsing.
                    if (response.code() != 200 || body.isEmpty()) {
                        mainHandler.post(callback::onVerifyFailed);
                        return;
                    }
                    Gson gson = new Gson();
                    // Gson maps JSON numbers inside a raw Map to Double, which is why status_code
                    // and auth_status are cast to double below.
                    Map<String, Object> result = gson.fromJson(body, Map.class);
                    if (result.containsKey("status_code")) {
                        double code = (double) result.get("status_code");
                        // Success needs both status_code 0 and data.auth_status 0; for example,
                        // status_code 0 with auth_status 1 falls through to the failure post
                        // below.
                        if (code == 0) {
                            if (result.containsKey("data")) {
                                Map<String, Object> data = (Map<String, Object>) result.get("data");
                                if (data.containsKey("auth_status")) {
                                    double verifyStatus = (double) data.get("auth_status");
                                    if (verifyStatus == 0) {
                                        if (callback != null) {
                                            mainHandler.post(callback::onVerifySuccess);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    mainHandler.post(callback::onVerifyFailed);
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(callback::onVerifyFailed);
                }
            }
        });
    }

    public interface VerifyCallback {
        void onVerifySuccess();

        void onVerifyFailed();
    }
}
