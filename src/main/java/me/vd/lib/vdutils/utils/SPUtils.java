/*
 * Stores one value in a private preferences file, picking the typed setter from the value's
 * runtime type.
 */
package me.vd.lib.vdutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    /**
     * Every key written here shares this one file.
     */
    private static final String FILE_NAME = "vd_share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, such as Double or Short, are stored as their toString text, so they
            // read back only as strings; null passes a null string, which SharedPreferences treats
            // as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply returns at once and writes to disk later, but reads right after already see the
        // new value.
        editor.apply();
    }
}
