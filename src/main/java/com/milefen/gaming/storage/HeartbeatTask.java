/*
 * A Runnable whose run() loops until it is interrupted. Each cycle waits while paused, posts a
 * HeartbeatReport through EventSender to the report URL from LocalConfigManager, sends the queued
 * events the same way, then sleeps. The heartbeat's parsed answer goes to LocalConfigManager
 * before the listener is told of success. The paused flag is shared with whichever thread calls
 * setPaused, and both read and write it under pauseLock.
 */
package com.milefen.gaming.storage;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milefen.gaming.analytics.HeartbeatReport;
import com.milefen.gaming.analytics.HeartbeatResponse;
import com.milefen.gaming.analytics.HeartbeatResponseData;
import com.milefen.gaming.analytics.ReportBase;
import com.milefen.gaming.utils.Logger;

import java.util.List;

/**
 * Background loop: heartbeat to the event host, then the queued events, then sleep
 * for the heartbeat interval the server gave.
 */
public class HeartbeatTask implements Runnable {
    /**
     * Events loaded per query; a full batch makes sendEvents query again.
     */
    private static final int BATCH_SIZE = 50;
    /**
     * Seconds to sleep when the stored interval is zero or negative.
     */
    private static final int DEFAULT_INTERVAL = 60;

    private Logger log = new Logger(HeartbeatTask.class.getSimpleName());
    private Context context;
    private EventQueue eventQueue;
    private Analytics analytics;
    private HeartbeatListener heartbeatListener;
    /**
     * Cleared after the first heartbeat the server accepts, whether or not a listener is set, so a
     * listener set later never gets onFirstHeartbeatSuccess.
     */
    private boolean firstHeartbeat = true;
    private boolean paused = false;
    private final Object pauseLock = new Object();

    public interface HeartbeatListener {
        void onFirstHeartbeatSuccess();

        void onHeartbeatSuccess(HeartbeatResponseData responseData);
    }

    public HeartbeatTask(Context context, EventQueue eventQueue, Analytics analytics) {
        this.context = context;
        this.eventQueue = eventQueue;
        this.analytics = analytics;
    }

    public void setHeartbeatListener(HeartbeatListener listener) {
        this.heartbeatListener = listener;
    }

    /**
     * notifyAll wakes run() if it is waiting, so clearing the flag resumes at once. Setting it
     * only takes effect at the start of the next cycle, after the current sleep.
     */
    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            pauseLock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                // The while guards against spurious wakeups, and wait() releases pauseLock so
                // setPaused can get in.
                synchronized (pauseLock) {
                    while (paused) {
                        pauseLock.wait();
                    }
                }
                heartbeat();
                sendEvents();
            } catch (InterruptedException e) {
                log.warnLog("heartbeat task interrupted");
                return;
            } catch (Throwable t) {
                log.errorLog("heartbeat task error", t);
            }

            try {
                // The interval is read fresh each cycle: 30 sleeps 30000 ms, while 0 or -5 falls
                // back to 60000 ms.
                int interval = LocalConfigManager.getInstance().getHeartbeatInterval();
                Thread.sleep((interval > 0 ? interval : DEFAULT_INTERVAL) * 1000L);
            } catch (InterruptedException e) {
                log.warnLog("heartbeat task interrupted");
                return;
            } catch (Throwable t) {
                log.errorLog("heartbeat task error", t);
            }
        }
    }

    private void heartbeat() {
        String url = LocalConfigManager.getInstance().getReportUrl();
        EventSender sender = new EventSender(url, new HeartbeatReport(context), analytics.buildHeaders(context));
        Analytics.EventResponse response = sender.send();
        if (!response.isSuccessful() || response.getBody() == null || response.getBody().isEmpty()) {
            log.warnLog("heartbeat failed: " + response);
            return;
        }

        // handleResponse gets whatever fromJson returned, a null or a non-zero code included,
        // before the refusal check below.
        HeartbeatResponse heartbeatResponse = HeartbeatResponse.fromJson(response.getBody());
        log.debugLog("heartbeat response: %s", response.getBody());
        LocalConfigManager.getInstance().handleResponse(heartbeatResponse);
        if (heartbeatResponse == null || heartbeatResponse.getCode() != 0 || heartbeatResponse.getData() == null) {
            log.warnLog("heartbeat refused: " + response.getBody());
            return;
        }

        // On the first accepted heartbeat both callbacks fire, first-heartbeat then regular; later
        // heartbeats fire only onHeartbeatSuccess.
        if (heartbeatListener != null) {
            if (firstHeartbeat) {
                heartbeatListener.onFirstHeartbeatSuccess();
            }
            heartbeatListener.onHeartbeatSuccess(heartbeatResponse.getData());
        }
        firstHeartbeat = false;
    }

    private void sendEvents() {
        String url = LocalConfigManager.getInstance().getReportUrl();
        List<ReportBase> events;
        int handled;
        // The loop goes on only while a batch came back full and held no null. So 50 non-null
        // events query again, while 50 with one null (49 handled) or 30 events stop.
        do {
            events = eventQueue.loadEvents(BATCH_SIZE);
            handled = 0;
            for (ReportBase event : events) {
                if (event == null) {
                    continue;
                }
                handled++;
                Analytics.EventResponse response = new EventSender(url, event, analytics.buildHeaders(context)).send();
                // Accepted events leave the queue; refused ones stay, with their last-send time
                // updated.
                if (isAccepted(response)) {
                    eventQueue.removeEvent(event.getRowId());
                } else {
                    log.warnLog("event not accepted: " + response);
                    eventQueue.updateLastTime(event.getRowId());
                }
            }
        } while (events.size() == BATCH_SIZE && handled == events.size());
    }

    /**
     * The server took the event: a 2xx answer whose JSON body, when it has a code, says 0.
     */
    private boolean isAccepted(Analytics.EventResponse response) {
        // A non-successful status refuses outright.
        if (!response.isSuccessful()) {
            return false;
        }
        String body = response.getBody();
        // A blank body accepts, as does any body that isn't a JSON object.
        if (body == null || body.trim().isEmpty()) {
            return true;
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                JsonObject json = element.getAsJsonObject();
                // {"code":3} refuses and {"msg":"ok"} accepts. A code that isn't a number makes
                // getAsInt throw, which lands in the catch and so also accepts.
                return !json.has("code") || json.get("code").getAsInt() == 0;
            }
        } catch (Exception e) {
            log.warnLog("unreadable event response: " + body);
        }
        return true;
    }
}
