/*
 * Keeps app settings in one SharedPreferences file named after the class and mirrors them in an
 * in-memory map. The static accessors create the singleton on first use and load every stored
 * entry into the map. get reads only the map, while put and remove change the map and the file
 * together. save writes every map entry back to the file. Exceptions in the static accessors are
 * swallowed, so failures show up as null, false or the default value.
 */
package com.galrerel.piggy2048.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Config {
    private static String TAG = Config.class.getSimpleName();

    /**
     * Created by the first getInstance call; the Context passed on later calls is ignored.
     */
    private static Config mInstance = null;

    /**
     * getInstance does not load the map by itself, so a caller using it directly must call load
     * before map reads see stored values.
     */
    public static Config getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new Config(mContext);
        }
        return mInstance;
    }

    private SharedPreferences mSharedPreferences;
    private HashMap<String, Object> hashMap;

    public Config(Context context) {
        mSharedPreferences = context.getSharedPreferences(TAG, Context.MODE_MULTI_PROCESS);
        hashMap = new HashMap<String, Object>();

        LogUtils.v(Constants.TAG_POS, TAG, "Config Init");
    }

    public void load(Context context) {
        if (mInstance == null) {
            getInstance(context);
        }

        // putAll merges stored entries over the map, so a key that is only in the map stays there.
        hashMap.putAll(mSharedPreferences.getAll());
        LogUtils.v(Constants.TAG_POS, TAG, "Config Load complete");
    }

    /**
     * Writes each non-empty key through seperateput and commits synchronously.
     */
    public void save(Context context) {
        if (mInstance == null) {
            getInstance(context);
        }

        SharedPreferences.Editor edit = mSharedPreferences.edit();
        String key = "";
        for (Iterator<String> it = hashMap.keySet().iterator(); it.hasNext(); ) {
            key = it.next();

            if (TextUtils.isEmpty(key)) {
                continue;
            }

            seperateput(edit, key, hashMap.get(key));
        }
        edit.commit();
    }

    /**
     * The setter is chosen by runtime class; a null, a Double or any other type matches no branch,
     * and nothing is written for that key.
     */
    private static void seperateput(Editor edit, String key, Object value) {

        if (value instanceof Boolean) {
            edit.putBoolean(key, ((Boolean) value).booleanValue());
        }
        else if (value instanceof Integer) {
            edit.putInt(key, ((Integer) value).intValue());
        }
        else if (value instanceof String) {
            edit.putString(key, ((String) value));
        }
        else if (value instanceof Float) {
            edit.putFloat(key, ((Float) value).floatValue());
        }
        else if (value instanceof Long) {
            edit.putLong(key, ((Long) value).longValue());
        }
        else if (value instanceof Set) {
            // Unchecked cast: the set is assumed to hold only Strings.
            edit.putStringSet(key, ((Set<String>) value));
        }
    }

    /**
     * The map is updated first, then only this key is committed; a value seperateput cannot write
     * stays in the map while the file keeps its old entry.
     */
    public static void put(Context context, String key, Object value) {
        try {
            if (mInstance == null) {
                getInstance(context).load(context);
            }

            mInstance.hashMap.put(key, value);

            Editor edit = mInstance.mSharedPreferences.edit();
            seperateput(edit, key, value);
            edit.commit();
        } catch (Exception e) {
        }

    }

    /**
     * Reads only the map, so changes made to the file by other code after load are not seen.
     */
    public static Object get(Context context, String key) {
        try {
            if (mInstance == null) {
                getInstance(context).load(context);
            }

            return mInstance.hashMap.get(key);
        } catch (Exception e) {
        }

        return null;
    }

    public static void remove(Context context, String key){
        try {
            if (mInstance == null) {
                getInstance(context).load(context);
            }

            mInstance.hashMap.remove(key);
            // Removes the key from the map and the file; a missing key is not an error.
            mInstance.mSharedPreferences.edit().remove(key).commit();
        } catch (Exception e) {
        }
    }


    public static boolean hasKey(Context context, String key) {
        try {
            if (mInstance == null) {
                getInstance(context).load(context);
            }

            return mInstance.hashMap.containsKey(key);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Compares with equals, so a value matches only when an entry is equal to the given String.
     */
    public static boolean hasValue(Context context, String value) {
        try {
            if (mInstance == null) {
                getInstance(context).load(context);
            }

            return mInstance.hashMap.containsValue(value);
        } catch (Exception e) {
        }
        return false;
    }

    public static String getString(Context context, String key, String defValue) {
        // The cast sits outside get's try, so a non-String under key throws ClassCastException to
        // the caller; null or an empty string returns defValue.
        String str = (String) Config.get(context, key);
        if (TextUtils.isEmpty(str)) {
            return defValue;
        }

        return str;
    }

    public static double getDouble(Context context, String key, double defValue) {
        // A value of any class other than Double under key throws ClassCastException; getInt,
        // getBoolean and getLong follow the same pattern for their own types.
        Double doub = (Double) Config.get(context, key);
        if (doub == null) {
            return defValue;
        }

        return doub;
    }

    public static int getInt(Context context, String key, int defValue) {
        Integer integ = (Integer) Config.get(context, key);
        if (integ == null) {
            return defValue;
        }

        return integ;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Boolean bool = (Boolean) Config.get(context, key);
        if (bool == null) {
            return defValue;
        }

        return bool;
    }

    /**
     * Returns a boxed Long; defValue is boxed when the key is absent.
     */
    public static Long getLong(Context context, String key, long defValue
    ) {
        Long lon = (Long) Config.get(context, key);
        if (lon == null) {
            return defValue;
        }

        return lon;
    }
}
