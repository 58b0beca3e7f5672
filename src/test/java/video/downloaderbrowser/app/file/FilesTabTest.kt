/*
 * Exercises the Files tab by hosting GP3FileListFragment in a bare activity and placing real files
 * in the download folders first. Tests wait with StubHost.waitFor until the fragment's background
 * scan has filled the adapters and bound rows, then tap rows, menus and dialogs. They check the
 * started activities, the adapter data, the selection list and what survives a recreate. The
 * picture test instead calls the library's file-action callback directly.
 */
package video.downloaderbrowser.app.file

import android.media.MediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import android.view.View
import android.view.ViewGroup
import me.vd.lib.file.manager.widget.FileItemContentView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.download.core.GDownload
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.PictureModel
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyMultiRvAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.StubHost
import video.downloaderbrowser.app.file.browse.ImageBrowseActivity
import video.downloaderbrowser.app.player.MediaPlayerLocalActivity
import java.io.File

/** The Files tab through the app's own fragments and callback, with files the test puts in the download folders. */
@RunWith(RobolectricTestRunner::class)
class FilesTabTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * controller, activity and files are all set by openFiles and are replaced on each call.
     */
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var activity: AppCompatActivity
    private lateinit var files: GP3FileListFragment

    @Before
    fun setUp() = StubHost.prepare()

    /**
     * Writes 2048 bytes counting 0..255 and wrapping, and registers a 5000 ms duration for the
     * path so the player and the list can read it as media.
     */
    private fun put(dir: String, name: String) = File(dir, name).apply {
        parentFile!!.mkdirs()
        writeBytes(ByteArray(2048) { it.toByte() })
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
    }

    private fun openFiles() {
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        activity = controller.get()
        files = GP3FileListFragment()
        // commitNow attaches the fragment synchronously, so its views exist as soon as openFiles
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, files).commitNow()
    }

    /**
     * Null until the tab's fragment view, its RecyclerView and the holder at pos all exist, which
     * lets waitFor poll it.
     */
    private fun row(tab: Int, pos: Int) = files.listFragments[tab].view?.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(pos)?.itemView

    private fun tap(v: View) {
        // Clicks the first FileItemContentView found depth-first inside the row, or the row itself
        // when there is none.
        fun find(x: View): View? = if (x is FileItemContentView) x else (x as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        (find(v) ?: v).performClick()
    }

    @Test
    fun tappingAVideoStartsThePlayer() {
        val clip = put(GDownload.getVideoDownloadPath(), "f2clip.mp4")
        openFiles()
        // The clip's index in tab 1's adapter data, or -1 while that adapter is missing or not an
        // EasyMultiRvAdapter.
        val vid = { (files.listFragments[1].fileAdapter as? EasyMultiRvAdapter<*>)?.data?.indexOfFirst { (it as MediaModel).mediaLocalPath == clip.path } ?: -1 }
        StubHost.waitFor("video row") { vid() >= 0 && row(1, vid()) != null }
        tap(row(1, vid())!!)
        val player = shadowOf(app).nextStartedActivity
        assertEquals(MediaPlayerLocalActivity::class.java.name, player.component!!.className)
        // Share: the player's share button sends the playing video.
        // FileProvider keeps each authority's roots from the first test in this JVM, whose temporary folders differ.
        org.robolectric.util.ReflectionHelpers.getStaticField<MutableMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
        val screen = Robolectric.buildActivity(MediaPlayerLocalActivity::class.java, player).setup().get()
        screen.findViewById<View>(me.vd.lib.videoplayer.R.id.ivShare).performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_SEND to "video/*", share.action to share.type)
    }

    /** A video deleted from its row menu leaves the All tab too, so edit mode's select-all can't pick it. */
    @Test
    fun deletedVideoLeavesAllTabAndSelection() {
        val clip = put(GDownload.getVideoDownloadPath(), "f3clip.mp4")
        openFiles()
        fun listed(tab: Int) = (files.listFragments[tab].fileAdapter as? EasyMultiRvAdapter<*>)?.data?.any { (it as MediaModel).mediaLocalPath == clip.path } == true
        // Tab 0 is the All tab and tab 1 lists videos; the clip must be in both before it is
        // deleted.
        StubHost.waitFor("rows") { listed(0) && listed(1) && row(1, 0) != null }
        row(1, 0)!!.findViewById<View>(R.id.ivMenuMore).performClick()
        val sheet = { activity.supportFragmentManager.findFragmentByTag("file_menu") as androidx.fragment.app.DialogFragment? }
        StubHost.waitFor("file menu") { sheet()?.dialog?.isShowing == true }
        sheet()!!.dialog!!.findViewById<View>(R.id.vgFileDelete).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion must remove the file and both list entries before select-all is tried.
        StubHost.waitFor("gone from both tabs") { !clip.exists() && !listed(1) && !listed(0) }
        files.requireView().findViewById<View>(R.id.iv_edit_file).performClick()
        files.requireView().findViewById<View>(R.id.ll_select_all).performClick()
        assertFalse(clip.path in me.vd.lib.file.manager.manager.FileManager.instance.selectMediaModelList)
    }

    /** A row menu open when the screen is recreated, as on rotation, has lost its file, so it closes instead of crashing. */
    @Test
    fun rowMenuClosesWhenScreenIsRecreated() {
        put(GDownload.getVideoDownloadPath(), "f4clip.mp4")
        openFiles()
        StubHost.waitFor("rows") { row(1, 0) != null }
        row(1, 0)!!.findViewById<View>(R.id.ivMenuMore).performClick()
        StubHost.waitFor("file menu") { activity.supportFragmentManager.findFragmentByTag("file_menu") != null }
        // recreate() rebuilds the activity as a configuration change does, restoring its
        // fragments.
        val recreated = controller.recreate().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(recreated.supportFragmentManager.findFragmentByTag("file_menu"))
    }

    /** No Files tab lists pictures (the download-folder scan takes only .apk from the picture folder), so this enters at the tap's callback. */
    @Test
    fun openingAPictureStartsTheViewer() {
        // Two pictures are written to the file download folder, with models pointing at them.
        val pics = listOf("a.jpg", "b.jpg").map { n -> PictureModel().apply { mediaLocalPath = put(GDownload.getFileDownloadPath(), n).path } }
        openFiles()
        // Acts as a tap on the second picture with the whole list, so the viewer should open at
        // index 1 with the same list.
        FileLibApi.instance.fileActionCallback!!.onFileContentClick(activity, pics[1], pics, 1)
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(ImageBrowseActivity::class.java.name, viewer.component!!.className)
        assertEquals(1, viewer.getIntExtra("image_index", -1))
        assertEquals(pics, ImageBrowseActivity.mediaList)
    }
}
