/*
 * Stores one saved game state in a local SQLite table whose columns, apart from id, are all TEXT.
 * A caller must call openDB before anything else and closeDB when done. While mDB_Writer is null,
 * reads give null or an empty SaveState and writes return false. insertData updates every row when
 * the table has any and inserts otherwise, so writes through this class keep at most one row.
 * getData reads back the first row of a full-table query.
 */
package com.galrerel.piggy2048.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrerel.piggy2048.api.abstra.SaveState;
import com.galrerel.piggy2048.common.LogUtils;

public class DB_score {

    private final String TAG = DB_score.class.getSimpleName();
    private Context mContext = null;

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DB_score_list";
    /**
     * Resolves to "table_DB_score_list", so the table is named after the database file.
     */
    private static final String TABLE_score_list = "table_" + DATABASE_NAME;

    private DatabaseHelper mDBHelper = null;
    /**
     * Stays null until getWritableDatabase succeeds in openDB; every query method checks it first
     * and falls back to a null, false or empty result.
     */
    private SQLiteDatabase mDB_Writer = null;

    private static class Column_scorelist {

        /** 아이디 */
        private static final String ID = "id";
        // 게임 상태
        private static final String GAMESTATE = "gamestate";
        // 되돌리기용 게임 상태
        private static final String LASTGAMESTATE = "lastgamestate";
        // 점수
        private static final String SCORE = "score";
        // 되돌리기 가능 여부
        private static final String CANUNDO = "canundo";
        // 개인 순위
        private static final String MYRANK = "myrank";
        // 최고 점수
        private static final String HIGHSCORE = "highscore";
        // 세계 기록
        private static final String WORLDBEST = "worldbest";
        // 라스트 스코어 Last Score
        private static final String LASTSCORE = "lastscore";

        /** 테이블 생성 구문 */
        private static String column_create() {
            // Produces only the table name and column list; onCreate prefixes "CREATE TABLE IF NOT
            // EXISTS ". Scores are stored as TEXT, so they come back as strings in SaveState.
            String s = TABLE_score_list + "(";
            s += ID + " INTEGER PRIMARY KEY AUTOINCREMENT,";
            s += SCORE + " TEXT,";
            s += HIGHSCORE + " TEXT,";
            s += LASTSCORE + " TEXT,";

            s += CANUNDO + " TEXT,";
            s += GAMESTATE + " TEXT,";
            s += LASTGAMESTATE + " TEXT,";
            s += MYRANK + " TEXT,";
            s += WORLDBEST + " TEXT";
            s += ");";

            return s;
        }
    }

    /** SQLite 데이터베이스를 관리하는 클래스 */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /** 생성자 */
        public DatabaseHelper(Context context) {
            // Passing null uses the default cursor factory; onUpgrade only runs once
            // DATABASE_VERSION is raised above the version already on disk.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        /** 테이블 최초 생성 함수 */
        @Override
        public void onCreate(SQLiteDatabase database) {
            LogUtils.d("pos", "DatabaseHelper", "onCreate");
            database.execSQL("CREATE TABLE IF NOT EXISTS " + Column_scorelist.column_create());
        }

        /** 테이블 업그레이드 함수 */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            if (oldVersion >= newVersion)
                return;
            LogUtils.d("pos", "DatabaseHelper", "onUpgrade");
            // Upgrading discards the saved state: the table is dropped and recreated empty, with
            // no data carried over.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_score_list);
            onCreate(database);
        }
    }

    /** 생성자 */
    public DB_score(Context context) {
        LogUtils.d("pos", TAG, TAG);
        mContext = context;
    }

    /**
     * 데이터베이스 사용 준비 함수 (쓰기 가능)
     */
    public DB_score openDB() throws SQLException {
        LogUtils.v("pos", TAG, "openDB");

        // A new helper is made on every call, so the helper and database from an earlier call are
        // only closed if closeDB ran in between.
        mDBHelper = new DatabaseHelper(mContext);
        try {
            // A failure is logged and swallowed. mDB_Writer then keeps its previous value, which
            // is null on a first call, and the method still returns this for chaining.
            mDB_Writer = mDBHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("db", TAG, e.getMessage());
            LogUtils.e("db", TAG, "openDB");
        }

        return this;
    }

    /**
     * 데이터베이스 테이블 사용 후 닫는 함수
     */
    public void closeDB() {
        LogUtils.v("pos", TAG, "closeDB");

        if (mDB_Writer != null) {
            mDB_Writer.close();
            // releaseMemory is a static call that frees memory SQLite holds for the whole process,
            // not only for this database.
            SQLiteDatabase.releaseMemory(); // DB 전체 메모리 해제
        }

        if (mDBHelper != null) {
            mDBHelper.close();
        }
    }

    /**
     * 데이터 셋 반환 함수 (읽기/쓰기 가능)
     */
    public Cursor fetchAllValues() {
        LogUtils.v("pos", TAG, "fetchAllValues");
        if (mDB_Writer != null) {
            // Returns all columns of all rows; the caller owns the cursor and must close it.
            return mDB_Writer.query(TABLE_score_list, null, null, null, null, null, null);
        } else {
            return null;
        }
    }

    /**
     * 리스트 테이블의 값 유무 체크
     */
    public boolean isExistRows() {
        Cursor c = fetchAllValues();
        // Also false when the database is not open, since fetchAllValues then gives null.
        boolean exist = (c != null && c.getCount() > 0);
        if (c != null)
            c.close();
        return exist;
    }

    /**
     * 점수 DB 빈값으로 초기화
     */
    public boolean deleteAll() {
        int ret = -1;
        if (mDB_Writer != null)
            ret = mDB_Writer.delete(TABLE_score_list, null, null);

        if (ret > 0) {
            LogUtils.v("db", TAG, "deleteAll");
            return true;
        } else
            return false;
    }

    /**
     * 데이터 입력 가능여부 상시 체크 후 데이터 입력 함수
     *
     * @param val 로그 태그
     * @return boolean 성공 여부
     */
    private boolean update(String val, String table, ContentValues cv) {
        // val is only a log tag, written at verbose level on entry and at error level on failure.
        LogUtils.v("pos", TAG, val);

        boolean result = false;
        long ret = -1;
        if (mDB_Writer != null) {
            // isExistRows runs and closes its own full query first; update with a null where
            // clause changes every row.
            if (isExistRows())
                ret = mDB_Writer.update(table, cv, null, null);
            else
                ret = mDB_Writer.insert(table, null, cv);
        }

        // update returns the number of rows changed and insert returns the new row id or -1. Any
        // value below 1 therefore counts as failure, and so does the case where the database is
        // not open.
        if (ret < 1) {
            LogUtils.e("db", TAG, val);
        } else
            result = true;

        return result;
    }

    /**
     * @param saveState state 중 저장할 것만 담고 있습니다.
     * @return 성공 여부만 반환 합니다.
     */
    public boolean insertData(SaveState saveState){
        ContentValues cv = new ContentValues();

        // All eight SaveState fields are written on every save, so a null field clears the stored
        // value.
        cv.put(Column_scorelist.CANUNDO, saveState.CANUNDO);
        cv.put(Column_scorelist.GAMESTATE, saveState.GAMESTATE);
        cv.put(Column_scorelist.HIGHSCORE, saveState.HIGHSCORE);
        cv.put(Column_scorelist.LASTGAMESTATE, saveState.LASTGAMESTATE);
        cv.put(Column_scorelist.LASTSCORE, saveState.LASTSCORE);
        cv.put(Column_scorelist.MYRANK, saveState.MYRANK);
        cv.put(Column_scorelist.SCORE, saveState.SCORE);
        cv.put(Column_scorelist.WORLDBEST, saveState.WORLDBEST);

        return update("update", TABLE_score_list, cv);
    }

    /**
     * Returns a new SaveState filled from the first row. When the table is empty or the database
     * is not open, the SaveState keeps its defaults; the method never returns null.
     */
    public SaveState getData() {
        Cursor c = fetchAllValues();
        SaveState saveState = new SaveState();
        if (c != null && c.moveToFirst()) {
            // Columns are looked up by name, so their order in column_create does not matter here.
            saveState.CANUNDO = c.getString(c.getColumnIndex(Column_scorelist.CANUNDO));
            saveState.GAMESTATE = c.getString(c.getColumnIndex(Column_scorelist.GAMESTATE));
            saveState.HIGHSCORE = c.getString(c.getColumnIndex(Column_scorelist.HIGHSCORE));
            saveState.LASTGAMESTATE = c.getString(c.getColumnIndex(Column_scorelist.LASTGAMESTATE));
            saveState.LASTSCORE = c.getString(c.getColumnIndex(Column_scorelist.LASTSCORE));
            saveState.MYRANK = c.getString(c.getColumnIndex(Column_scorelist.MYRANK));
            saveState.SCORE = c.getString(c.getColumnIndex(Column_scorelist.SCORE));
            saveState.WORLDBEST = c.getString(c.getColumnIndex(Column_scorelist.WORLDBEST));
        }
        if (c != null)
            c.close();
        return saveState;
    }

}
