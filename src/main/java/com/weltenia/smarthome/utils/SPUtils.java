package com.weltenia.smarthome.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

/**
 * Small settings of the screens, kept in their own preferences file. Values keep their type:
 * get returns the kind of its default.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getPrefs(Context context) {
        // One private file for the whole app, which only this app can read.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Integer, Boolean, Float or Long; any other value is stored as its text.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A null value is stored as the text "null"; the key is not removed.
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk later, but reads in this process see the new value at once.
        editor.apply();
    }

    /**
     * Reads the value of the key with the type of defaultObject, or defaultObject when it is not
     * set.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getPrefs(context);
        if (defaultObject instanceof String) {
            // A default of a different type than the one stored throws ClassCastException, for
            // example an Integer read back with the default "0".
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // For other default types the value is read as a String, or null when missing. A value put
        // as some other type comes back as its text.
        return sp.getString(key, null);
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    /**
     * Stores the list, in its order, as one JSON array text.
     */
    public static void saveList(Context context, String key, List<String> list) {
        // To read the list back, call get with a String default and parse the JSON; the order is
        // kept.
        getPrefs(context).edit().putString(key, new Gson().toJson(list)).apply();
    }
}
