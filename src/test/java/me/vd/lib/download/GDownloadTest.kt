/*
 * Runs the download library end to end under Robolectric against a stub HTTP server that each test
 * starts and stops. setUp starts the library, puts the video, file and audio folders under the
 * app's files directory and registers one listener that records each callback as a word in events.
 * Each test creates a task through BrowserDownloadManager, starts it and polls with waitFor.
 * waitFor idles the main looper so that work posted there can run. The saved file is then compared
 * with bytes fetched directly from the same URL, and the listener events and database row are
 * checked.
 */
package me.vd.lib.download

import android.os.Looper
import me.vd.lib.download.component.BrowserDownloadManager
import me.vd.lib.download.core.GDownload
import me.vd.lib.download.db.BrowserDownloadTaskDBManager
import me.vd.lib.download.listener.DownloadTaskListener
import me.vd.lib.download.model.DownloadData
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.download.model.task.HLSDownloadTask
import me.vd.lib.download.utils.VideoDownloadUrlInfoExtractor
import me.vd.lib.download.utils.filedownloader.FileDownloadServiceProxy
import okhttp3.Call
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GDownloadTest {
    private lateinit var server: StubServer
    /**
     * Holds callback names in arrival order; the tests check the first three entries, the last
     * one, how many progress entries there are and whether paused or deleted appeared.
     */
    private val events = mutableListOf<String>()
    private val listener = object : DownloadTaskListener {
        override fun onDownloadInvalid(t: AbstractDownloadTask) { events += "invalid" }
        override fun onDownloadCreated(t: AbstractDownloadTask) { events += "created" }
        override fun onDownloadStart(t: AbstractDownloadTask) { events += "start" }
        override fun onDownloadWaiting(t: AbstractDownloadTask) { events += "waiting" }
        override fun onDownloadPaused(t: AbstractDownloadTask) { events += "paused" }
        override fun onDownloadFailed(t: AbstractDownloadTask, id: Int, path: String?, e: Throwable?) { events += "failed" }
        override fun onDownloadProgressUpdate(t: AbstractDownloadTask) { events += "progress" }
        override fun onDownloadComplete(t: AbstractDownloadTask) { events += "complete" }
        override fun onDownloadDeleted(t: AbstractDownloadTask) { events += "deleted" }
    }

    @Before
    fun setUp() {
        // A new server for each test, so every URL below is built from its baseUrl().
        server = StubServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        GDownload.initDownloadLib(app, true)
        // All three folders share one root under filesDir; the first test expects the finished
        // file under the video path, so these setters run before any task is created.
        val dir = app.filesDir.absolutePath + "/download/"
        GDownload.setVideoDownloadPath(dir + "video/")
        GDownload.setFileDownloadPath(dir + "picture/")
        GDownload.setAudioDownloadPath(dir + "audio/")
        GDownload.registerDownloadTaskListener(listener)
    }

    @After
    fun tearDown() {
        GDownload.unregisterDownloadTaskListener(listener)
        // Clears the write limit the pause test sets, so that limit does not carry into the next
        // test even when that test fails before clearing it.
        FileDownloadServiceProxy.getImpl().clearWriteConrol()
        server.stop()
    }

    /**
     * Wraps the name and URL in DownloadData with fixed values for the other fields; the !! fails
     * the test at once if createNewDownload returns null.
     */
    private fun create(url: String, name: String) = BrowserDownloadManager.getInstance()
        .createNewDownload(DownloadData(0, name, url, "", "c=1", "http://page.example/watch"))!!

    /**
     * Polls cond for up to 20 seconds, idling the main looper before each 20 ms sleep; the final
     * idle and assert turn a timeout into a test failure instead of a hang.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cond())
    }

    /**
     * Fetches the same URL with a separate OkHttpClient to get the bytes the stub serves, which
     * are the expected file content; use closes the response.
     */
    private fun fetch(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.bytes() }

    @Test
    fun fileDownloadCompletesIntoVideoFolder() {
        val url = server.baseUrl() + "media/clip.mp4?size=300000"
        val task = create(url, "clip")
        task.start()
        // Both are awaited so that the event-order checks below already include the complete
        // callback.
        waitFor { task.downloadTaskStatus == 4 && "complete" in events }
        // The name "clip" is expected to come back as clip.mp4 in the video folder set in setUp.
        assertEquals(GDownload.getVideoDownloadPath() + "clip.mp4", task.destPath)
        assertArrayEquals(fetch(url), File(task.destPath).readBytes())
        // The size query asks the stub for 300000 bytes, and totalBytes must equal it.
        assertEquals(300000L, task.totalBytes)
        assertEquals(listOf("created", "waiting", "start"), events.take(3))
        assertEquals("complete", events.last())
        // The stored row for this source URL must record the same status 4 as the task.
        assertEquals(4, BrowserDownloadTaskDBManager.getInstance().getTasksWithSourceUrl(url)[0].download_status)
    }

    @Test
    fun hlsDownloadJoinsSegmentsInOrder() {
        val base = server.baseUrl() + "hls/show/"
        // segments=3 is read as three segments, which the loop below fetches as seg0.ts to seg2.ts
        // under the same base.
        val task = create(base + "master.m3u8?segments=3", "show")
        assertTrue(task is HLSDownloadTask)
        task.start()
        waitFor { task.downloadTaskStatus == 4 }
        val expected = ByteArrayOutputStream()
        // The expected output is the three segments joined in index order, so a download that
        // joins them in any other order fails the byte comparison.
        for (i in 0..2) expected.write(fetch(base + "seg$i.ts"))
        assertArrayEquals(expected.toByteArray(), File(task.destPath).readBytes())
        assertEquals(3, task.completedSegmentCount)
        // Exactly one progress event per segment, so three segments give three.
        assertEquals(3, events.count { it == "progress" })
        assertEquals(12000L, task.browserDownloadTaskModel.total_time)
    }

    @Test
    fun pauseThenResumeFinishesSameFileAndDeleteRemovesFileAndRow() {
        val url = server.baseUrl() + "media/long.mp4?size=1000000"
        // Sets a write limit of 256 * 1024 = 262144; the test relies on it to keep the
        // 1,000,000-byte body unfinished when pause() runs.
        FileDownloadServiceProxy.getImpl().setWriteContriol(256 * 1024)
        val task = create(url, "long.mp4")
        task.start()
        waitFor { task.transferredBytes > 0 }
        task.pause()
        waitFor { "paused" in events }
        val partial = File(task.destPath).length()
        // At least one byte and fewer than all 1,000,000 must be on disk, so the pause landed
        // mid-download.
        assertTrue(partial in 1..999_999)
        // The limit is lifted before resuming so the rest downloads without it.
        FileDownloadServiceProxy.getImpl().clearWriteConrol()
        // Starting the same task again must finish into the same destPath; the byte comparison
        // below fails if the file ends up with missing or extra bytes.
        task.start()
        waitFor { task.downloadTaskStatus == 4 }
        assertArrayEquals(fetch(url), File(task.destPath).readBytes())

        // Deleting must remove the file, the database row for this URL and the task's entry in the
        // completed list.
        BrowserDownloadManager.getInstance().deleteDownloadTask(task)
        waitFor { "deleted" in events }
        assertFalse(File(task.destPath).exists())
        assertFalse(BrowserDownloadTaskDBManager.getInstance().isSourceUrlExist(url))
        assertFalse(BrowserDownloadManager.getInstance().getCompletedDownloadTaskList(1).contains(task))
    }

    @Test
    fun headProbeReportsSizeAndType() {
        // The latch blocks until either callback fires; a failure also counts down, which leaves
        // headers null so the asserts fail instead of the wait timing out.
        val latch = CountDownLatch(1)
        var headers: Headers? = null
        // The size query makes the stub answer with Content-Length 4321; the second argument is
        // passed empty.
        VideoDownloadUrlInfoExtractor.requestUrlHeaderInfo(server.baseUrl() + "media/a.mp4?size=4321", "", object : VideoDownloadUrlInfoExtractor.ResponseCallback {
            override fun onResponse(call: Call, h: Headers) { headers = h; latch.countDown() }
            override fun onFailure(call: Call, e: IOException) { latch.countDown() }
        })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        assertEquals("4321", headers!!["Content-Length"])
        assertEquals("video/mp4", headers!!["Content-Type"])
    }
}
