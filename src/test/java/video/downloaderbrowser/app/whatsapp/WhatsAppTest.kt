/*
 * Writes two status files, opens the status screen from a plain host activity through its start
 * helper, then clicks each row's download icon and checks that the saved copy matches byte for
 * byte.
 */
package video.downloaderbrowser.app.whatsapp

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.download.core.GDownload
import org.junit.Assert.assertArrayEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import video.downloaderbrowser.app.Constants
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.StubHost
import java.io.File

/** A status file in the WhatsApp status folder is listed and its download icon copies it to the download folder. */
@RunWith(RobolectricTestRunner::class)
class WhatsAppTest {
    @Before
    fun setUp() = StubHost.prepare()

    @Test
    fun statusIsListedAndSavedToDownloads() {
        // Each byte is its index cut to 8 bits, so index 300 gives 44, and a copy that is shifted
        // or cut short will not match.
        val bytes = ByteArray(2500) { it.toByte() }
        // The folder is created before the first write, and the second file reuses it.
        val status = File(Constants.WHATSAPP_DEFAULT_PATH, "f8status.mp4").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        val upper = File(Constants.WHATSAPP_DEFAULT_PATH, "f8clip.MP4").apply { writeBytes(bytes) }
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        WhatsAppFileActivity.start(home)
        // The start helper only asks the host to launch the screen; Robolectric records that
        // intent, and building from it keeps its extras.
        val intent = shadowOf(home).nextStartedActivity
        val activity = Robolectric.buildActivity(WhatsAppFileActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows bind asynchronously, so once position 1 exists, both rows are there.
        StubHost.waitFor("status rows") { list.findViewHolderForAdapterPosition(1) != null }
        // An upper-case .MP4 status is a video too: it is saved to the video folder.
        for (file in listOf(status, upper)) {
            // Row order is not assumed: single fails unless exactly one of the two rows shows this
            // file's name.
            val row = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
                .single { it.findViewById<android.widget.TextView>(R.id.tvFileName).text.toString() == file.name }
            row.findViewById<android.view.View>(R.id.ivWhatsAppDownload).performClick()
            val saved = File(GDownload.getVideoDownloadPath() + file.name)
            // The copy may still be growing, so reading it before it reaches full length would
            // compare a partial file.
            StubHost.waitFor("saved copy of ${file.name}") { saved.length() == bytes.size.toLong() }
            assertArrayEquals(bytes, saved.readBytes())
        }
    }
}
