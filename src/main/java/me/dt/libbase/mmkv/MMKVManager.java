/*
 * Process-wide wrapper over MMKV where init must run first, so that MMKV.initialize sets up
 * storage and the default store is cached. Each put or get picks a store by mmapId through
 * getMMKV, then writes or reads by the value's type.
 */
package me.dt.libbase.mmkv;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

/**
 * Key-value store over MMKV; a null or empty mmapId means the default store.
 */
public class MMKVManager {
    private static final MMKVManager INSTANCE = new MMKVManager();

    /**
     * Public and cached; filled by init, or lazily on first use of the default store.
     */
    public MMKV defaultMmkv;

    private MMKVManager() {
    }

    public static MMKVManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        MMKV.initialize(context);
        INSTANCE.defaultMmkv = MMKV.defaultMMKV();
    }

    public MMKV getMMKV(String mmapId) {
        if (TextUtils.isEmpty(mmapId)) {
            // Lazy fallback for when getMMKV runs before init has set the field.
            if (defaultMmkv == null) defaultMmkv = MMKV.defaultMMKV();
            return defaultMmkv;
        }
        // A named store is looked up again on each call; this class does not cache it.
        return MMKV.mmkvWithID(mmapId);
    }

    public void put(String key, Object value) {
        put(null, key, value);
    }

    public void put(String mmapId, String key, Object value) {
        MMKV mmkv = getMMKV(mmapId);
        // Null removes the key instead of storing anything; types other than the four checked are
        // stored as toString text, so a Double 1.5 becomes the string 1.5.
        if (value == null) {
            mmkv.removeValueForKey(key);
        } else if (value instanceof Boolean) {
            mmkv.encode(key, (Boolean) value);
        } else if (value instanceof Integer) {
            mmkv.encode(key, (Integer) value);
        } else if (value instanceof Long) {
            mmkv.encode(key, (Long) value);
        } else if (value instanceof Float) {
            mmkv.encode(key, (Float) value);
        } else {
            mmkv.encode(key, value.toString());
        }
    }

    public int getInt(String key) {
        // Reads from the default store, giving 0 when the key is absent.
        return getInt(null, key, 0);
    }

    public int getInt(String mmapId, String key, int defaultValue) {
        return getMMKV(mmapId).decodeInt(key, defaultValue);
    }

    public long getLong(String mmapId, String key, long defaultValue) {
        return getMMKV(mmapId).decodeLong(key, defaultValue);
    }

    public boolean getBoolean(String mmapId, String key, boolean defaultValue) {
        return getMMKV(mmapId).decodeBool(key, defaultValue);
    }

    public String getString(String mmapId, String key, String defaultValue) {
        return getMMKV(mmapId).decodeString(key, defaultValue);
    }
}
