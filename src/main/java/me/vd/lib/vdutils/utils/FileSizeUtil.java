/*
 * Formats byte counts with binary units and checks free space and whether a file exists.
 */
package me.vd.lib.vdutils.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class FileSizeUtil {
    /**
     * 500 MiB; isLowMemory is true only strictly below this value.
     */
    private static final long LOW_MEMORY_BYTES = 500L * 1024 * 1024;

    private static String format(long size, String pattern) {
        // Under 1024 bytes the count is printed bare, for example 512 gives "512B".
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Division stops at TB, so larger sizes keep growing in TB; 1536 bytes gives "1.50KB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        return String.format(Locale.US, pattern, value) + units[unit];
    }

    public static String formatFileSize(long size) {
        return format(size, "%.2f");
    }

    public static String formatFileSizeForM(long size) {
        return format(size, "%.2f");
    }

    public static String formatFileSizeForMOneLeft(long size) {
        return format(size, "%.1f");
    }

    public static String formatFileSizeForN(long size) {
        return format(size, "%.0f");
    }

    public static boolean isLowMemory(long availableBytes) {
        return availableBytes < LOW_MEMORY_BYTES;
    }

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
