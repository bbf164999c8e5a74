/*
 * Stand-in for the call settings' reject list (authority com.sec.android.app.callsetting.allcalls),
 * which this app reads and writes but does not hold: one SQLite table reject_num.
 */
package com.android.providers.callsettings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class RejectListProvider extends ContentProvider {

    public static final String AUTHORITY = "com.sec.android.app.callsetting.allcalls";
    private static final int REJECT_NUM = 1;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "reject_num", REJECT_NUM);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // The database is in memory, so its rows last only as long as this provider object,
        // whereas the phone's own reject list keeps its rows across restarts.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE reject_num (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " reject_number TEXT, reject_checked INTEGER NOT NULL DEFAULT 1)");
        return true;
    }

    private static void check(Uri uri) {
        if (MATCHER.match(uri) != REJECT_NUM) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        check(uri);
        return mDb.query("reject_num", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        return Uri.withAppendedPath(uri, Long.toString(mDb.insert("reject_num", null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        return mDb.delete("reject_num", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
