/*
 * Hands reports to an EventQueue and builds the signed headers that go with them. addEvent drops a
 * null event with a warning and enqueues anything else. buildHeaders takes the app key from
 * GameSDK and the device id from DeviceIdProvider, stamps the current time, and signs them with
 * SdkConfig's key through TimeUtils.sign. EventResponse holds the result of one send: its status,
 * body and any error.
 */
package com.milefen.gaming.storage;

import android.content.Context;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.SdkConfig;
import com.milefen.gaming.analytics.ReportBase;
import com.milefen.gaming.utils.Logger;
import com.milefen.gaming.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues the SDK's reports; HeartbeatTask sends them to the event host.
 */
public class Analytics {
    private Logger log = new Logger(Analytics.class.getSimpleName());
    private EventQueue eventQueue;

    public Analytics(EventQueue eventQueue) {
        this.eventQueue = eventQueue;
    }

    public void addEvent(ReportBase event) {
        if (event == null) {
            log.warnLog("addEvent: null event");
            return;
        }
        eventQueue.enqueue(event);
    }

    /**
     * The headers each report carries: app key, SDK version, device id, time of sending
     * and a keyed hash of those.
     */
    Map<HeaderKey, Object> buildHeaders(Context context) {
        String appKey = GameSDK.getAppKey();
        String deviceId = DeviceIdProvider.getInstance().getDeviceId(context);
        long timestamp = System.currentTimeMillis();
        Map<HeaderKey, Object> headers = new HashMap<>();
        headers.put(HeaderKey.AppKey, appKey);
        // A fixed number stored as a boxed Integer, not read from any configuration.
        headers.put(HeaderKey.SdkVersion, 105);
        headers.put(HeaderKey.DeviceId, deviceId);
        headers.put(HeaderKey.Timestamp, timestamp);
        // The signed text is the app key, timestamp and device id joined with no separator, e.g.
        // "k1", 1234 and "d" give "k11234d". The timestamp header carries the same value, and a
        // null app key joins as "null".
        headers.put(HeaderKey.Sign, TimeUtils.sign(String.format("%s%s%s", appKey, timestamp, deviceId),
                new String(SdkConfig.keyBytes)));
        return headers;
    }

    /**
     * buildHeaders keys its map by these constants, and getHeaderName gives the HTTP header each
     * one is sent as.
     */
    public enum HeaderKey {
        AppKey("X-App-Key"),
        SdkVersion("X-Sdk-Version"),
        DeviceId("X-Device-Id"),
        Timestamp("X-Timestamp"),
        Sign("X-Sign");

        private String headerName;

        HeaderKey(String headerName) {
            this.headerName = headerName;
        }

        public String getHeaderName() {
            return headerName;
        }
    }

    public static class EventResponse {
        private int status;
        private String body;
        private Throwable error;

        public EventResponse(int status, String body, Throwable error) {
            this.status = status;
            this.body = body;
            this.error = error;
        }

        public int getStatus() {
            return status;
        }

        public String getBody() {
            return body;
        }

        public Throwable getError() {
            return error;
        }

        /**
         * Success needs both no error and a 2xx status: 204 passes, while 304 fails, and so does
         * 200 when an error is present.
         */
        public boolean isSuccessful() {
            return error == null && status >= 200 && status < 300;
        }

        @Override
        public String toString() {
            return "EventResponse{status=" + status + ", body=" + body + ", error=" + error + "}";
        }
    }
}
