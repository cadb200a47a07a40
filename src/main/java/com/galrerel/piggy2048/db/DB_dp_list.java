/*
 * Keeps a local SQLite list of AppInfo records, each with base, nm, store and dp_pn text, in its
 * own database file. A caller builds it with a Context, calls openDB to get a writable connection
 * held in mDB_Writer, then uses insertData, getData, isExistRows or deleteAll, and ends with
 * closeDB. Every read and write goes through mDB_Writer; if openDB was not called or failed, that
 * field stays null and the methods return null, false or an empty list instead of touching the
 * database. The nested helper creates the table on first open and rebuilds it when the version
 * rises.
 */
package com.galrerel.piggy2048.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrerel.piggy2048.bean.AppInfo;
import com.galrerel.piggy2048.common.LogUtils;

import java.util.ArrayList;

/**
 * The type Db dp list.
 */
public class DB_dp_list
{
    /**
     * Log tag for instance methods; the helper logs under its own class name instead.
     */
    private final String        TAG = DB_dp_list.class.getSimpleName();
    private static final String DATABASE_NAME = "DB_dp_list";                                         //DB이름
    /**
     * Raising this makes the helper's onUpgrade drop and recreate the table on the next open, so
     * every stored row is lost.
     */
    private static final int    DATABASE_VERSION = 1;

    private static final String TABLE_dp_list = "table_DB_dp_list";
    private Context             mContext = null;
    private DatabaseHelper      mDBHelper = null;
    /**
     * Null until openDB succeeds; each public method checks it before using the database.
     */
    private SQLiteDatabase      mDB_Writer = null;

    /**
     * Instantiates a new Db dp list.
     *
     * @param ctx the ctx
     */
    public DB_dp_list(Context ctx)
    {
        LogUtils.d("pos",TAG, TAG);
        mContext = ctx;
    }

    /**
     * Open db db dp list.
     *
     * @return the db dp list
     * @throws SQLException the sql exception
     */
    public DB_dp_list openDB() throws SQLException
    {
        LogUtils.v("pos",TAG, "openDB");
        // Each call builds a new helper for the same database file.
        mDBHelper = new DatabaseHelper(mContext);
        try
        {
            // The first open creates the file and table through the helper's onCreate; an
            // exception here is logged and not rethrown, so on a first call mDB_Writer stays null
            // and the returned object answers with null, false or empty results.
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
        // The connection is closed before the helper; releaseMemory then asks SQLite to free what
        // memory it can.
        if (mDB_Writer != null)
        {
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
            // Null arguments select every column and every row, unordered; the caller owns the
            // returned cursor and must close it.
            return mDB_Writer.query(TABLE_dp_list, null, null, null, null, null, null);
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
        // getCount runs the whole query to count rows; a null cursor, meaning the database is not
        // open, counts as no rows.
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
        // A null where clause deletes every row and returns how many went; an already empty table
        // gives 0, so the method returns false even though nothing failed.
        int result = mDB_Writer != null ? mDB_Writer.delete(TABLE_dp_list, null, null) : -1;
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

    /**
     * Always inserts a new row under the given table; the log text is only written to the log.
     */
    private boolean update(String log, String table, ContentValues values)
    {
        LogUtils.v("pos",TAG, log);
        // Inserts one row; the result is the new row id, or -1 when the database is not open.
        long result = mDB_Writer != null  ? mDB_Writer.insert(table, null, values) : -1;
        // Treats both -1 from a failed insert and -1 for a closed database as failure;
        // AUTOINCREMENT row ids start at 1, so a stored row gives at least 1.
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
     * @param info the AppInfo
     * @return the boolean
     */
    public boolean insertData(AppInfo info)
    {
        // Nothing is checked for duplicates: each call adds a row, since only id carries a key.
        ContentValues values = new ContentValues();
        values.put(Column_dplist.BASE, info.base);
        values.put(Column_dplist.NM, info.nm);
        values.put(Column_dplist.STORE, info.store);
        values.put(Column_dplist.DP_PN, info.dp_pn);
        return update("update", TABLE_dp_list, values);
    }

    /**
     * Gets data.
     *
     * @return the data
     */
    public ArrayList<AppInfo> getData()
    {
        Cursor cursor = fetchAllValues();
        ArrayList<AppInfo> new_list = new ArrayList<>();
        if (null != cursor)
        {
            // The cursor starts before the first row, so moveToNext visits each row once; an empty
            // table yields an empty list, and columns are read by name, so their order in the
            // schema does not matter.
            while (cursor.moveToNext())
            {
                AppInfo newData = new AppInfo();
                newData.base = cursor.getString(cursor.getColumnIndex(Column_dplist.BASE));
                newData.nm = cursor.getString(cursor.getColumnIndex(Column_dplist.NM));
                newData.store = cursor.getString(cursor.getColumnIndex(Column_dplist.STORE));
                newData.dp_pn = cursor.getString(cursor.getColumnIndex(Column_dplist.DP_PN));
                new_list.add(newData);
            }
            cursor.close();
        }
        return new_list;
    }

    /**
     * The type Columns.
     */
//Column
    private static class Column_dplist
    {
        /**
         * SQLite fills id itself; no method here writes or reads it.
         */
        private static final String ID = "id";
        private static final String BASE = "base";
        private static final String NM = "nm";
        private static final String STORE = "store";
        private static final String DP_PN = "dp_pn";

        private static String column_create()
        {
            // Produces the text after "CREATE TABLE IF NOT EXISTS ", for example
            // "table_DB_dp_list(id INTEGER PRIMARY KEY AUTOINCREMENT,dp_pn TEXT,nm TEXT,store
            // TEXT,base TEXT);".
            return TABLE_dp_list + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DP_PN + " TEXT," +
                    NM + " TEXT," +
                    STORE + " TEXT," +
                    BASE +" TEXT);";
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
            // IF NOT EXISTS keeps this from failing when the table is already there, so onUpgrade
            // can call it after its drop.
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + Column_dplist.column_create());
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVer, int _newVer)
        {
            // Proceeds only when the stored version is below the new one; dropping the table
            // before recreating it discards all existing rows.
            if(_oldVer >= _newVer)return;
            LogUtils.d("pos", this.getClass().getSimpleName(), "onUpgrade");
            _db.execSQL("DROP TABLE IF EXISTS " + TABLE_dp_list);
            onCreate(_db);
        }
    }

}
