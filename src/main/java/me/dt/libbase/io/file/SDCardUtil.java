/*
 * Reports whether shared external storage is mounted and returns its root directory path with a
 * trailing slash.
 */
package me.dt.libbase.io.file;

import android.os.Environment;

@SuppressWarnings("deprecation")
public class SDCardUtil {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
