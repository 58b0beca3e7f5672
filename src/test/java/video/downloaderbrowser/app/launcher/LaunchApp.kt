/*
 * Walks the app's screens in start order under Robolectric. The launcher activity named by the
 * manifest is built first, then MainActivity is built from the intent it started, then every
 * further started activity is built in turn until none is queued. settle lets the main looper run
 * until a screen is ready or 10 s pass. shoot prints each screen's texts through StubHost and
 * writes a PNG of its view tree, with native graphics so drawing produces real pixels.
 */
package video.downloaderbrowser.app.launcher

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import video.downloaderbrowser.app.MainActivity
import video.downloaderbrowser.app.StubHost
import java.io.File
import java.io.FileOutputStream

/** Starts the app from the manifest's launcher against the stub server, prints each screen's texts and writes its PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        StubHost.prepare()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(cls, launch).setup().get()
        show("splash", splash)
        // The intent the splash started is passed to MainActivity as its launch intent.
        var next = shadowOf(app).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Main counts as ready once its recyclerView exists and has more than one child.
        settle { main.findViewById<View>(video.downloaderbrowser.app.R.id.recyclerView)?.let { it is androidx.recyclerview.widget.RecyclerView && it.childCount > 1 } == true }
        show("main", main)
        (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { d ->
            d.dialog?.window?.decorView?.let { shoot("main_" + (d.tag ?: "dialog"), it) }
        }
        next = shadowOf(app).nextStartedActivity
        // Each built activity may start another, so the loop runs until the started-activity queue
        // is empty.
        while (next != null) {
            val c = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            show(c.simpleName, Robolectric.buildActivity(c, next).setup().get())
            next = shadowOf(app).nextStartedActivity
        }
    }

    /**
     * Never fails: after 10 s it moves on with whatever is shown. The do-while idles at least
     * once, and the final idleFor runs one more second of delayed work.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            Thread.sleep(100)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    private fun show(name: String, activity: Activity) {
        println("Screen $name: ${activity.javaClass.name}")
        shoot(name, activity.window.decorView)
    }

    private fun shoot(name: String, root: View) {
        StubHost.texts(root).forEach { println("  text: $it") }
        // A view with zero width was never laid out, and Bitmap.createBitmap rejects a zero size,
        // so only its texts are printed.
        if (root.width == 0) return
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The path is relative to the working directory, and a second screen with the same name
        // overwrites the earlier PNG.
        val file = File("target/screenshots/$name.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${file.absolutePath}")
    }
}
