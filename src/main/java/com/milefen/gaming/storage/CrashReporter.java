/*
 * Keeps the context and Analytics given to init in static fields and turns throwables into
 * ErrorReport events on that queue. init also installs a default uncaught-exception handler that
 * reports the crash and then hands it to the handler that was set before. Calling report before
 * init only logs the error.
 */
package com.milefen.gaming.storage;

import android.content.Context;

import com.milefen.gaming.analytics.ErrorReport;
import com.milefen.gaming.utils.Logger;

/**
 * Queues an ErrorReport for uncaught exceptions and for errors the SDK catches itself.
 */
public class CrashReporter {
    private static Logger log = new Logger(CrashReporter.class.getSimpleName());
    private static Context context;
    private static Analytics analytics;

    public static void init(Context context, Analytics analytics) {
        CrashReporter.context = context;
        CrashReporter.analytics = analytics;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Stops repeated init calls from wrapping a CrashHandler inside another and reporting one
        // crash twice; the context and analytics above are still replaced.
        if (previous instanceof CrashHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
    }

    public static void report(Throwable throwable, String where) {
        log.errorLog("error in " + where, throwable);
        if (analytics == null) {
            log.warnLog("CrashReporter not initialized, error not reported");
            return;
        }
        try {
            ErrorReport report = new ErrorReport(context);
            report.setEventType(ErrorReport.ErrorType.Exception);
            report.setThrowable(throwable);
            // Prefixes the location to the message the report produced, so where "login" gives
            // "login: " followed by that message.
            report.setMessage(where + ": " + report.getMessage());
            analytics.addEvent(report);
        } catch (Throwable t) {
            log.errorLog("fail to report error", t);
        }
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            report(throwable, "uncaught exception in thread " + thread.getName());
            // Passing the crash on keeps the behaviour of the earlier handler; when there was
            // none, nothing runs after the report.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
