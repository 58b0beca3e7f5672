/*
 * Checks that values written through MMKVManager can be read back by direct MMKV readers: the
 * default instance for a null id, and mmkvWithID for a named id. It also checks that a key missing
 * from another id returns the given default, and that SpUtils stores and returns a long in a named
 * preference file.
 */
package me.dt.libbase.mmkv

import com.tencent.mmkv.MMKV
import me.dt.libbase.io.sp.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MMKVManagerTest {

    @Test
    fun valuesSurviveANewReaderOfTheSameId() {
        val app = RuntimeEnvironment.getApplication()
        MMKVManager.init(app)
        val manager = MMKVManager.getInstance()
        manager.put(null, "KEY_OPEN_TIME", 3)
        manager.put("file_a", "KEY_HOST", "http://127.0.0.1:1/")
        manager.put(null, "resume", 0)

        assertEquals(3, MMKV.defaultMMKV().decodeInt("KEY_OPEN_TIME", 0))
        assertEquals("http://127.0.0.1:1/", MMKV.mmkvWithID("file_a").decodeString("KEY_HOST", ""))
        // A 0 written as an Int is read back through getLong as 0, not as the default of 5.
        assertEquals(0L, manager.getLong(null, "resume", 5L))
        // file_b never had KEY_HOST, so the default comes back; each id is a separate store.
        assertEquals("", manager.getString("file_b", "KEY_HOST", ""))

        SpUtils.put(app, "sp_file_name", "KEY_FEEDBACK_TIME", 1234L)
        assertEquals(1234L, SpUtils.get(app, "sp_file_name", "KEY_FEEDBACK_TIME", 0L))
    }
}
