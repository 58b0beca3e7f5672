// Stands in for the joybar LifecycleListener library (JitPack only): argument checks.
package com.lifecycle.joybar.lifecyclelistener.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CheckUtils {
    private CheckUtils() {
    }

    public static <T> T checkNotNull(T t) {
        if (t == null) throw new NullPointerException();
        return t;
    }

    public static <T> T checkNotNull(T t, Object message) {
        if (t == null) throw new NullPointerException(String.valueOf(message));
        return t;
    }

    /** The caller's no-argument form: there is no condition to test. */
    public static void checkState() {
    }

    /** A null string becomes "". */
    public static String checkString(String s) {
        return s == null ? "" : s;
    }

    /** A copy to iterate while the source may change; null gives an empty list. */
    public static <T> List<T> getSnapshot(Collection<T> c) {
        return c == null ? new ArrayList<T>() : new ArrayList<T>(c);
    }
}
