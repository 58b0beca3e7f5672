/*
 * Exercises the download list screen against StubHost. Downloads are created through
 * BrowserDownloadManager with URLs whose size query sets the file length. Rows are matched to
 * tasks by comparing each row's mediaLocalPath with the task's destPath. Running downloads are
 * kept slow by a write cap on FileDownloadServiceProxy, which tearDown removes so later tests run
 * at full speed. Tests drive the rows by click, long click and dialog button, then wait on task
 * status, list contents and files on disk.
 */
package video.downloaderbrowser.app.home.search.download

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.download.component.BrowserDownloadManager
import me.vd.lib.download.model.DownloadData
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.download.utils.filedownloader.FileDownloadServiceProxy
import me.vd.lib.file.manager.model.file.MediaModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.file.FileDownloadInitManager
import video.downloaderbrowser.app.StubHost
import video.downloaderbrowser.app.broadcast.NetworkChangeActivity
import video.downloaderbrowser.app.widget.CircleProgressView2
import android.widget.TextView
import java.io.File

/** The download screen and its rows, with downloads from the stub server. */
@RunWith(RobolectricTestRunner::class)
class DownloadActivityTest {
    private lateinit var activity: DownloadActivity

    @Before
    fun setUp() {
        StubHost.prepare()
        activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = FileDownloadServiceProxy.getImpl().clearWriteConrol()

    /**
     * Builds a task for the stub media URL with a page referer and starts it at once. The !! fails
     * the test if the manager returns no task.
     */
    private fun download(name: String, size: Int): AbstractDownloadTask =
        BrowserDownloadManager.getInstance().createNewDownload(DownloadData(0, name, StubHost.baseUrl + "media/$name?size=$size", "", "", "http://page.example/"))!!.apply { start() }

    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Local paths of the adapter's rows in list order; a task's row is located by finding its
     * destPath here.
     */
    private fun rows() = activity.adapter!!.listDatas.map { it.mediaLocalPath }
    private fun row(task: AbstractDownloadTask): View {
        val pos = rows().indexOf(task.destPath)
        // Measuring and laying out at 1080x2000 binds the visible holders. The !! fails if the row
        // is missing (index -1) or lies below that height.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun startRunning(name: String): AbstractDownloadTask {
        // Caps writes at 16 * 1024 = 16384, so a 4,000,000-byte file stays running long enough to
        // be seen, paused or deleted.
        FileDownloadServiceProxy.getImpl().setWriteContriol(16 * 1024)
        return download(name, 4_000_000).also { t -> StubHost.waitFor("running") { t.transferredBytes > 0 } }
    }

    @Test
    fun listsFinishedAndRunningAndDeletesSelectedAfterConfirm() {
        val apk = download("d4tool.apk", 3000)
        // Status 4 is what this test treats as finished.
        StubHost.waitFor("apk done") { apk.downloadTaskStatus == 4 }
        val running = startRunning("d4clip.mp4")
        StubHost.waitFor("both listed") { rows().containsAll(listOf(apk.destPath, running.destPath)) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.vgEmpty).visibility)
        // Only a move to mobile data while a download runs asks whether to go on.
        val started = shadowOf(RuntimeEnvironment.getApplication())
        // Drains the activities started so far, so the loop below sees only what each broadcast
        // starts.
        while (started.nextStartedActivity != null) Unit
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
            activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
            // Wi-Fi must start nothing, while mobile data must start NetworkChangeActivity.
            assertEquals(if (type == ConnectivityManager.TYPE_MOBILE) NetworkChangeActivity::class.java.name else null,
                started.nextStartedActivity?.component?.className)
        }

        // A long click selects the running row. The delete action then asks for confirmation,
        // which the positive button accepts.
        row(running).findViewById<View>(R.id.fileContentView).performLongClick()
        activity.findViewById<View>(R.id.ll_delete_file).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        StubHost.waitFor("running deleted") { running.destPath !in rows() }
        assertTrue(apk.destPath in rows())
        assertFalse(BrowserDownloadManager.getInstance().currentDownloadList.contains(running))
        // The running download's partial file is removed while the finished one's file stays.
        assertFalse(File(running.destPath).exists())
        assertTrue(File(apk.destPath).exists())

        // A finished download deleted from its row menu leaves the finished tasks too.
        BrowserDownloadManager.getInstance().deleteDownloadTask(apk)
        StubHost.waitFor("finished task dropped") { FileDownloadInitManager.findTaskByPath(apk.destPath) == null }
        assertFalse(File(apk.destPath).exists())
    }

    @Test
    fun runningRowShowsProgressAndPauses() {
        val running = startRunning("f5clip.mp4")
        StubHost.waitFor("row progress") {
            rows().contains(running.destPath) && row(running).findViewById<CircleProgressView2>(R.id.circleProgressView2).progress > 0
        }
        val state = row(running).findViewById<TextView>(R.id.tvDownloadState)
        // A running row's state text ends with the speed suffix "/s ", trailing space included.
        assertTrue(state.text.toString(), state.text.endsWith("/s "))

        // The control icon pauses a running task. Status 2 is what this test waits on as paused.
        row(running).findViewById<View>(R.id.ivMenuDownloadControl).performClick()
        StubHost.waitFor("paused") { running.downloadTaskStatus == 2 }
        StubHost.waitFor("row shows paused") { row(running).findViewById<TextView>(R.id.tvDownloadState).text == activity.getString(com.vd.lib_pub_sdk.R.string.tip_download_stop) }
    }
}
