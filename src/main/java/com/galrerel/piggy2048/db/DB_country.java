package com.galrerel.piggy2048.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrerel.piggy2048.bean.Country;
import com.galrerel.piggy2048.common.LogUtils;

import java.util.ArrayList;

/**
 * The type Db country.
 */
public class DB_country
{
    private final String        TAG = DB_country.class.getSimpleName();
    private static final String DATABASE_NAME = "DB_country_list";                                         //DB이름
    private static final int    DATABASE_VERSION = 1;

    private static final String TABLE_country_list = "table_country_list";
    private Context             mContext = null;
    private DatabaseHelper      mDBHelper = null;
    private SQLiteDatabase      mDB_Writer = null;

    /**
     * Instantiates a new Db country.
     *
     * @param ctx the ctx
     */
    public DB_country(Context ctx)
    {
        LogUtils.d("pos",TAG, TAG);
        mContext = ctx;
    }

    /**
     * Open db db country.
     *
     * @return the db country
     * @throws SQLException the sql exception
     */
    public DB_country openDB() throws SQLException
    {
        LogUtils.v("pos",TAG, "openDB");
        mDBHelper = new DatabaseHelper(mContext);
        // A failed open is logged and swallowed, leaving mDB_Writer null; every other method
        // checks for null and then does nothing or reports failure.
        try
        {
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
        // Closing the database before the helper; the helper owns the connection and is closed
        // last.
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
            return mDB_Writer.query(TABLE_country_list, null, null, null, null, null, null);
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
        // Reads the whole table just to count rows; false when the database is not open or the
        // table is empty.
        boolean exist = cursor != null?(cursor.getCount() > 0?true:false):false;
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
        // Returns true only when at least one row was removed, so deleting from an already empty
        // table also gives false, the same as a closed database.
        int result = mDB_Writer != null?mDB_Writer.delete(TABLE_country_list, null, null):-1;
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
        // Despite the method name this always inserts a new row; insert returns the new row id or
        // -1 on failure, and -1 is also used when the database is not open, so any result below 1
        // is treated as failure.
        long result = mDB_Writer != null?mDB_Writer.insert(table, null, values):-1;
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
     * @param country the country
     * @return the boolean
     */
    public boolean insertData(Country country)
    {
        ContentValues values = new ContentValues();
        values.put(Column_country.CODE, country.code);
        values.put(Column_country.FILE_NAME, country.file_name);
        values.put(Column_country.NAME, country.name);
        return update("update", TABLE_country_list, values);
    }

    public boolean insertData(String code, String name)
    {
        ContentValues values = new ContentValues();
        values.put(Column_country.CODE, code);
        // The country with code DO gets file name "_DO" rather than "DO"; every other code is
        // stored as its own file name. The check ignores case, so "do" also gets the prefix.
        if("DO".equalsIgnoreCase(code))
        {
            values.put(Column_country.FILE_NAME, "_"+code);

        }
        else
            values.put(Column_country.FILE_NAME, code);
        values.put(Column_country.NAME, name);
        return update("update", TABLE_country_list, values);
    }

    /**
     * Gets data.
     *
     * @return the data
     */
    public ArrayList<Country> getData()
    {
        // Returns an empty list, never null, when the database is not open or has no rows.
        Cursor cursor = fetchAllValues();
        ArrayList<Country> new_list = new ArrayList<>();
        if (null != cursor)
        {
            while (cursor.moveToNext())
            {
                Country newData = new Country();
                newData.name = cursor.getString(cursor.getColumnIndex(Column_country.NAME));
                newData.code = cursor.getString(cursor.getColumnIndex(Column_country.CODE));
                newData.file_name = cursor.getString(cursor.getColumnIndex(Column_country.FILE_NAME));
                new_list.add(newData);
            }
            cursor.close();
        }
        return new_list;
    }

    public String getFileName(String code)
    {
        // Returns the file name of the first row whose code matches exactly (case sensitive), or
        // an empty string when no row matches or the database is not open.
        Cursor cursor = mDB_Writer != null?mDB_Writer.query(TABLE_country_list, new String[] {Column_country.FILE_NAME},
                Column_country.CODE + "=?", new String[] {code}, null, null, null):null;
        String file_name = "";
        if (null != cursor)
        {
            if (cursor != null && cursor.moveToFirst())
            {
                file_name = cursor.getString(cursor.getColumnIndex(Column_country.FILE_NAME));
            }
            cursor.close();
        }
        return file_name;
    }

    /*
name code
Afghanistan af
Albania al
Algeria dz
Andorra ad
Antigua and Barbuda ag
Argentina ar
Armenia am
Australia au
Austria at
Azerbaijan az
Bahamas bs
Bahrain bh
Bangladesh bd
Barbados bb
Belarus by
Belgium be
Belize bz
Benin bj
Bhutan bt
Bolivia bo
Bosnia and Herzegovina ba
Botswana bw
Brazil br
Brunei bn
Bulgaria bg
Burkina Faso bf
Burundi bi
Cambodia kh
Cameroon cm
Canada ca
Cape Verde cv
Central African Republic cf
Chad td
Chile cl
China cn
Colombia co
Comoros km
Congo (Democratic) cd
Congo (Republic) cg
Costa Rica cr
Cote d'Ivoire ci
Croatia hr
Cuba cu
Cyprus cy
Czech Republic cz
Denmark dk
Djibouti dj
Dominica dm
Dominican Republic do
East Timor tl
Ecuador ec
Egypt eg
El Salvador sv
Equatorial Guinea gq
Eritrea er
Estonia ee
Ethiopia et
Fiji fj
Finland fi
France fr
Gabon ga
Gambia gm
Georgia ge
Germany de
Ghana gh
Greece gr
Grenada gd
Guatemala gt
Guinea Bissau gw
Guinea gn
Guyana gy
Haiti ht
Honduras hn
Hungary hu
Iceland is
India in
Indonesia id
Iran ir
Iraq iq
Ireland ie
Israel il
Italy it
Jamaica jm
Japan jp
Jordan jo
Kazakhstan kz
Kenya ke
Kiribati ki
Korea, North kp
Korea, South kr
Kosovo xk
Kuwait kw
Kyrgyzstan kg
Laos la
Latvia lv
Lebanon lb
Lesotho ls
Liberia lr
Libya ly
Liechtenstein li
Lithuania lt
Luxembourg lu
Macedonia mk
Madagascar mg
Malawi mw
Malaysia my
Maldives mv
Mali ml
Malta mt
Marshall Islands mh
Mauritania mr
Mauritius mu
Mexico mx
Micronesia (Federated) fm
Moldova md
Monaco mc
Mongolia mn
Montenegro me
Morocco ma
Mozambique mz
Myanmar mm
Namibia na
Nauru nr
Nepal np
Netherlands nl
New Zealand nz
Nicaragua ni
Niger ne
Nigeria ng
Norway no
Oman om
Pakistan pk
Palau pw
Panama pa
Papua New Guinea pg
Paraguay py
Peru pe
Philippines ph
Poland pl
Portugal pt
Qatar qa
Romania ro
Russia ru
Rwanda rw
Saint Kitts and Nevis kn
Saint Lucia lc
Saint Vincent and the Grenadines vc
Samoa ws
San Marino sm
Sao Tome and Principe st
Saudi Arabia sa
Senegal sn
Serbia rs
Seychelles sc
Sierra Leone sl
Singapore sg
Slovakia sk
Slovenia si
Solomon Islands sb
Somalia so
South Africa za
South Sudan ss
Spain es
Sri Lanka lk
Sudan sd
Suriname sr
Swaziland sz
Sweden se
Switzerland ch
Syria sy
Taiwan tw
Tajikistan tj
Tanzania tz
Thailand th
Togo tg
Tonga to
Trinidad and Tobago tt
Tunisia tn
Turkey tr
Turkmenistan tm
Tuvalu tv
Uganda ug
Ukraine ua
United Arab Emirates ae
United Kingdom gb
United States of America us
Uruguay uy
Uzbekistan uz
Vanuatu vu
Vatican City va
Venezuela ve
Vietnam vn
Yemen ye
Zambia zm
Zimbabwe zw
*/
    public void insertAll()
    {
        // Seeding runs only when the table is empty, so calling this on every start adds the list
        // once; a partly filled table is left as it is.
        if(!isExistRows())
        {
            if(mDB_Writer != null)
            {
                // All inserts share one transaction so the list is written in a single commit
                // instead of one per row. If any call throws before setTransactionSuccessful,
                // endTransaction is skipped and the transaction stays open on this connection.
                mDB_Writer.beginTransaction();
                insertData("AF", "Afghanistan");
                insertData("AL", "Albania");
                insertData("DZ", "Algeria");
                insertData("AD", "Andorra");
                insertData("AG", "Antigua and Barbuda");
                insertData("AR", "Argentina");
                insertData("AM", "Armenia");
                insertData("AU", "Australia");
                insertData("AT", "Austria");
                insertData("AZ", "Azerbaijan");
                insertData("BS", "Bahamas");
                insertData("BH", "Bahrain");
                insertData("BD", "Bangladesh");
                insertData("BB", "Barbados");
                insertData("BY", "Belarus");
                insertData("BE", "Belgium");
                insertData("BZ", "Belize");
                insertData("BJ", "Benin");
                insertData("BT", "Bhutan");
                insertData("BO", "Bolivia");
                insertData("BA", "Bosnia and Herzegovina");
                insertData("BW", "Botswana");
                insertData("BR", "Brazil");
                insertData("BN", "Brunei");
                insertData("BG", "Bulgaria");
                insertData("BF", "Burkina Faso");
                insertData("BI", "Burundi");
                insertData("KH", "Cambodia");
                insertData("CM", "Cameroon");
                insertData("CA", "Canada");
                insertData("CV", "Cape Verde");
                insertData("CF", "Central African Republic");
                insertData("TD", "Chad");
                insertData("CL", "Chile");
                insertData("CN", "China");
                insertData("CO", "Colombia");
                insertData("KM", "Comoros");
                insertData("CD", "Congo (Democratic)");
                insertData("CG", "Congo (Republic)");
                insertData("CR", "Costa Rica");
                insertData("CI", "Cote d'Ivoire");
                insertData("HR", "Croatia");
                insertData("CU", "Cuba");
                insertData("CY", "Cyprus");
                insertData("CZ", "Czech Republic");
                insertData("DK", "Denmark");
                insertData("DJ", "Djibouti");
                insertData("DM", "Dominica");
                insertData("DO", "Dominican Republic");
                insertData("TL", "East Timor");
                insertData("EC", "Ecuador");
                insertData("EG", "Egypt");
                insertData("SV", "El Salvador");
                insertData("GQ", "Equatorial Guinea");
                insertData("ER", "Eritrea");
                insertData("EE", "Estonia");
                insertData("ET", "Ethiopia");
                insertData("FJ", "Fiji");
                insertData("FI", "Finland");
                insertData("FR", "France");
                insertData("GA", "Gabon");
                insertData("GM", "Gambia");
                insertData("GE", "Georgia");
                insertData("DE", "Germany");
                insertData("GH", "Ghana");
                insertData("GR", "Greece");
                insertData("GD", "Grenada");
                insertData("GT", "Guatemala");
                insertData("GW", "Guinea Bissau");
                insertData("GN", "Guinea");
                insertData("GY", "Guyana");
                insertData("HT", "Haiti");
                insertData("HN", "Honduras");
                insertData("HU", "Hungary");
                insertData("IS", "Iceland");
                insertData("IN", "India");
                insertData("ID", "Indonesia");
                insertData("IR", "Iran");
                insertData("IQ", "Iraq");
                insertData("IE", "Ireland");
                insertData("IL", "Israel");
                insertData("IT", "Italy");
                insertData("JM", "Jamaica");
                insertData("JP", "Japan");
                insertData("JO", "Jordan");
                insertData("KZ", "Kazakhstan");
                insertData("KE", "Kenya");
                insertData("KI", "Kiribati");
                insertData("KP", "Korea, North");
                insertData("KR", "Korea, South");
                insertData("XK", "Kosovo");
                insertData("KW", "Kuwait");
                insertData("KG", "Kyrgyzstan");
                insertData("LA", "Laos");
                insertData("LV", "Latvia");
                insertData("LB", "Lebanon");
                insertData("LS", "Lesotho");
                insertData("LR", "Liberia");
                insertData("LY", "Libya");
                insertData("LI", "Liechtenstein");
                insertData("LT", "Lithuania");
                insertData("LU", "Luxembourg");
                insertData("MK", "Macedonia");
                insertData("MG", "Madagascar");
                insertData("MW", "Malawi");
                insertData("MY", "Malaysia");
                insertData("MV", "Maldives");
                insertData("ML", "Mali");
                insertData("MT", "Malta");
                insertData("MH", "Marshall Islands");
                insertData("MR", "Mauritania");
                insertData("MU", "Mauritius");
                insertData("MX", "Mexico");
                insertData("FM", "Micronesia (Federated)");
                insertData("MD", "Moldova");
                insertData("MC", "Monaco");
                insertData("MN", "Mongolia");
                insertData("ME", "Montenegro");
                insertData("MA", "Morocco");
                insertData("MZ", "Mozambique");
                insertData("MM", "Myanmar");
                insertData("NA", "Namibia");
                insertData("NR", "Nauru");
                insertData("NP", "Nepal");
                insertData("NL", "Netherlands");
                insertData("NZ", "New Zealand");
                insertData("NI", "Nicaragua");
                insertData("NE", "Niger");
                insertData("NG", "Nigeria");
                // This name carries a trailing space, which is stored as given.
                insertData("NO", "Norway ");
                insertData("OM", "Oman");
                insertData("PK", "Pakistan");
                insertData("PW", "Palau");
                insertData("PA", "Panama");
                insertData("PG", "Papua New Guinea");
                insertData("PY", "Paraguay");
                insertData("PE", "Peru");
                insertData("PH", "Philippines");
                insertData("PL", "Poland");
                insertData("PT", "Portugal");
                insertData("QA", "Qatar");
                insertData("RO", "Romania");
                insertData("RU", "Russia");
                insertData("RW", "Rwanda");
                insertData("KN", "Saint Kitts and Nevis");
                insertData("LC", "Saint Lucia");
                insertData("VC", "Saint Vincent and the Grenadines");
                insertData("WS", "Samoa");
                insertData("SM", "San Marino");
                insertData("ST", "Sao Tome and Principe");
                insertData("SA", "Saudi Arabia");
                insertData("SN", "Senegal");
                insertData("RS", "Serbia");
                insertData("SC", "Seychelles");
                insertData("SL", "Sierra Leone");
                insertData("SG", "Singapore");
                insertData("SK", "Slovakia");
                insertData("SI", "Slovenia");
                insertData("SB", "Solomon Islands");
                insertData("SO", "Somalia");
                insertData("ZA", "South Africa");
                insertData("SS", "South Sudan");
                insertData("ES", "Spain");
                insertData("LK", "Sri Lanka");
                insertData("SD", "Sudan");
                insertData("SR", "Suriname");
                insertData("SZ", "Swaziland");
                insertData("SE", "Sweden");
                insertData("CH", "Switzerland");
                insertData("SY", "Syria");
                insertData("TW", "Taiwan");
                insertData("TJ", "Tajikistan");
                insertData("TZ", "Tanzania");
                insertData("TH", "Thailand");
                insertData("TG", "Togo");
                insertData("TO", "Tonga");
                insertData("TT", "Trinidad and Tobago");
                insertData("TN", "Tunisia");
                insertData("TR", "Turkey");
                insertData("TM", "Turkmenistan");
                insertData("TV", "Tuvalu");
                insertData("UG", "Uganda");
                insertData("UA", "Ukraine");
                insertData("AE", "United Arab Emirates");
                insertData("GB", "United Kingdom");
                insertData("US", "United States of America");
                insertData("UY", "Uruguay");
                insertData("UZ", "Uzbekistan");
                insertData("VU", "Vanuatu");
                insertData("VA", "Vatican City");
                insertData("VE", "Venezuela");
                insertData("VN", "Vietnam");
                insertData("YE", "Yemen");
                insertData("ZM", "Zambia");
                insertData("ZW", "Zimbabwe");
                mDB_Writer.setTransactionSuccessful();
                mDB_Writer.endTransaction();
            }

        }
    }

    /**
     * The type Columns.
     */
//Column
    private static class Column_country
    {
        private static final String ID = "id";
        private static final String NAME = "NAME";
        private static final String CODE = "code";
        private static final String FILE_NAME = "file_name";

        /**
         * Column create string.
         *
         * @return the string
         */
        private static String column_create()
        {
            // Table body appended to "CREATE TABLE IF NOT EXISTS " in onCreate, for example
            // "table_country_list(id INTEGER PRIMARY KEY AUTOINCREMENT,code TEXT,NAME
            // TEXT,file_name TEXT);".
            return TABLE_country_list + "("   + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    CODE + " TEXT," +
                    NAME + " TEXT," +
                    FILE_NAME +" TEXT);";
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
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + Column_country.column_create());
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVer, int _newVer)
        {
            // Only a higher version triggers a rebuild, and the rebuild drops the table, losing
            // all stored rows, so raising DATABASE_VERSION clears the country list until insertAll
            // runs again.
            if(_oldVer >= _newVer)return;
            LogUtils.d("pos", this.getClass().getSimpleName(), "onUpgrade");
            _db.execSQL("DROP TABLE IF EXISTS " + TABLE_country_list);
            onCreate(_db);
        }
    }

}
