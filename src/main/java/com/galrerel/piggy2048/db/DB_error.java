/*
 * Records free-text strings one per row in a single-column SQLite table and returns them all
 * joined into one string. A caller builds it with a Context, calls openDB to hold a writable
 * connection in mDB_Writer, then calls insertData, getData, isExistRows or deleteAll, and finishes
 * with closeDB. Each method checks mDB_Writer first; when openDB was skipped or failed it stays
 * null and the methods return null, false or an empty string. The nested helper creates the table
 * on first open and drops and recreates it when the version rises.
 */
package com.galrerel.piggy2048.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrerel.piggy2048.common.LogUtils;

/**
 * The type Db error.
 */
public class DB_error
{
    private final String        TAG = DB_error.class.getSimpleName();
    private static final String DATABASE_NAME = "DB_dp_error";                                         //DB이름
    /**
     * Raising this makes onUpgrade drop the table on the next open, discarding all recorded
     * strings.
     */
    private static final int    DATABASE_VERSION = 1;

    private static final String TABLE_dp_error = "table_DB_error";
    private Context             mContext = null;
    private DatabaseHelper      mDBHelper = null;
    private SQLiteDatabase      mDB_Writer = null;

    /**
     * Instantiates a new Db error.
     *
     * @param ctx the ctx
     */
    public DB_error(Context ctx)
    {
        LogUtils.d("pos",TAG, TAG);
        mContext = ctx;
    }

    /**
     * Open db db error.
     *
     * @return the db error
     * @throws SQLException the sql exception
     */
    public DB_error openDB() throws SQLException
    {
        LogUtils.v("pos",TAG, "openDB");
        mDBHelper = new DatabaseHelper(mContext);
        try
        {
            // The first open creates the file and table through onCreate; an exception is logged
            // and swallowed, so the caller still gets this object but with mDB_Writer possibly
            // null.
            mDB_Writer = mDBHelper.getWritableDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtils.e("db",TAG, e.getMessage());
            LogUtils.e("db",TAG, "openDB");
        }
        return this;
    }


    /**
     * Close db.
     */
    public void closeDB()
    {
        LogUtils.v("pos",TAG, "closeDB");
        if (mDB_Writer != null)
        {
            // Closes the connection before the helper; releaseMemory asks SQLite to free cached
            // memory.
            mDB_Writer.close();
            SQLiteDatabase.releaseMemory();
        }
        if (mDBHelper != null)
        {
            mDBHelper.close();
        }
    }

    /**
     * Fetch all values cursor.
     *
     * @return the cursor
     */
    public Cursor fetchAllValues()
    {
        LogUtils.v("pos",TAG, "fetchAllValues");
        if (mDB_Writer != null)
        {
            // Selects every column and row with no ordering; the caller must close the returned
            // cursor.
            return mDB_Writer.query(TABLE_dp_error, null, null, null, null, null, null);
        }
        else return null;
    }


    /**
     * Is exist rows boolean.
     *
     * @return the boolean
     */
    public boolean isExistRows()
    {
        Cursor cursor = fetchAllValues();
        // A null cursor, from a database that is not open, counts as having no rows.
        boolean exist = cursor != null ? (cursor.getCount() > 0 ? true : false) : false;
        if (cursor != null) cursor.close();
        return exist;
    }


    /**
     * Delete all boolean.
     *
     * @return the boolean
     */
    public boolean deleteAll()
    {
        // Deletes every row; an empty table returns 0, which makes this method return false
        // without any error.
        int result = mDB_Writer != null ? mDB_Writer.delete(TABLE_dp_error, null, null) : -1;
        if(result > 0)
        {
            LogUtils.v("db",TAG, "deleteAll");
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean update(String log, String table, ContentValues values)
    {
        LogUtils.v("pos",TAG, log);
        // Always an insert, never an update; the log text is only logged.
        long result = mDB_Writer != null  ? mDB_Writer.insert(table, null, values) : -1;
        // Both a failed insert and a closed database give -1, so below 1 means failure;
        // AUTOINCREMENT ids start at 1.
        if (result < 1)
        {
            LogUtils.e("db",TAG, log);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Insert data boolean.
     *
     * @param error the error
     * @return the boolean
     */
    public boolean insertData(String error)
    {
        ContentValues values = new ContentValues();
        // Each call adds a new row, so the same string can be stored many times.
        values.put(Column_error.ERROR, error);
        return update("update", TABLE_dp_error, values);
    }

    /**
     * Gets data.
     *
     * @return the data
     */
    public String getData()
    {
        Cursor cursor = fetchAllValues();
        // Stays empty when the database is not open or the table has no rows.
        String errors = "";
        if (null != cursor)
        {
            while (cursor.moveToNext())
            {
                // Each entry is followed by five newlines, so rows "a" and "b" give
                // "a\n\n\n\n\nb\n\n\n\n\n"; a NULL value appends the text "null".
                errors += cursor.getString(cursor.getColumnIndex(Column_error.ERROR)) + "\n\n\n\n\n";
            }
            cursor.close();
        }
        return errors;
    }

    /**
     * The type Columns.
     */
//Column
    private static class Column_error
    {
        private static final String ID = "id";
        private static final String ERROR = "err";

        private static String column_create()
        {
            // Yields, for example, "table_DB_error(id INTEGER PRIMARY KEY AUTOINCREMENT,err
            // TEXT);" after the CREATE prefix.
            return TABLE_dp_error + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ERROR +" TEXT);";
        }
    }

    //테이블 만들기 및 업그레이드
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Instantiates a new Database helper.
         *
         * @param ctx the ctx
         */
        public DatabaseHelper(Context ctx)
        {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db)
        {
            LogUtils.d("pos",this.getClass().getSimpleName(), "onCreate");
            // IF NOT EXISTS lets onUpgrade reuse this right after its drop without error.
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + Column_error.column_create());
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVer, int _newVer)
        {
            // Proceeds only when the stored version is lower; the drop then loses every stored row
            // before the table is recreated.
            if(_oldVer >= _newVer)return;
            LogUtils.d("pos", this.getClass().getSimpleName(), "onUpgrade");
            _db.execSQL("DROP TABLE IF EXISTS " + TABLE_dp_error);
            onCreate(_db);
        }
    }

}
