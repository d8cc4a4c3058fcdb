/*
 * Serves in-memory rows as a content provider: insert stores a copy at the front of the list,
 * notifies observers and returns the uri with the new row count appended as id. query returns
 * every row in that newest-first order with the requested columns, while delete and update change
 * nothing and answer 0.
 */
package com.melvirex.pht.example;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store (Robolectric has none): keeps the rows inserted under
 * content://media, answers queries newest first and tells observers of each insert.
 */
public class DeviceMediaStore extends ContentProvider {
    /**
     * Newest first, as insert adds at index 0.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores a copy so later changes to the caller's values do not reach the row.
        rows.add(0, new ContentValues(values));
        // Ids count inserts: the first gets 1, the second 2.
        Uri item = ContentUris.withAppendedId(uri, rows.size());
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, its arguments and sort order are ignored; a column a row lacks comes back
        // null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
