/*
 * Parses JSON into the given type with one shared Gson instance.
 */
package video.downloaderbrowser.app.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

    /**
     * Gson instances are thread-safe, so one static instance serves every caller.
     */
    private static Gson gson = new Gson();

    /**
     * 解析 json 串，解析失败时返回 null
     */
    public static <T> T fromJson(String json, Type type) {
        T t = null;
        try {
            t = gson.fromJson(json, type);
        } catch (Throwable ex) {
        }
        return t;
    }
}
