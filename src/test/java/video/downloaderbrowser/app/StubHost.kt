package video.downloaderbrowser.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import me.dt.libbase.mmkv.MMKVManager
import stubs.server.StubServer
import java.io.File
import java.nio.file.Files

/** One stub server per JVM (on a copy of stubs/server/data that tests may edit) and the app's settings pointed at it. */
object StubHost {
    private val KEYS = listOf("KEY_HOST", "KEY_FILE_HOST", "KEY_RESOLVE_HOST", "KEY_PAY_HOST", "KEY_AD_CONFIG_HOST",
        "KEY_REPORT_HOST", "KEY_SUGGEST_HOST", "KEY_TIKTOK_API_HOST")

    val baseUrl: String
        get() {
            System.getProperty("vd.stub.base")?.let { return it }
            val data = Files.createTempDirectory("stubdata").toFile()
            File("stubs/server/data").copyRecursively(data, true)
            System.setProperty("stubserver.data", data.path)
            System.setProperty("vd.stub.data", data.path)
            val server = StubServer.start(0)
            val state = StubServer::class.java.getDeclaredField("stateDir").apply { isAccessible = true }.get(server) as File
            System.setProperty("vd.stub.state", state.path)
            System.setProperty("vd.stub.paykey", server.billingPublicKey())
            val url = server.baseUrl()
            System.setProperty("vd.stub.base", url)
            return url
        }

    val dataDir: File
        get() = baseUrl.let { File(System.getProperty("vd.stub.data")) }

    /** A file the server writes in its state directory (e.g. analytics.log). */
    fun stateFile(name: String): File = baseUrl.let { File(System.getProperty("vd.stub.state"), name) }

    /** Readies the app for a start: server settings, storage permission, no audio service binding (the mini player stays idle). */
    fun prepare() {
        pointApp()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        org.robolectric.Shadows.shadowOf(app).declareActionUnbindable("android.media.browse.MediaBrowserService")
    }

    /** Points every server setting (and the billing public key) at the stub server and drops the API clients built before. */
    fun pointApp() {
        val url = baseUrl
        KEYS.forEach { MMKVManager.getInstance().put(null, it, url) }
        MMKVManager.getInstance().put(null, "KEY_PAY_PUBLIC_KEY", System.getProperty("vd.stub.paykey"))
        MMKVManager.getInstance().put(null, "KEY_FAVICON_HOST", url + "favicon/")
        val api = Class.forName("video.downloaderbrowser.app.http.ApiManager")
        for (f in api.declaredFields) if (!java.lang.reflect.Modifier.isFinal(f.modifiers) && !f.type.isPrimitive) {
            f.isAccessible = true
            if (f.name != "INSTANCE") f.set(null, null)
        }
    }

    /** Runs the main looper until cond holds (background work posts back to it), or fails after 20 s. */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Visible texts of a view tree, in order. */
    fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }
}
