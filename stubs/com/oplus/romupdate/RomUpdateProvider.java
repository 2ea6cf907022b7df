// Stand-in for the ROM update app's provider (authority com.oplus.romupdate.provider.db), another
// app that delivers configuration files. Its table update_list has the columns filtername, version
// and xml; this stand-in serves the rows given to put(). Tests and the start register it with
// Robolectric.setupContentProvider(RomUpdateProvider.class, AUTHORITY).
package com.oplus.romupdate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class RomUpdateProvider extends ContentProvider {
    public static final String AUTHORITY = "com.oplus.romupdate.provider.db";

    private static final Map<String, Object[]> ROWS = new LinkedHashMap<>();

    /** Serves [xml] with [version] for [filtername]; a null xml removes the row. */
    public static synchronized void put(String filtername, long version, String xml) {
        if (xml == null) {
            ROWS.remove(filtername);
        } else {
            ROWS.put(filtername, new Object[]{filtername, version, xml});
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{"filtername", "version", "xml"};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!"update_list".equals(uri.getLastPathSegment())) {
            return cursor;
        }
        synchronized (RomUpdateProvider.class) {
            for (Object[] row : ROWS.values()) {
                if ("filtername=?".equals(selection) && selectionArgs != null && selectionArgs.length > 0
                        && !selectionArgs[0].equals(row[0])) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = "filtername".equals(columns[i]) ? row[0]
                            : "version".equals(columns[i]) ? row[1]
                            : "xml".equals(columns[i]) ? row[2] : null;
                }
                cursor.addRow(values);
            }
        }
        return cursor;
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
