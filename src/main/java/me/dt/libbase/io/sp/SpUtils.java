/*
 * Opens the named SharedPreferences file in private mode; put picks the typed setter from the
 * value's runtime type and get picks the typed getter from the default's type, so both sides must
 * agree on a key's type.
 */
package me.dt.libbase.io.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access by file name; the default value's type picks the typed reader.
 */
public class SpUtils {

    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // instanceof is false for null, so a null value falls through to the branch that removes
        // the key instead of storing a string.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Any other type, such as a Double, is stored as its toString text.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String fileName, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Strings and all other default types are read as strings, and a null default gives null
        // when the key is absent. Example: a key saved as Integer 5 and read with default "0"
        // throws ClassCastException from SharedPreferences.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
