/*
 * Stand-in for the phone's log database (authority "logs"), which this app reads and writes but
 * does not hold. One SQLite table of calls and messages, the frequent numbers grouped from it,
 * and the call duration totals kept as calls are inserted. Every change notifies
 * content://logs/allcalls, the uri the app's lists observe.
 */
package com.android.providers.logs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LogsProvider extends ContentProvider {

    public static final String AUTHORITY = "logs";
    private static final Uri ALL_CALLS = Uri.parse("content://logs/allcalls");

    private static final int CALL = 1;
    private static final int CALL_DEL = 2;
    private static final int ALL_CALL_DEL = 3;
    private static final int FREQUENT = 4;
    private static final int DURATION = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "call", CALL);
        MATCHER.addURI(AUTHORITY, "call/del", CALL_DEL);
        MATCHER.addURI(AUTHORITY, "allcalls", ALL_CALL_DEL);
        MATCHER.addURI(AUTHORITY, "call/frequent", FREQUENT);
        MATCHER.addURI(AUTHORITY, "duration", DURATION);
    }

    private static final String FREQUENT_QUERY = "SELECT MAX(_id) AS _id, name, number, COUNT(*) AS count,"
            + " contactid, name_reversed FROM logs WHERE frequent != 0 GROUP BY number"
            + " ORDER BY count DESC, MAX(date) DESC";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // The database is in memory, so calls, messages and duration totals last only as long as
        // this provider object, whereas the phone's own log keeps them across restarts.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " number TEXT NOT NULL DEFAULT '', name TEXT, name_reversed TEXT,"
                + " date INTEGER NOT NULL DEFAULT 0, duration INTEGER NOT NULL DEFAULT 0,"
                + " type INTEGER, logtype INTEGER NOT NULL DEFAULT 100,"
                + " contactid INTEGER NOT NULL DEFAULT 0, new INTEGER NOT NULL DEFAULT 1,"
                + " numbertype INTEGER, numberlabel TEXT, raw_contact_id INTEGER,"
                + " frequent INTEGER NOT NULL DEFAULT 1)");
        mDb.execSQL("CREATE TABLE duration (_id INTEGER PRIMARY KEY,"
                + " last_voice INTEGER DEFAULT 0, last_video INTEGER DEFAULT 0,"
                + " dial_voice INTEGER DEFAULT 0, dial_video INTEGER DEFAULT 0,"
                + " rece_voice INTEGER DEFAULT 0, rece_video INTEGER DEFAULT 0,"
                + " all_voice INTEGER DEFAULT 0, all_video INTEGER DEFAULT 0)");
        mDb.execSQL("INSERT INTO duration (_id) VALUES (1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c;
        switch (MATCHER.match(uri)) {
            case CALL:
                // The sort order goes to SQLite as given (one caller adds a LIMIT to it); with
                // none, the newest rows come first.
                c = mDb.query("logs", projection, selection, selectionArgs, null, null,
                        sortOrder != null ? sortOrder : "date DESC");
                break;
            case FREQUENT:
                c = mDb.rawQuery(FREQUENT_QUERY, null);
                break;
            case DURATION:
                return mDb.query("duration", projection, null, null, null, null, null);
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        c.setNotificationUri(getContext().getContentResolver(), ALL_CALLS);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALL) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        long id = mDb.insert("logs", null, values);
        Integer logtype = values.getAsInteger("logtype");
        Integer type = values.getAsInteger("type");
        Long duration = values.getAsLong("duration");
        if (duration != null && logtype != null && (logtype == 100 || logtype == 500)) {
            addDuration(logtype == 100 ? "voice" : "video", type, duration, id);
        }
        notifyChange();
        return Uri.withAppendedPath(uri, Long.toString(id));
    }

    /** Keeps the totals of the duration row: the newest call, outgoing, incoming and all calls. */
    private void addDuration(String kind, Integer type, long duration, long id) {
        String d = Long.toString(duration);
        mDb.execSQL("UPDATE duration SET all_" + kind + " = all_" + kind + " + ?", new String[] {d});
        if (type != null && (type == 1 || type == 2)) {
            String column = (type == 2 ? "dial_" : "rece_") + kind;
            mDb.execSQL("UPDATE duration SET " + column + " = " + column + " + ?", new String[] {d});
        }
        mDb.execSQL("UPDATE duration SET last_" + kind + " = ? WHERE NOT EXISTS (SELECT 1 FROM logs"
                + " WHERE logtype = (SELECT logtype FROM logs WHERE _id = ?)"
                + " AND date > (SELECT date FROM logs WHERE _id = ?))",
                new String[] {d, Long.toString(id), Long.toString(id)});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case CALL:
                int count = mDb.update("logs", values, selection, selectionArgs);
                notifyChange();
                return count;
            case DURATION:
                return mDb.update("duration", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case CALL:
            case CALL_DEL:
            case ALL_CALL_DEL:
                // No selection on allcalls deletes every row.
                int count = mDb.delete("logs", selection, selectionArgs);
                notifyChange();
                return count;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ALL_CALLS, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
