/*
 * Keeps int counters in one private SharedPreferences file. Each counter has a companion key, key
 * + "_day", holding the yyyyMMdd date, in the device's time zone, of its last write.
 */
package me.elrania.baseadlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Ints kept in SharedPreferences that count for the current day only. */
public class SPOneDayLimitTimesUtils {
    private static final String FILE = "sp_one_day_limit_times";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** The value stored today under key, else 0. */
    public static int getInt(Context context, String key) {
        SharedPreferences sp = sp(context);
        // A stamp from another day reads as 0, so counts restart at midnight without being
        // cleared.
        return today().equals(sp.getString(key + "_day", null)) ? sp.getInt(key, 0) : 0;
    }

    /**
     * Writes the value and today's stamp in one edit; apply() updates memory at once and saves to
     * disk in the background.
     */
    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).putString(key + "_day", today()).apply();
    }

    /**
     * The first addOne of a new day writes 1, because getInt reads yesterday's count as 0.
     */
    public static void addOne(Context context, String key) {
        putInt(context, key, getInt(context, key) + 1);
    }
}
