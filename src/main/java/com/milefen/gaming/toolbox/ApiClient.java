/*
 * Posts RequestParams as a JSON body to the game server and reads the answer into an ApiResponse.
 * login asks for the user, and multipleRedEnvelope doubles a red envelope given its id and place
 * key. Both go through send, which adds the app key to the query and parses only an HTTP 200
 * answer. Any other status becomes a failure result, while connection errors and the 3-second
 * connect and read timeouts surface as IOException.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 游戏服务端接口：登录、红包翻倍。
 */
public class ApiClient {
    private Logger logger = new Logger(ApiClient.class.getSimpleName());
    private final String baseUrl = "https://r.sdk.games-service.example";
    private final Context context;

    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Send request.
     *
     * @param url    request url.
     * @param params request params, posted as the JSON body.
     * @return parsed response.
     * @throws IOException for connection errors.
     */
    private ApiResponse<Void> send(String url, RequestParams params) throws IOException {
        // The app key goes in twice, as key and ak: ".../login" becomes ".../login?key=K&ak=K",
        // and a URL already holding "?" gets "&key=" instead.
        url += url.contains("?") ? "&key=" : "?key=";
        url += params.getAppKey() + "&ak=" + params.getAppKey();

        String body = gson.toJson(params);
        logger.debugLog("Request: %s, %s", url, body);

        RequestBody requestBody = RequestBody.create(jsonMediaType, body);
        Request request = new Request.Builder().url(url).post(requestBody).build();

        Response response = httpClient.newCall(request).execute();
        // An OkHttp body can be read only once, so it is kept as a string for both branches; no
        // body reads as "".
        String jsonString = response.body() != null ? response.body().string() : "";

        ApiResponse<Void> result;
        // Only exactly 200 is parsed; 204 or any other code, 2xx or not, takes the failure branch.
        if (response.code() == 200) {
            Type type = new TypeToken<ApiResponse<Void>>() {
            }.getType();
            result = new Gson().fromJson(jsonString, type);
        } else {
            // -100 marks a failure built here, with the status, message and body in its text.
            result = new ApiResponse<>(-100, "failure",
                    String.format("Response not success. code: %s; message: %s; body: %s",
                            response.code(), response.message(), jsonString));
        }
        logger.debugLog("Response: %s", gson.toJson(result));
        return result;
    }

    /**
     * 用户登录，服务端按设备(yldid)分配uid，并返回游戏配置。
     */
    public ApiResponse<Void> login() throws IOException {
        return send(this.baseUrl + "/v1/user/login", new RequestParams(context));
    }

    /**
     * 红包翻倍。
     *
     * @param id  待翻倍的红包编号（签到返回的multipleId）
     * @param key 红包位置
     */
    public ApiResponse<Void> multipleRedEnvelope(Long id, String key) throws GalnovioException, IOException {
        // A stored user id of 0 throws before any request is made.
        if (LocalConfigManager.getInstance().getReUserId() == 0)
            throw new GalnovioException(ErrorCodes.CERTIFICATE_ERROR);

        RequestParams params = new RequestParams(context);
        params.setRedEnvelopeId(id);
        params.setPlaceKey(key);
        return send(this.baseUrl + "/v1/re/multiple", params);
    }
}
