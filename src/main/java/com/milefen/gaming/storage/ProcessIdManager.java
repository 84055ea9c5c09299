/*
 * Supplies a process identifier stored in the gamesdk.conf preferences under process_id, through
 * one shared instance. getProcessId returns the stored value and creates one when it is missing or
 * empty, while resetProcessId always replaces it.
 */
package com.milefen.gaming.storage;

import android.content.Context;

import com.milefen.gaming.utils.Logger;
import com.milefen.gaming.utils.PrefsUtils;

public class ProcessIdManager {
    private static Logger log = new Logger(ProcessIdManager.class.getSimpleName());

    private static final ProcessIdManager instance = new ProcessIdManager();

    private ProcessIdManager() {

    }

    /**
     * Current millis, then "X", then the OS pid: millis 5000 and pid 42 give "5000X42".
     */
    private String generateId() {
        String id = "";
        id += Long.toString(System.currentTimeMillis());
        id += "X";
        id += Integer.toString(android.os.Process.myPid());
        return id;
    }

    public static ProcessIdManager getInstance() {
        return instance;
    }

    public String getProcessId(Context context) {
        String id = PrefsUtils.getString(context, "gamesdk.conf", "process_id");
        if (id == null || id.isEmpty()) {
            id = resetProcessId(context);
        }
        return id;
    }

    public String resetProcessId(Context context) {
        String id = generateId();
        // The new id is returned even when saving fails, so this call still yields an id, but the
        // next getProcessId finds nothing stored and generates another.
        if (!PrefsUtils.putString(context, "gamesdk.conf", "process_id", id)) {
            log.errorLog("Fail to reset process ID.");
        } else {
            log.infoLog("New process ID: " + id);
        }
        return id;
    }
}
