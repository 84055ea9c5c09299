/*
 * Builds one error analytics event inside the shared report envelope, with an ErrorRecord as the
 * only element of its data list. The record starts with the logical-error type string, the current
 * time, a random UUID and the session id. setEventType, setThrowable and setMessage overwrite its
 * type or message in place, so their effect shows only in JSON built after them.
 */
package com.milefen.gaming.analytics;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.storage.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ErrorReport extends ReportBase<ErrorReport.ErrorRecord> {
    public ErrorReport(Context context) {
        super(context);
        type = ReportType.EVENT.toString();
        record = new ErrorRecord(context);

        List<ErrorRecord> list = new ArrayList<>();
        list.add(record);
        setData(list);
    }

    public void setEventType(ErrorType errorType) {
        record.setType(errorType.toString());
    }

    /**
     * Formats the throwable as its own toString followed by one "\tat Class.method(File:line)\n"
     * entry per stack frame. A frame without a file name prints null there, and causes are not
     * walked. The result replaces any earlier message.
     */
    public void setThrowable(Throwable throwable) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(throwable);
        for (StackTraceElement element : throwable.getStackTrace()) {
            stringBuilder.append("\tat " + element.getClassName() + "." + element.getMethodName() + "(" + element.getFileName() + ":"
                    + element.getLineNumber() + ")\n");
        }
        record.setMessage(stringBuilder.toString());
    }

    public void setMessage(String message) {
        record.setMessage(message);
    }

    public String getMessage() {
        return record.getMessage();
    }

    private ErrorRecord record;

    public enum ErrorType {
        LogicalError,
        Warning,
        Exception;

        @Override
        public String toString() {
            // Each of the three constants maps to its own err_ string; "unknown" stays only for a
            // constant that has no case.
            String result = "unknown";
            switch (this) {
                case LogicalError:
                    result = "err_logical";
                    break;
                case Warning:
                    result = "err_warning";
                    break;
                case Exception:
                    result = "err_exception";
                    break;
            }
            return result;
        }
    }

    static class ErrorRecord {

        ErrorRecord(Context context) {
            this.timestamp = System.currentTimeMillis();
            this.id = UUID.randomUUID().toString();
            this.sessionId = SessionManager.getInstance().getSessionId(context);
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Defaults to err_logical, so a report whose setEventType is never called still carries a
         * type.
         */
        @Expose
        @SerializedName("et")
        private String type = ErrorType.LogicalError.toString();

        @Expose
        @SerializedName("msg")
        private String message;

        @Expose
        @SerializedName("ts")
        private long timestamp;

        @Expose
        @SerializedName("eid")
        private String id;

        @Expose
        @SerializedName("sid")
        private String sessionId;
    }
}
