/*
 * Stands in for the device's media provider in Robolectric tests. Tests call put to install tables
 * keyed by an exact Uri, and query answers with a MatrixCursor built from the matching table. The
 * map is static and shared across tests, so each setUp calls clear. Writes are ignored: insert and
 * getType return null, and delete and update report 0 rows.
 */
package com.fenrevel.joinvideos;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Answers MediaStore queries with the rows a test puts in, as the device's media provider would. */
public class FakeMediaStore extends ContentProvider {

    /**
     * Keyed by the full Uri, so a base content Uri and one with an id appended are separate
     * tables.
     */
    private static final Map<Uri, Object[][]> TABLES = new HashMap<Uri, Object[][]>();

    /** The first row holds the column names. */
    public static void put(Uri uri, Object[]... table) {
        // Registers this provider for MediaStore.AUTHORITY on every put, so queries in a test only
        // reach it once that test has called put.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        TABLES.put(uri, table);
    }

    public static void clear() {
        TABLES.clear();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object[][] table = TABLES.get(uri);
        // An unknown Uri gives a null cursor, not an empty one.
        if (table == null) {
            return null;
        }
        // Row 0 must hold String column names, or the cast fails; a table with only that row gives
        // an empty cursor.
        String[] columns = new String[table[0].length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = (String) table[0][i];
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        // Data rows start at index 1 and must match the header row in length.
        for (int i = 1; i < table.length; i++) {
            cursor.addRow(table[i]);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
