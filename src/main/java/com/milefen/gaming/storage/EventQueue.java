/*
 * Keeps analytics events in a local SQLite table until they are sent. enqueue writes each event's
 * class name, timestamp, an expiry seven days later and its JSON as a blob. loadEvents reads rows
 * back by priority, then insertion order, and rebuilds each object by reflection from the stored
 * class name. Rows whose last_time falls within the past 30 seconds are skipped, so updateLastTime
 * keeps a row out of batches for that window, and removeEvent deletes a row by id. The constructor
 * opens the database once and every method shares it; enqueue and the load query run under the
 * instance lock.
 */
package com.milefen.gaming.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milefen.gaming.analytics.ReportBase;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventQueue {

    private Logger log = new Logger(EventQueue.class.getSimpleName());

    private EventCacheHelper dbHelper;
    private SQLiteDatabase db;

    public EventQueue(Context context) {
        dbHelper = new EventCacheHelper(context, "gamesdk.db", 1);
        // The handle is opened once and kept for the object's life; the other methods check it
        // with isDbOpen or db.isOpen before touching the table.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Uses the type column as a fully qualified class name for Class.forName and passes the
     * payload, decoded with the platform default charset, to ReportBase.fromJson. Every throwable
     * is caught and logged, so a missing class or bad JSON gives null, which loadEvents treats as
     * an unreadable row and deletes.
     */
    private ReportBase readEvent(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        byte[] payload = cursor.getBlob(cursor.getColumnIndex("payload"));
        ReportBase event = null;

        try {
            Class clazz = Class.forName(type);
            event = ReportBase.fromJson(new String(payload), clazz);
            // The row id lets a caller later remove or touch exactly this row.
            event.setRowId(id);
            event.setCachedJson(new String(payload));
        } catch (Throwable throwable) {
            log.printStackTrace(throwable);
        }
        return event;
    }

    private boolean isDbOpen() {
        return db != null && db.isOpen();
    }

    /**
     * 从队列中取 limit 个事件
     *
     * @param limit 每次取出事件数量
     * @return 事件队列
     */
    public List<ReportBase> loadEvents(int limit) {
        // An empty list, not null, comes back when the database is closed or the query fails.
        List<ReportBase> events = new ArrayList<>();
        if (!isDbOpen()) {
            return events;
        }

        Cursor cursor = null;
        try {
            synchronized (this) {
                // skip events touched within the last 30 seconds
                long securityTimestamp = System.currentTimeMillis() - 30000L;
                // Example: at now = 100000 ms the cutoff is 70000, so a row stamped at 80000 is
                // skipped until now passes 110000. The result is ordered by priority, highest
                // first, then oldest id, and capped at limit rows.
                cursor = db.rawQuery("SELECT * FROM event_cache WHERE last_time < ?  ORDER BY priority DESC,id ASC LIMIT ? ", new String[]{Long.toString(securityTimestamp), String.valueOf(limit)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ReportBase event = readEvent(cursor);
                        if (event != null) {
                            events.add(event);
                        } else {
                            // 读不出的事件发不出去，不再留在队列里
                            removeEvent(cursor.getInt(cursor.getColumnIndex("id")));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            log.warnLog(t.getMessage());
        } finally {
            try {
                // Closing has its own try, so a failure here is only logged and the events
                // collected so far are still returned.
                cursor.close();
            } catch (Throwable t) {
                log.warnLog(t.getMessage());
            }
        }
        return events;
    }

    /**
     * A null event or a closed database makes this a no-op, and insert errors are logged rather
     * than thrown. Only type, timestamp, expire_time and payload are written, so priority and
     * last_time take the table's column defaults. Example: timestamp 1000 gives expire_time 1000 +
     * 604800000 = 604801000.
     */
    public void enqueue(ReportBase event) {
        log.debugLog("Enqueue: " + (event != null ? event.toJson() : null));

        // 添加到缓存队列
        if (event == null || !db.isOpen()) {
            return;
        }
        synchronized (this) {
            try {
                db.beginTransaction();
                db.execSQL("INSERT INTO event_cache (type, timestamp, expire_time, payload) VALUES (?, ?, ?, ?) ",
                        new Object[]{
                                event.getClass().getName(),
                                event.getTimestamp(),
                                event.getTimestamp() + 604800000L,
                                event.toJson().getBytes()
                        });
                // This runs only after the insert succeeded, so endTransaction in the finally
                // block commits then and rolls back otherwise.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                log.errorLog(e.getMessage());
            } finally {
                try {
                    db.endTransaction();
                } catch (Throwable t) {
                    log.errorLog(t.getMessage());
                }
            }
        }
    }

    public int removeEvent(int id) {
        if (!isDbOpen()) {
            return 0;
        }
        int rows = 0;
        try {
            // Returns 1 when the row existed, and 0 when it was absent, the database was closed or
            // the delete threw.
            rows = db.delete("event_cache", " id IN (" + id + ")", new String[]{});
        } catch (Throwable t) {
            log.printStackTrace(t);
        }
        return rows;
    }

    /**
     * Stamps the current time so loadEvents skips this row for the next 30 seconds. Unlike
     * removeEvent, an exception from update is not caught here and reaches the caller.
     */
    public int updateLastTime(int id) {
        if (!isDbOpen()) {
            return 0;
        }
        int rows = 0;
        ContentValues values = new ContentValues();
        values.put("last_time", System.currentTimeMillis());
        rows = db.update("event_cache", values, "id = ?", new String[]{String.valueOf(id)});
        return rows;
    }
}
