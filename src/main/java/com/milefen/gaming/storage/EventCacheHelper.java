/*
 * Opens an SQLite database whose first creation builds one event_cache table of typed,
 * prioritised, timestamped rows with an optional expiry and a binary payload; version upgrades
 * change nothing.
 */
package com.milefen.gaming.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventCacheHelper extends SQLiteOpenHelper {

    public EventCacheHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes the statement harmless to rerun; inserts that omit them get priority
        // 5 and last_time 0.
        final String ddl = "CREATE TABLE IF NOT EXISTS event_cache (id INTEGER PRIMARY KEY AUTOINCREMENT, type VARCHAR(64) NOT NULL, priority SMALLINT NOT NULL DEFAULT 5, timestamp LONG NOT NULL, last_time LONG NOT NULL DEFAULT 0, expire_time LONG, payload BLOB)";
        db.execSQL(ddl);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
