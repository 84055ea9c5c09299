/*
 * Builds JSON payment requests, sends them synchronously over HTTP with OkHttp and parses each
 * reply into an ApiResponse. Each package-private endpoint method creates a RequestParams from the
 * context and calls send with its path, and send hands off to execute. execute adds the configured
 * app key and user id, appends key query parameters, then issues a POST with a JSON body or a
 * plain GET. The base URL comes from SdkConfig.environment, read once when the class loads. Most
 * endpoints first require a nonzero reUserId from LocalConfigManager.
 */
package com.milefen.gaming.toolbox.payment;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.SdkConfig;
import com.milefen.gaming.storage.LocalConfigManager;
import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.ErrorCodes;
import com.milefen.gaming.toolbox.ApiClient;
import com.milefen.gaming.toolbox.RequestParams;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.AppUtils;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PayApi {
    private Logger logger = new Logger(ApiClient.class.getSimpleName());
    /**
     * Set once in the static block and used only by the single-argument constructor.
     */
    private static String baseUrlDefault;
    private final String baseUrl;
    private Context context;
    private String appKey;
    private int userId;

    /**
     * If a connect or read takes longer than 3 seconds, newCall().execute() throws an IOException,
     * which passes out of execute to the caller.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();
    /**
     * This pretty-printing instance only serializes request bodies and log output. Responses are
     * parsed with fresh Gson instances.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    static {
        // Because this runs at class load, later changes to SdkConfig.environment do not change
        // the default base URL.
        switch (SdkConfig.environment) {
            case Dev:
                baseUrlDefault = "http://203.0.113.10:8070";
                break;
            default:
                baseUrlDefault = "https://r.sdk.vendor.example/";
        }
    }

    public PayApi(Context context) {
        // Passing a null appKey and a userId of 0 makes execute keep whatever values RequestParams
        // already holds.
        this(context, baseUrlDefault, null, 0);
    }

    public PayApi(Context context, String baseUrl, String appKey, int userId) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.appKey = appKey;
        this.userId = userId;
    }

    /**
     * Send request.
     *
     * @param url    The url in which to make a rpc-invoke
     * @param params form params object
     * @return response object.
     * @throws IOException for connection errors.
     */
    private ApiResponse send(String url, RequestParams params, boolean isPost) throws IOException {
        // Every endpoint goes through here with sign set to false, so signRequest is not called on
        // these paths.
        return execute(url, params, false, isPost);
    }

    /**
     * Execute send operation.
     *
     * @param url           request url.
     * @param params        request params.
     * @return parsed response.
     */
    private ApiResponse execute(String url, RequestParams params, boolean sign, boolean isPost) throws IOException {
        // The values are overridden only when configured. A null key or a userId of zero or less
        // leaves the params unchanged.
        if (appKey != null) {
            params.setAppKey(appKey);
        }
        if (userId > 0) {
            params.setUserId(userId);
        }
        if (sign) {
            params.signRequest();
        }

        // A URL that already has a query gets "&key=", so "/b/check?orderNo=42" becomes
        // "/b/check?orderNo=42&key=…". A URL without one gets "?key=".
        url += url.contains("?") ? "&key=" : "?key=";
        url += params.getAppKey() + "&ak=" + params.getAppKey();

        // The body is serialized even for GET, but only the POST branch below attaches it.
        String body = gson.toJson(params);
        logger.debugLog("Request: %s, %s", url, body);


        RequestBody requestBody = RequestBody.create(jsonMediaType, body);
        Request request = isPost ? new Request.Builder().url(url).post(requestBody).build()
                : new Request.Builder().url(url).get().build();

        Response response = httpClient.newCall(request).execute();
        // A missing response body is treated as an empty string.
        String jsonString = response.body() != null? response.body().string(): "";

        ApiResponse<CommonResponseDataProduct> result;
        if (response.code() == 200) {
            // The reply is parsed untyped first so the kind of "data" can be checked. Gson turns
            // every JSON number in a Map into a Double.
            Map<String, Object> jsonObject = new Gson().fromJson(jsonString, Map.class);

            // When "data" is a bare number, such as 3.0, it is truncated to the int 3 and moved
            // under "intData". The map is then re-serialized and parsed as a raw ApiResponse.
            if(jsonObject.containsKey("data") && jsonObject.get("data") instanceof Double) {
                int intNum = (int) Double.parseDouble("" + jsonObject.get("data"));
                jsonObject.put("intData", intNum);
                jsonObject.remove("data");
                String jsonString2 = new Gson().toJson(jsonObject);
                result = new Gson().fromJson(jsonString2, ApiResponse.class);
            } else {
                // The TypeToken keeps the generic argument, so "data" deserializes as
                // CommonResponseDataProduct rather than a map.
                Type type = new TypeToken<ApiResponse<CommonResponseDataProduct>>() {
                }.getType();
                result = new Gson().fromJson(jsonString, type);
            }

        } else {
            assert response.body() != null;
            // A non-200 status produces a response with code -100 instead of throwing. Only
            // connection or I/O problems raise exceptions.
            result = new ApiResponse<>(-100, "failure",
                    String.format("Response not success. code: %s; message: %s; body: %s",
                            response.code(), response.message(), jsonString));
        }
        logger.debugLog("Response: %s", gson.toJson(result));
        return result;
    }



    /**
     * Fetch the list of commodity items.
     *
     * @return item list response.
     * @throws IOException connection error happens.
     * @throws GalnovioException if the user id is not set.
     */
    ApiResponse fetchItemList() throws GalnovioException, IOException {
        // Without a stored user id the request is refused with CERTIFICATE_ERROR before any
        // network call.
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorCodes.CERTIFICATE_ERROR);
        }
        if (LocalConfigManager.getInstance().getReUserId() == 0)
            throw new GalnovioException(ErrorCodes.CERTIFICATE_ERROR);

        return send(this.baseUrl + "/v1/item/list", new RequestParams(context), false);
    }


    /**
     * Request a WeChat order.
     *
     * @param id the product id
     * @return server response
     */
    ApiResponse requestWechatOrder(Integer id) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0)
            throw new GalnovioException(ErrorCodes.CERTIFICATE_ERROR);

        RequestParams params = new RequestParams(context);
        params.setItemId(id);
        return send(this.baseUrl + "/b/wx", params, true);
    }

    ApiResponse requestOrder(Integer id, String payChannel) throws IOException {
        RequestParams params = new RequestParams(context);
        params.setItemId(id);
        params.setPayChannel(payChannel);
        // Only the Dev environment sets an explicit IP address on the order request.
        if (SdkConfig.environment == SdkConfig.Environment.Dev) {
            params.setIpAddress("192.168.106.205");
        }
        return send(this.baseUrl + "/b", params, true);
    }

    ApiResponse<Integer> checkWechatOrder(String orderNo) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0)
            throw new GalnovioException(ErrorCodes.CERTIFICATE_ERROR);
        RequestParams params = new RequestParams(context);

        // The order number goes into the query string, and execute then appends key after "&".
        return send(this.baseUrl + "/b/wx/check?id=" + orderNo, params, false);
    }

    ApiResponse fetchGift()  throws IOException {
        // The device id, package name and version code travel as query parameters, alongside the
        // fixed svc value.
        return send(this.baseUrl + "/v1/item/gift?yldid=" + GameSDK.getGalnovioDeviceId() +
                "&pkg=" + AppUtils.getPackageName(context) + "&svc=105&vc=" + AppUtils.getVersionCode(context), new RequestParams(context), false);
    }

    ApiResponse checkOrder(String orderNo) throws IOException {
        RequestParams params = new RequestParams(context);
        return send(this.baseUrl + "/b/check?orderNo=" + orderNo, params,false);
    }



}
