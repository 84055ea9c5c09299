/*
 * Keeps a session id in the gamesdk.conf preferences under session_id; getSessionId creates it
 * lazily and resetSessionId replaces it. startSession records a start time in a static field. Ids
 * generated after that carry the milliseconds elapsed since the start, while ids generated before
 * any startSession are only the current time.
 */
package com.milefen.gaming.storage;

import android.content.Context;

import com.milefen.gaming.utils.Logger;
import com.milefen.gaming.utils.PrefsUtils;

public class SessionManager {
    private static Logger log = new Logger(SessionManager.class.getSimpleName());

    private static final SessionManager instance = new SessionManager();

    /**
     * Static and shared by the whole process; 0 means startSession has not run.
     */
    private static long startTime = 0L;

    private SessionManager() {
    }

    /**
     * Example: startTime 1000 and now 4500 give "4500-3500"; with startTime still 0 the result is
     * "4500".
     */
    private String generateSessionId() {
        long now = System.currentTimeMillis();
        if (startTime == 0) {
            return Long.toString(now);
        } else {
            return Long.toString(now) + "-"
                    + Long.toString(now - startTime);
        }
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public String getSessionId(Context context) {
        String id = PrefsUtils.getString(context, "gamesdk.conf", "session_id");
        if (id == null || id.isEmpty()) {
            id = resetSessionId(context);
        }
        return id;
    }

    public void startSession() {
        startTime = System.currentTimeMillis();
    }

    public String resetSessionId(Context context) {
        String id = generateSessionId();
        // The id is returned even if it could not be saved, so a later getSessionId would then
        // generate a different one.
        if (!PrefsUtils.putString(context, "gamesdk.conf", "session_id", id)) {
            log.errorLog("Fail to reset session id.");
        } else {
            log.infoLog("New sessionID: " + id);
        }
        return id;
    }
}
