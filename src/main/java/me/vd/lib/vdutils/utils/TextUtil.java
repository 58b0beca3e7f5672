package me.vd.lib.vdutils.utils;

public class TextUtil {

    /** True for null, blank or the text "null". */
    public static boolean isNull(String text) {
        return text == null || text.trim().isEmpty() || "null".equalsIgnoreCase(text.trim());
    }
}
