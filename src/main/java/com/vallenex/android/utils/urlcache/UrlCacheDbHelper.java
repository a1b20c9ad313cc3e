/*
 * Stores Binary entries in one SQLite table keyed by URL and reads them back. Reads and the plain
 * put and delete calls run on the caller's thread. The post variants wrap the same work in
 * Pipeline tasks, so those writes happen on the storage pipeline and return before they finish.
 * Insert and delete statements are compiled once on first use and then reused. Any schema version
 * change, and postClearCache, drop and recreate the table, so the cached data can be thrown away.
 */
package com.vallenex.android.utils.urlcache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;

import java.util.Locale;
import java.util.concurrent.Callable;

public class UrlCacheDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "CacheEntry.db";

    public static final int DATABASE_VERSION = 1;
    private static final String TAG = "UrlCacheDbHelper";
    /**
     * The url column is the primary key, so each URL has at most one row and INSERT OR REPLACE
     * overwrites it. The gzipped column holds 0 or 1.
     */
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + UrlCacheReaderContract.CacheEntry.TABLE_NAME + " (" +
                UrlCacheReaderContract.CacheEntry.COLUMN_NAME_URL + " TEXT PRIMARY KEY NOT NULL," +
                UrlCacheReaderContract.CacheEntry.COLUMN_NAME_MIME_TYPE + " TEXT," +
                UrlCacheReaderContract.CacheEntry.COLUMN_NAME_PAYLOAD + " BLOB," +
                UrlCacheReaderContract.CacheEntry.COLUMN_NAME_GZIPPED + " INTEGER DEFAULT 0, " +
                UrlCacheReaderContract.CacheEntry.COLUMN_NAME_TIMESTAMP + " INTEGER );";

    /**
     * IF EXISTS lets recreation work even when the table is missing.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + UrlCacheReaderContract.CacheEntry.TABLE_NAME;

    private final Context mContext;
    /**
     * The pipeline that runs the post* tasks.
     */
    private final Pipeline storage;

    /**
     * The statements are compiled lazily against the writable database and kept for the life of
     * the helper.
     */
    private SQLiteStatement hasURLStmt;
    private SQLiteStatement putStmt;
    private SQLiteStatement deleteURLStmt;


    public UrlCacheDbHelper(final Context context, final Pipeline storage) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        this.storage = storage;
        // WAL mode lets reads through getReadableDatabase run while the pipeline writes.
        setWriteAheadLoggingEnabled(true);
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }
    /**
     * Version changes in either direction discard all cached rows instead of migrating them.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateDB(db);
    }
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateDB(db);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.enableWriteAheadLogging();
    }

    /**
     * Returns null when no row matches. The loop keeps the last row, but the primary key allows at
     * most one. A stored gzipped value of 1 becomes true; 0 becomes false.
     */
    public Binary getCachedEntry(final String url) {
        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                UrlCacheReaderContract.CacheEntry.COLUMN_NAME_MIME_TYPE,
                UrlCacheReaderContract.CacheEntry.COLUMN_NAME_PAYLOAD,
                UrlCacheReaderContract.CacheEntry.COLUMN_NAME_GZIPPED,
                UrlCacheReaderContract.CacheEntry.COLUMN_NAME_TIMESTAMP,
        };

        String selection = UrlCacheReaderContract.CacheEntry.COLUMN_NAME_URL + " = ?";
        String[] selectionArgs = { url };

        Cursor cursor = db.query(
                UrlCacheReaderContract.CacheEntry.TABLE_NAME,  // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        // Stays null when the cursor is empty.
        Binary result = null;
        while(cursor.moveToNext()) {
            String mimeType = cursor.getString(
                    cursor.getColumnIndexOrThrow(UrlCacheReaderContract.CacheEntry.COLUMN_NAME_MIME_TYPE));
            byte[] payload = cursor.getBlob(
                    cursor.getColumnIndexOrThrow(UrlCacheReaderContract.CacheEntry.COLUMN_NAME_PAYLOAD));
            int gzipped = cursor.getInt(
                    cursor.getColumnIndexOrThrow(UrlCacheReaderContract.CacheEntry.COLUMN_NAME_GZIPPED));
            long timestamp = cursor.getLong(
                    cursor.getColumnIndexOrThrow(UrlCacheReaderContract.CacheEntry.COLUMN_NAME_TIMESTAMP));

            result = new Binary(mimeType, payload, (gzipped != 0), timestamp);
        }
        // The cursor is closed only after the loop, so an exception inside the loop leaves it
        // open.
        cursor.close();

        return result;
    }

    /**
     * Runs synchronously on the caller's thread; an existing row for the same URL is replaced.
     */
    public void put(final String url, final Binary b) {
        SQLiteStatement putStmt = getPutStmt();

        // Bindings are cleared first so values from an earlier call on the shared statement can't
        // carry over.
        putStmt.clearBindings();
        // Indices 1 to 5 follow the column order in getPutStmt. On Android, bindString throws on
        // null, so a null URL or MIME type fails here.
        putStmt.bindString(1, url);
        putStmt.bindString(2, b.getMimeType());
        putStmt.bindBlob(3, b.getPayload());
        // The boolean is stored as 1 or 0, matching the gzipped != 0 check in getCachedEntry.
        putStmt.bindLong(4, (b.isGzipped() ? 1 : 0));
        putStmt.bindLong(5, b.getTimestamp());
        putStmt.execute();
        putStmt.clearBindings();
    }

    public void delete(final String url) {
        SQLiteStatement stmt = getDeleteURLStmt();
        stmt.clearBindings();
        stmt.bindString(1, url);
        stmt.execute();
        stmt.clearBindings();
    }

    /**
     * Captures url and item and returns at once; the row is written when the storage pipeline runs
     * the task at the given priority.
     */
    public void postPut(final String url, final Binary item, final Pipeline.Priority priority) {
        storage.submit(new Pipeline.Task(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                put(url, item);
                return null;
            }
        }, priority));
    }

    /**
     * Deletion runs at CRITICAL priority, unlike postPut, which takes the caller's priority.
     */
    public void postDelete(final String url) {
        storage.submit(new Pipeline.Task(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                delete(url);
                return null;
            }
        }, Pipeline.Priority.CRITICAL));
    }

    private SQLiteStatement getHasURLStmt() {
        if (hasURLStmt == null) {
            // ROOT keeps the formatted SQL independent of the device's default locale.
            Locale rt = Locale.ROOT;
            hasURLStmt = getWritableDatabase().compileStatement(
                    String.format(rt, "SELECT COUNT(%s) FROM %s WHERE %s = ?;",
                            UrlCacheReaderContract.CacheEntry.COLUMN_NAME_URL,
                            UrlCacheReaderContract.CacheEntry.TABLE_NAME,
                            UrlCacheReaderContract.CacheEntry.COLUMN_NAME_URL));
        }
        return hasURLStmt;
    }

    private SQLiteStatement getPutStmt() {
        if (putStmt == null) {
            Locale rt = Locale.ROOT;
            putStmt = getWritableDatabase().compileStatement(
                    String.format(rt, "INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?);",
                            UrlCacheReaderContract.CacheEntry.TABLE_NAME,
                            UrlCacheReaderContract.CacheEntry.COLUMN_NAME_URL,
                            UrlCacheReaderContract.CacheEntry.COLUMN_NAME_MIME_TYPE,
                            UrlCacheReaderContract.CacheEntry.COLUMN_NAME_PAYLOAD,
                            UrlCacheReaderContract.CacheEntry.COLUMN_NAME_GZIPPED,
                            UrlCacheReaderContract.CacheEntry.COLUMN_NAME_TIMESTAMP));
        }
        return putStmt;
    }

    private SQLiteStatement getDeleteURLStmt() {
        if (deleteURLStmt == null) {
            Locale rt = Locale.ROOT;
            deleteURLStmt = getWritableDatabase().compileStatement(
                    String.format(rt, "DELETE FROM %s WHERE %s = ?;",
                            UrlCacheReaderContract.CacheEntry.TABLE_NAME,
                            UrlCacheReaderContract.CacheEntry.COLUMN_NAME_URL));
        }
        return deleteURLStmt;
    }

    /**
     * Drops and recreates the table on the storage pipeline at CRITICAL priority; the call returns
     * before the table is cleared.
     */
    public void postClearCache() {
        storage.submit(new Pipeline.Task(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                recreateDB(UrlCacheDbHelper.this.getWritableDatabase());
                return null;
            }
        }, Pipeline.Priority.CRITICAL));
    }

    /**
     * The table is dropped first and then created through onCreate, so it ends up empty with the
     * current schema.
     */
    private void recreateDB(final SQLiteDatabase db) {
        ItvLog.d(TAG, "recreateDB()");
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
