/*
 * Stand-in, not the real thing: the companion wallet app's content provider, which the game reads through
 * content://com.galrerel.donpush.one.info/donpush_db or content://com.galrerel.donpush.info/donpush_db
 * (Piggy_manager.getPiggy_info). Its donpush_db rows are held in memory: a run sets ROWS or insert()s
 * them, and registers this provider under one of the authorities itself (with Robolectric); marking the
 * wallet's package installed is left to the run as well.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WalletProviderStandIn extends ContentProvider {

    public static final String AUTHORITY_ONE = "com.galrerel.donpush.one.info";
    /** The wallet app's packages, as Piggy_manager looks for them. */
    public static final String PACKAGE_G = "com.galrerel.donpushg";

    /** Columns in the order the game reads them by position. */
    public static final String[] COLUMNS = {"email_ses", "session", "email"};

    /** The donpush_db rows, each {email session, session, email}. */
    public static final List<String[]> ROWS = Collections.synchronizedList(new ArrayList<>());
    /** How many times the provider was queried. */
    public static volatile int queries;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        queries++;
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        synchronized (ROWS) {
            for (String[] row : ROWS) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ROWS.add(new String[]{values.getAsString(COLUMNS[0]), values.getAsString(COLUMNS[1]), values.getAsString(COLUMNS[2])});
        return Uri.withAppendedPath(uri, String.valueOf(ROWS.size()));
    }

    /** Removes all rows, as a log-out in the wallet would. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = ROWS.size();
        ROWS.clear();
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/donpush_db";
    }
}
