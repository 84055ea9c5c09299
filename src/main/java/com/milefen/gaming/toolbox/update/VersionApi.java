/*
 * Posts the SDK's request parameters to the version-update endpoint with OkHttp and turns the
 * "data" object of a JSON reply into a VersionInfo. The base host is picked once from
 * SdkConfig.environment: a development host or the production one. fetchVersionInfo builds
 * RequestParams from the context and goes through requestWithParams and sendRequest. These add the
 * key parameters, run the call synchronously and return null for a non-200 reply or a reply
 * without an object under "data". The call blocks, so callers stay off the main thread.
 */
package com.milefen.gaming.toolbox.update;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.SdkConfig;
import com.milefen.gaming.toolbox.RequestParams;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VersionApi {
    private static final MediaType jsonType = MediaType.get("application/json; charset=utf-8");
    private static String baseUrl;

    static {
        // The static initializer runs once when the class loads; a later change to the environment
        // does not move requests to another host.
        switch (SdkConfig.environment) {
            case Dev:
                baseUrl = "http://203.0.113.10:8070/";
                break;
            default:
                baseUrl = "https://r.sdk.example/";
                break;
        }
    }

    private final String serverUrl;
    private int userId;
    private String appKey;
    private OkHttpClient httpClient;
    private Gson gson;
    private Context context;
    private Logger log = new Logger("GalnovioSDK");


    public VersionApi(Context context) {
        // Three-second connect and read timeouts. A slow server surfaces as an IOException, which
        // UpdateChecker only logs.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        this.context = context;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.serverUrl = baseUrl;
    }

    //不签名请求
    private VersionInfo requestWithParams(String rawUrl, RequestParams params, boolean post) throws IOException {
        return sendRequest(rawUrl, params, false, post);
    }

    //基础请求
    private VersionInfo sendRequest(String rawUrl, RequestParams params, boolean sign, boolean post) throws IOException {

        // appKey and userId replace the values in RequestParams only when they are set.
        if (null != appKey) {
            params.setAppKey(appKey);
        }
        if (userId > 0) {
            params.setUserId(userId);
        }

        if (sign) {
            params.signRequest();
        }

        // Both query parameters carry the same app key, and the separator depends on whether
        // rawUrl already has a query: ".../update" becomes ".../update?key=K&ak=K".
        String url = rawUrl + (rawUrl.contains("?") ? "&key=" : "?key=") + params.getAppKey() + "&ak=" + params.getAppKey();

        Request request;
        // The JSON body is built for GET too, but only POST requests attach it.
        String body = gson.toJson(params);
        log.debugLog("Request: %s, %s", url, body);
        RequestBody postBody = RequestBody.create(jsonType, body);
        if (post) {
            request = new Request.Builder().url(url).post(postBody).build();
        } else {
            request = new Request.Builder().url(url).get().build();
        }

        Response response = httpClient.newCall(request).execute();
        String bodyString = response.body() != null ? response.body().string() : "";
        VersionInfo result = null;
        if (response.code() == HttpURLConnection.HTTP_OK) {
            // The reply is parsed as a generic map first so the envelope can be checked. The data
            // object is then serialized again and mapped onto VersionInfo through its
            // SerializedName keys.
            Map<String, Object> map = new Gson().fromJson(bodyString, Map.class);

            if (map.containsKey("data")) {
                // 请求成功的话，返回data字段下的数据
                if (map.get("data") instanceof Map) {
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    Gson gson = new Gson();
                    result = gson.fromJson(gson.toJson(data), VersionInfo.class);
                }
            }
        }
        log.debugLog("Response: %s", gson.toJson(result));
        return result;
    }

    /**
     * 获取服务器上的版本信息
     */
    public VersionInfo fetchVersionInfo() throws IOException {
        RequestParams params = new RequestParams(this.context);
        // Sent as POST and unsigned.
        return requestWithParams(this.serverUrl + "v1/version/update", params, true);
    }

}
