/*
 * Static helpers around one shared Gson with default settings; toJson and parseBeanToStr give the
 * same output, and fromJson maps JSON text to the given class.
 */
package me.dt.libbase.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static String parseBeanToStr(Object obj) {
        return GSON.toJson(obj);
    }

    public static JsonElement toJsonTree(Object obj) {
        return GSON.toJsonTree(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
