package com.sec.android.app.dialertab.dialer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

public class ContactsUtils {

    /**
     * Returns the photo of the contacts Data row photoId (a contact's PHOTO_ID), or null when
     * there is no such row or it holds no image.
     */
    public static Bitmap loadContactPhoto(Context context, long photoId, BitmapFactory.Options options) {
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            byte[] data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
            return (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } finally {
            cursor.close();
        }
    }
}
