/*
 * Keeps pending events in one SQLite table and moves each row through a cycle: insert adds it as
 * pending, readPendingData returns the oldest pending rows, markAsUploading hides them from later
 * reads, and after the round deleteUploadedData removes them or markAsPending puts them back for
 * another try. Every method that touches the database locks on the instance, so calls from several
 * threads run one at a time. The instance is one per application; getInstance builds a new one
 * when a different application context arrives.
 */
package com.oplus.drs.rom.sdk.comm.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oplus.drs.rom.sdk.comm.db.ClientDataEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The local cache of recorded events (SQLite), waiting for their upload. */
public final class ClientDataCacheManager {

    private static final String DB_NAME = "drs_client_data.db";
    private static final String TABLE = "client_data";
    private static volatile ClientDataCacheManager sInstance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    private ClientDataCacheManager(Context context) {
        this.context = context;
        // Schema version 1; onCreate runs only when the database file is first created.
        this.helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // state defaults to 0 (pending), and create_time holds the insert time in
                // milliseconds.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "app_id TEXT, data TEXT NOT NULL, state INTEGER NOT NULL DEFAULT 0, "
                        + "create_time INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The cache of the application (a new one when the application changes). */
    public static synchronized ClientDataCacheManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The test is by identity against the application context, taken first, so passing an
        // activity of the same app still reuses the instance.
        if (sInstance == null || sInstance.context != app) {
            sInstance = new ClientDataCacheManager(app);
        }
        return sInstance;
    }

    /** Adds one pending event; returns its row id (-1 on failure). */
    public synchronized long insert(String appId, String data) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("data", data);
        values.put("state", ClientDataEntity.STATE_PENDING);
        values.put("create_time", System.currentTimeMillis());
        // SQLiteDatabase.insert answers -1 on an error instead of throwing.
        return helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized int getPendingCount() {
        // Only state 0 rows count, so rows marked uploading drop out of the count while a round
        // runs.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE,
                "state = ?", new String[]{String.valueOf(ClientDataEntity.STATE_PENDING)});
    }

    /** The oldest pending events, at most limit of them. */
    public synchronized List<ClientDataEntity> readPendingData(int limit) {
        List<ClientDataEntity> list = new ArrayList<>();
        // Ordering by _id with the limit passed as text returns the oldest rows first; with 250
        // pending rows and limit 100, the first 100 inserted come back. The cursor closes when the
        // try block ends.
        try (Cursor c = helper.getReadableDatabase().query(TABLE,
                new String[]{"_id", "app_id", "data", "state", "create_time"}, "state = ?",
                new String[]{String.valueOf(ClientDataEntity.STATE_PENDING)}, null, null, "_id",
                String.valueOf(limit))) {
            while (c.moveToNext()) {
                // The column indexes follow the order of the projection above.
                list.add(new ClientDataEntity(c.getLong(0), c.getString(1), c.getString(2),
                        c.getInt(3), c.getLong(4)));
            }
        }
        return list;
    }

    public void markAsUploading(List<Long> ids) {
        setState(ids, ClientDataEntity.STATE_UPLOADING);
    }

    public void markAsPending(List<Long> ids) {
        setState(ids, ClientDataEntity.STATE_PENDING);
    }

    /** Deletes the uploaded rows; returns how many were deleted. */
    public synchronized int deleteUploadedData(List<Long> ids) {
        // An empty or null list returns 0 without building a query.
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        // One placeholder per id: ids [4, 7] give "_id IN (?,?)" with args {"4", "7"}.
        return helper.getWritableDatabase().delete(TABLE, "_id IN (" + placeholders(ids.size()) + ")",
                toArgs(ids));
    }

    /**
     * The lock here also covers markAsUploading and markAsPending, which are not synchronized
     * themselves.
     */
    private synchronized void setState(List<Long> ids, int state) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("state", state);
        helper.getWritableDatabase().update(TABLE, values, "_id IN (" + placeholders(ids.size()) + ")",
                toArgs(ids));
    }

    /**
     * For n = 3 this gives "?,?,?".
     */
    private static String placeholders(int n) {
        return String.join(",", Collections.nCopies(n, "?"));
    }

    private static String[] toArgs(List<Long> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }
}
