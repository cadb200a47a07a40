/*
 * Keeps one row per site URL in a SQLite table, with the site's name and the time it was recorded.
 * insertInstallIcon marks a site and isInstalled asks about one. Each method opens the database
 * and closes the helper before it returns, so no connection stays open between calls.
 */
package com.fennera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The bacon sites whose shortcut was installed (or whose ad could not be shown). */
public class BaconDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "fennera_bacon.db";
    private static final String TABLE = "install_icon";

    public BaconDB(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // site_url is the primary key, so each site has at most one row.
        db.execSQL("CREATE TABLE " + TABLE + " (site_url TEXT PRIMARY KEY, site_name TEXT, install_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertInstallIcon(String siteName, String siteUrl) {
        ContentValues values = new ContentValues();
        values.put("site_url", siteUrl);
        values.put("site_name", siteName);
        values.put("install_time", System.currentTimeMillis());
        try {
            // CONFLICT_REPLACE swaps an existing row for the same URL instead of failing, which
            // refreshes its name and install_time; the result is the row id, or -1 on error.
            return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            close();
        }
    }

    public boolean isInstalled(String siteUrl) {
        // A null selection argument cannot be bound, so a null URL is searched as "" instead.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"site_url"}, "site_url = ?",
                new String[]{siteUrl == null ? "" : siteUrl}, null, null, null)) {
            return cursor.moveToFirst();
        } finally {
            close();
        }
    }
}
