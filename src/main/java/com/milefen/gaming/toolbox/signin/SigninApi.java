/*
 * Sends the sign-in request as a GET and turns the reply into a SigninResponse. The endpoint is
 * chosen once per process from SdkConfig.environment. sign builds a SigninRequest with the session
 * key; request applies the optional app key and user id overrides, signs the request and adds the
 * key, uid and sk query parameters.
 */
package com.milefen.gaming.toolbox.signin;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.SdkConfig;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 签到请求
 */
public class SigninApi {
    private static String signUrl;

    static {
        // Dev selects a development server; every other environment uses the production endpoint.
        switch (SdkConfig.environment) {
            case Dev:
                signUrl = "http://203.0.113.10:8070/v1/task/sign";
                break;
            default:
                signUrl = "https://r.sdk.games-service.example/v1/task/sign";
                break;
        }
    }

    private Context context;
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();
    private Logger logger = new Logger(SigninApi.class.getSimpleName());
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final String baseUrl;
    private String appKey;
    private int userId;

    public SigninApi(Context context) {
        this(context, signUrl);
    }

    public SigninApi(Context context, String baseUrl) {
        this(context, baseUrl, null, 0);
    }

    /**
     * Package-private form for setting appKey and userId. The public constructors pass null and 0,
     * which leave the request's own values untouched.
     */
    SigninApi(Context context, String baseUrl, String appKey, int userId) {
        this.baseUrl = baseUrl;
        this.context = context;
        this.userId = userId;
        this.appKey = appKey;
    }

    private SigninResponse request(String baseUrl, SigninRequest signinRequest, boolean sign) throws IOException {
        if (this.appKey != null) {
            signinRequest.setAppKey(this.appKey);
        }
        if (userId > 0) {
            signinRequest.setUserId(userId);
        }
        // Signing is called only after the overrides above have been applied to the request.
        if (sign) {
            signinRequest.signRequest();
        }
        String reqUrl = baseUrl +
                "?key=" + signinRequest.getAppKey() +
                "&uid=" + LocalConfigManager.getInstance().getReUserId() +
                "&sk=" + signinRequest.getSessionKey();
        logger.debugLog("Request: %s", reqUrl);
        Request request = new Request.Builder().url(reqUrl).get().build();
        Response response = httpClient.newCall(request).execute();
        String content = "";
        if (response.body() != null) {
            content = response.body().string();
        }
        logger.debugLog("Response(raw): %s : %s", response.code(), content);

        SigninResponse signinResponse;
        // A 200 reply is parsed as-is. Any other status becomes a local response with code -100
        // and status failure, whose message carries the HTTP code, reason and body. Network errors
        // propagate as IOException.
        if (response.code() == 200) {
            signinResponse = new Gson().fromJson(content, SigninResponse.class);
        } else {
            signinResponse = new SigninResponse(-100, "failure",
                    String.format("Response not success. code: %s; message: %s; body: %s",
                            response.code(), response.message(), content));
        }
        // The pretty-printing Gson is used only here, to log the parsed response when logging is
        // enabled.
        if (logger.isLoggable()) {
            logger.debugLog("Response: %s", gson.toJson(signinResponse));
        }
        return signinResponse;
    }

    SigninResponse sign(String key) throws IOException {
        SigninRequest signinRequest = new SigninRequest(context);
        signinRequest.setSessionKey(key);
        return request(this.baseUrl, signinRequest, true);
    }
}
