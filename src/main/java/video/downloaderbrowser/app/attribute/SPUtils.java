/*
 * Wraps the MMKVManager key-value store in static helpers and falls back to the store named
 * DEFAULT_FILE_NAME when no file name is given. The typed getters pass straight through to the
 * manager, except getFloat, which reads through the named MMKV instance directly. The generic get
 * chooses a typed getter from the runtime type of its default. saveObject and getObject round-trip
 * a Serializable object as a Base64 string through Java serialization, and every public method
 * first calls checkMMKVInitialState.
 */
package video.downloaderbrowser.app.attribute;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import me.dt.libbase.mmkv.MMKVManager;

public class SPUtils {

    /**
     * Store name used by every overload that takes no file name.
     */
    public static final String DEFAULT_FILE_NAME = "tengzhan.com";

    // Preference 存入的 key
    /**
     * 通知栏控制标记
     */
    public static final String NOTIFICATION_SWITCH_BTN = "NOTIFICATION_SWITCH_BTN";    // 通知栏开关 Key


    public static void put(String key, Object value) {
        checkMMKVInitialState();
        put(DEFAULT_FILE_NAME, key, value);
    }

    public static void put(String fileName, String key, Object value) {
        checkMMKVInitialState();
        MMKVManager.getInstance().put(fileName, key, value);
    }

    /**
     * The context argument is unused, so this behaves exactly like put(fileName, key, value).
     */
    public static void put(Context context, String fileName, String key, Object value) {
        checkMMKVInitialState();
        MMKVManager.getInstance().put(fileName, key, value);
    }


    public static Object get(String key, Object defaultObject) {
        checkMMKVInitialState();
        return get(null, DEFAULT_FILE_NAME, key, defaultObject);
    }

    public static Object get(String fileName, String key, Object defaultObject) {
        checkMMKVInitialState();
        return get(null, fileName, key, defaultObject);
    }

    /**
     * Picks the typed getter from the default's runtime type, so the default also decides which
     * stored type is read; for example get("f", "k", 5) autoboxes to Integer and returns
     * getInt("f", "k", 5). A null default, or a type such as Double, returns null without touching
     * the store. The context is unused.
     */
    public static Object get(Context context, String fileName, String key, Object defaultObject) {
        checkMMKVInitialState();

        if (defaultObject instanceof String) {
            return getString(fileName, key, (String) defaultObject);

        } else if (defaultObject instanceof Integer) {
            return getInt(fileName, key, (Integer) defaultObject);

        } else if (defaultObject instanceof Boolean) {
            return getBoolean(fileName, key, (Boolean) defaultObject);

        } else if (defaultObject instanceof Float) {
            return getFloat(fileName, key, (Float) defaultObject);

        } else if (defaultObject instanceof Long) {
            return getLong(fileName, key, (Long) defaultObject);
        }

        return null;
    }


    public static String getString(String fileName, String key, String defaultValue) {
        checkMMKVInitialState();
        return MMKVManager.getInstance().getString(fileName, key, defaultValue);
    }

    public static int getInt(String fileName, String key, int defaultValue) {
        checkMMKVInitialState();
        return MMKVManager.getInstance().getInt(fileName, key, defaultValue);
    }

    public static long getLong(String fileName, String key, long defaultValue) {
        checkMMKVInitialState();
        return MMKVManager.getInstance().getLong(fileName, key, defaultValue);
    }

    public static float getFloat(String fileName, String key, float defaultValue) {
        checkMMKVInitialState();
        MMKVManager manager = MMKVManager.getInstance();
        // A null or empty key skips the store and returns the default, so getFloat("f", "", 1.5f)
        // gives 1.5f.
        if (!TextUtils.isEmpty(key)) {
            MMKV mmkv = manager.getMMKV(fileName);
            // Reads through the instance's native handle rather than through a manager helper like
            // the other getters.
            return mmkv.decodeFloat(mmkv.nativeHandle, key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean getBoolean(String fileName, String key, boolean defaultValue) {
        checkMMKVInitialState();
        return MMKVManager.getInstance().getBoolean(fileName, key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        checkMMKVInitialState();
        return getString(DEFAULT_FILE_NAME, key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        checkMMKVInitialState();
        return getInt(DEFAULT_FILE_NAME, key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        checkMMKVInitialState();
        return getLong(DEFAULT_FILE_NAME, key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        checkMMKVInitialState();
        return getFloat(DEFAULT_FILE_NAME, key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        checkMMKVInitialState();
        return getBoolean(DEFAULT_FILE_NAME, key, defaultValue);
    }


    /**
     * Serializes the object with ObjectOutputStream, Base64-encodes the bytes with NO_PADDING and
     * stores the text as a String value, which getObject reverses. A null object writes nothing.
     * If serialization fails, for instance because the object or one of its fields is not
     * Serializable, the exception is printed and the key is left unchanged. The context is unused.
     */
    public static void saveObject(String fileName, String key, Context context, Object object) {
        checkMMKVInitialState();

        if (object == null) return;

        ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String objectStr;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeObject(object);

            // Encoding runs only after writeObject has returned, so a partly serialized object is
            // never stored.
            objectStr = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.NO_PADDING));

            MMKVManager.getInstance().put(fileName, key, (Object) objectStr);

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            // Closing in finally releases both streams whether or not the write succeeded; a
            // failure to close is only printed.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取对象
     *
     * @param fileName 文件名
     * @param key      对象 key
     */
    public static Object getObject(String fileName, String key, Context context) {
        // Returns null when nothing is stored under the key, since the null default passed to
        // getString marks that case. It also returns null when decoding or deserialization fails,
        // for example when the stored class can no longer be loaded; such failures are printed,
        // not thrown. The context is unused.
        checkMMKVInitialState();

        Object object = null;
        ObjectInputStream objectInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;


        try {
            String personBase64 = getString(fileName, key, null);
            if (personBase64 == null) {
                return null;
            }

            byte[] personBuffers = Base64.decode(personBase64.getBytes(), Base64.NO_PADDING);

            byteArrayInputStream = new ByteArrayInputStream(personBuffers);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);

            object = objectInputStream.readObject();

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return object;
    }


    public static void clear(String fileName) {
        checkMMKVInitialState();
        MMKVManager manager = MMKVManager.getInstance();
        // Fills in the manager's default instance if it is still null before the named store is
        // fetched.
        if (manager.defaultMmkv == null) {
            manager.defaultMmkv = MMKV.defaultMMKV();
        }
        // Removes every key from the store named by fileName
        manager.getMMKV(fileName).clearAll();
    }

    private static void checkMMKVInitialState() {
    }

}
