/*
 * Tests the Files tab of the file library under Robolectric. openFiles sets up FilesTestEnv for a
 * device id and empties FileManager's lists and selection. It then adds CommonFileListFragment to
 * a fresh activity, waits until load states 0 and 2 are set, writes small files into the download
 * folders and registers a model for each. Tests read the paths each tab's FileAdapter shows, drive
 * the row menu and edit bar by clicking views, and check both the files on disk and the lists.
 */
package me.vd.lib.file.manager

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import kotlinx.coroutines.runBlocking
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.file.manager.ui.adapter.FileAdapter
import me.vd.lib.file.manager.ui.fragment.BaseFileFragment
import me.vd.lib.file.manager.ui.fragment.CommonFileListFragment
import me.vd.lib.file.manager.ui.fragment.VideoListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileListTest {

    private lateinit var activity: AppCompatActivity
    private lateinit var list: CommonFileListFragment

    /** The Files tab as the library builds it: the download folders get files, a finished download registers each one. */
    private fun openFiles(device: String, vararg names: String): List<MediaModel> {
        // Runs first so FileLibApi already has the stub server URL and callback when the fragment
        // is built.
        val app = FilesTestEnv.setUp(device)
        // FileManager.instance outlives a single test in the process, so its lists and selection
        // are emptied here; otherwise files from an earlier test would show up in these
        // assertions.
        FileManager.instance.listVideo.clear()
        FileManager.instance.listAudio.clear()
        FileManager.instance.clearAllSelectMediaModel()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        list = CommonFileListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        // Files are registered only after load states 0 and 2 are set, so they are added after the
        // initial load.
        FilesTestEnv.waitFor("MediaStore load") { FileManager.instance.getLoadState(0) && FileManager.instance.getLoadState(2) }
        return names.map { name ->
            val audio = name.endsWith(".mp3")
            // The extension alone picks the kind: a name ending in .mp3 goes to download/audio as
            // an AudioModel, anything else to download/video as a VideoModel.
            val dir = File(app.filesDir, if (audio) "download/audio" else "download/video").apply { mkdirs() }
            // 1024 bytes holding 0 to 255 four times; mediaSize is read back from the file so it
            // matches the disk.
            val file = File(dir, name).apply { writeBytes(ByteArray(1024) { it.toByte() }) }
            (if (audio) AudioModel() else VideoModel()).apply {
                // Models come back in the order of names, so callers can destructure them by
                // position.
                mediaLocalPath = file.path; mediaName = name; mediaSize = file.length(); mediaCreateTime = file.lastModified()
                FileManager.instance.addMediaFile(this)
            }
        }
    }

    /**
     * The paths the tab's FileAdapter holds, or an empty list when the adapter is null or of
     * another type.
     */
    private fun shown(tab: BaseFileFragment) = (tab.fileAdapter as? FileAdapter)?.listDatas?.map { it.mediaLocalPath } ?: emptyList()
    /**
     * Index 1 of listFragments is the video tab; index 2 is used as the audio tab.
     */
    private fun videoTab() = list.listFragments[1] as VideoListFragment
    private fun rv(tab: BaseFileFragment) = tab.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun listsShowFilesByTypeAndTheGridSwitchIsKept() {
        FilesTestEnv.setUp("f1")
        // Stores view type 1 before the screen opens so the single toggle below has a known
        // starting point.
        MMKVManager.getInstance().put(null, "KEY_VIDEO_VIEW_TYPE", 1)
        val (video, audio) = openFiles("f1", "f1clip.mp4", "f1song.mp3")
        FilesTestEnv.waitFor("lists by type") { shown(videoTab()) == listOf(video.mediaLocalPath) && shown(list.listFragments[2]) == listOf(audio.mediaLocalPath) }

        // One toggle moves view type 1 to 2, stores it and gives the video list a
        // GridLayoutManager.
        videoTab().changeViewType(ImageView(activity))
        assertEquals(2, MMKVManager.getInstance().getInt(null, "KEY_VIDEO_VIEW_TYPE", 1))
        assertTrue(rv(videoTab()).layoutManager is GridLayoutManager)

        // A second fragment in a new activity must read the stored type and start in grid layout,
        // so the choice outlives the screen.
        val again = CommonFileListFragment()
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, again).commitNow()
        FilesTestEnv.waitFor("grid kept") { (again.listFragments[1].view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager) is GridLayoutManager }
    }

    @Test
    fun renameAndDeleteChangeTheFileAndTheList() {
        val (video) = openFiles("f3", "f3clip.mp4")
        val old = File(video.mediaLocalPath!!)
        // Row 0 must be laid out first because the menu is opened from its ivMenuMore view.
        FilesTestEnv.waitFor("row") { rv(videoTab()).findViewHolderForAdapterPosition(0) != null }
        // Opens row 0's menu and waits until the sheet tagged file_menu is showing its dialog. It
        // then clicks the given item and idles the main looper so the click's work runs.
        fun menu(item: Int) {
            rv(videoTab()).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivMenuMore).performClick()
            val sheet = { activity.supportFragmentManager.findFragmentByTag("file_menu") as DialogFragment? }
            FilesTestEnv.waitFor("file menu") { sheet()?.dialog?.isShowing == true }
            sheet()!!.dialog!!.findViewById<View>(item).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        menu(R.id.vgFileRename)
        // Rename shows an AlertDialog with etInput; confirming must rename the file inside its own
        // folder.
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        input.findViewById<EditText>(R.id.etInput)!!.setText("f3renamed.mp4")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val renamed = File(old.parentFile, "f3renamed.mp4")
        assertTrue(renamed.exists())
        assertFalse(old.exists())
        // The list must show only the new path, with no row left for the old one.
        FilesTestEnv.waitFor("renamed row") { shown(videoTab()) == listOf(renamed.path) }

        // Delete asks for confirmation first; the positive button of the latest dialog carries it
        // out.
        menu(R.id.vgFileDelete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        FilesTestEnv.waitFor("deleted") { !renamed.exists() }
    }

    @Test
    fun editModeMovesTwoFilesToThePrivateFolderAndSharesBothInOneIntent() {
        FilesTestEnv.setUp("f4")
        // The private folder is created first because the move at the end of this test needs it.
        assertTrue(runBlocking { PrivateFolderManager.instant.createPrivateFolder("1234", "f4@example.com") })
        val files = openFiles("f4", "f4a.mp4", "f4b.mp4").map { File(it.mediaLocalPath!!) }
        FilesTestEnv.waitFor("two rows") { shown(videoTab()).size == 2 }
        val root = list.requireView()
        // Turns the pager to the video page so edit mode and select-all act on the two video rows.
        root.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        root.findViewById<View>(R.id.iv_edit_file).performClick()
        root.findViewById<View>(R.id.ll_select_all).performClick()
        assertEquals(2, FileManager.instance.selectMediaModelList.size)

        root.findViewById<View>(R.id.ll_share_file).performClick()
        // Share must start a chooser wrapping one ACTION_SEND_MULTIPLE intent that carries both
        // files as two stream URIs.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(2, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)

        // Moving removes each .mp4 and, as the next check expects, leaves a file at the same path
        // without the suffix.
        root.findViewById<View>(R.id.ll_move_file).performClick()
        FilesTestEnv.waitFor("moved") { files.none { it.exists() } }
        files.forEach { assertTrue(File(it.path.removeSuffix(".mp4")).exists()) }
        // The moved files must also disappear from the video tab.
        FilesTestEnv.waitFor("video list emptied") { shown(videoTab()).isEmpty() }
    }
}
