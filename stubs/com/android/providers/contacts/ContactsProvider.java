/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), for the
 * ContactsContract calls this app makes: contacts (with the vendor's display_name_reverse),
 * phone lookup, and the data rows of phones, emails and photos. Contacts and data rows come in
 * through insert; a data row's contact is its raw_contact_id, one raw contact per contact.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {

    private static final String AUTHORITY = ContactsContract.AUTHORITY;
    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_LOOKUP_ID = 3;
    private static final int PHONE_LOOKUP = 4;
    private static final int DATA = 5;
    private static final int DATA_ID = 6;
    private static final int PHONES = 7;
    private static final int EMAILS = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " display_name TEXT, display_name_reverse TEXT,"
                + " starred INTEGER NOT NULL DEFAULT 0, lookup TEXT,"
                + " photo_id INTEGER NOT NULL DEFAULT 0, sort_key TEXT, sort_key_alt TEXT)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
                + " data2 INTEGER, data3 TEXT, data4 TEXT,"
                + " is_super_primary INTEGER NOT NULL DEFAULT 0, data15 BLOB)");
        mDb.execSQL("CREATE VIEW phones AS SELECT data.*, display_name, display_name_reverse"
                + " FROM data JOIN contacts ON contacts._id = contact_id"
                + " WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        mDb.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name,"
                + " data1 AS number, display_name_reverse, data2 AS type, data3 AS label,"
                + " data4 FROM phones");
        mDb.execSQL("CREATE VIEW emails AS SELECT * FROM data WHERE mimetype = '"
                + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table;
        int match = MATCHER.match(uri);
        switch (match) {
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACTS_ID:
            case DATA_ID:
                table = (match == CONTACTS_ID) ? "contacts" : "data";
                selection = DatabaseUtils.concatenateWhere("_id = ?", selection);
                selectionArgs = prepend(uri.getLastPathSegment(), selectionArgs);
                break;
            case PHONE_LOOKUP:
                table = "phone_lookup";
                // Only an exact match with the normalized number kept in data4 is found here. The
                // platform's phone lookup also matches a number written in another form, such as
                // with a country code.
                selection = DatabaseUtils.concatenateWhere("data4 = ?", selection);
                selectionArgs = prepend(
                        PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()), selectionArgs);
                break;
            case DATA:
                table = "data";
                break;
            case PHONES:
                table = "phones";
                break;
            case EMAILS:
                table = "emails";
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        return qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String[] prepend(String first, String[] args) {
        return (args == null) ? new String[] {first}
                : DatabaseUtils.appendSelectionArgs(new String[] {first}, args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                id = mDb.insert("contacts", null, values);
                mDb.execSQL("UPDATE contacts SET lookup = COALESCE(lookup, 'lookup' || _id),"
                        + " display_name_reverse = COALESCE(display_name_reverse, display_name),"
                        + " sort_key = COALESCE(sort_key, display_name),"
                        + " sort_key_alt = COALESCE(sort_key_alt, display_name_reverse, display_name)"
                        + " WHERE _id = ?", new Object[] {id});
                break;
            case DATA:
                values = new ContentValues(values);
                // In this stub a data row's contact id is simply its raw_contact_id. On the
                // platform the provider assigns the aggregate contact, whose id can differ from
                // the raw contact's.
                values.put("contact_id", values.getAsLong("raw_contact_id"));
                if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                    values.put("data4", PhoneNumberUtils.normalizeNumber(values.getAsString("data1")));
                }
                id = mDb.insert("data", null, values);
                if (Photo.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                    mDb.execSQL("UPDATE contacts SET photo_id = ? WHERE _id = ?",
                            new Object[] {id, values.getAsLong("contact_id")});
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                break;
            case CONTACTS_ID:
            case CONTACTS_LOOKUP_ID:
                selection = DatabaseUtils.concatenateWhere("_id = ?", selection);
                selectionArgs = prepend(uri.getLastPathSegment(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return mDb.update("contacts", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This stub throws for every uri. The platform's provider deletes contacts and data rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every uri. The platform returns the MIME types of contacts and
        // data uris.
        return null;
    }
}
