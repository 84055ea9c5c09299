/*
 * Posts one analytics event as JSON to a given endpoint with OkHttp and turns the outcome into an
 * Analytics.EventResponse. Headers come from a map keyed by Analytics.HeaderKey, and each key
 * supplies its own header name. As a Runnable it can be handed to an executor, but run discards
 * the response, so callers that need the result call send directly.
 */
package com.milefen.gaming.storage;

import com.milefen.gaming.analytics.ReportBase;
import com.milefen.gaming.utils.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class EventSender implements Runnable {
    private static final MediaType jsonType = MediaType.get("application/json; charset=utf-8");
    private Logger log = new Logger(EventSender.class.getSimpleName());
    private String endpoint;
    private ReportBase event;
    private Map<Analytics.HeaderKey, Object> headers;

    EventSender(String url, ReportBase report, Map<Analytics.HeaderKey, Object> headers) {
        this.endpoint = url;
        this.event = report;
        this.headers = headers;
    }

    /**
     * Builds a fresh client with 3-second connect and read timeouts on every call and blocks on
     * execute. Any throwable, a timeout included, gives a response that carries it together with
     * the status read so far, which stays 0 when no response arrived.
     */
    Analytics.EventResponse send() {
        int status = 0;
        String rsp = "";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        Headers.Builder hdrBuilder = new Headers.Builder();
        if (this.headers != null) {
            for (Map.Entry<Analytics.HeaderKey, Object> entry : this.headers.entrySet()) {
                // A null value is sent as an empty header rather than being dropped.
                hdrBuilder.add(entry.getKey().getHeaderName(), entry.getValue() != null ? entry.getValue().toString() : "");
            }
        }
        Headers hdr = hdrBuilder.build();
        RequestBody body = RequestBody.create(jsonType, event.toJson());
        log.debugLog("Request\n" +
                "endpoint: %s\n" +
                "headers: %s\n" +
                "body: %s", endpoint, hdr, event.toJson());

        Request request = new Request.Builder()
                .url(endpoint)
                .post(body)
                .headers(hdr)
                .build();

        try {
            Response response = client.newCall(request).execute();
            status = response.code();
            // The status is read before the body, so if reading the body throws, the error
            // response still carries the real HTTP code.
            rsp = response.body() != null ? response.body().string() : "";

            // Non-2xx codes come back here as ordinary responses; only exceptions produce the
            // error form.
            return new Analytics.EventResponse(status, rsp, null);
        } catch (Throwable throwable) {
            Analytics.EventResponse errors = new Analytics.EventResponse(status, null, throwable);
            log.errorLog(String.format("fail to send event, response http status code: %s", status));
            log.printStackTrace(throwable);
            return errors;
        }
    }

    @Override
    public void run() {
        send();
    }
}
