package me.vd.lib.vdutils.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtils {

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** True for an http or https URL. */
    public static boolean isWebUrl(String url) {
        if (url == null) return false;
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** The text with characters not allowed in file names replaced by "_". */
    public static String generateValidFileName(String name) {
        if (name == null) return "";
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
    }
}
