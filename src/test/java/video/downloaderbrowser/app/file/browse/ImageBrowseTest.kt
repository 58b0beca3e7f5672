/*
 * Opens ImageBrowseActivity on three picture models at index 1 and checks that a fake drag pages
 * forward and that tapping the picture hides and then shows the title bar. It also checks that the
 * back button finishes the screen after posting the current position. The test registers itself on
 * EventBus only around the back click, so the position caught in reported comes from that click.
 */
package video.downloaderbrowser.app.file.browse

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import me.vd.lib.download.core.GDownload
import me.vd.lib.file.manager.model.file.PictureModel
import me.vd.master.file.browse.event.PicPositionChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.StubHost
import java.io.File
import java.time.Duration

/** The picture viewer pages through the pictures, a tap toggles its bar, its back button reports the position. */
@RunWith(RobolectricTestRunner::class)
class ImageBrowseTest {
    /**
     * Stays -1 unless a PicPositionChangeEvent arrives.
     */
    private var reported = -1

    @Subscribe
    fun onPosition(e: PicPositionChangeEvent) {
        // The position field is private, so it is read by reflection.
        reported = e.javaClass.getDeclaredField("picPosition").apply { isAccessible = true }.getInt(e)
    }

    @Before
    fun setUp() = StubHost.prepare()

    @Test
    fun viewerPagesTogglesBarAndReportsPosition() {
        // Only paths are set; no image files are written, so the test checks paging and not the
        // decoded pictures.
        ImageBrowseActivity.mediaList = (0..2).map { i -> PictureModel().apply { mediaLocalPath = File(GDownload.getFileDownloadPath(), "f7_$i.jpg").path } }
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity::class.java).putExtra("image_index", 1).putExtra("is_from", "")
        val activity = Robolectric.buildActivity(ImageBrowseActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.vp_pic)
        assertEquals(1, pager.currentItem)
        pager.beginFakeDrag()
        // Dragging left by 70% of the width is past halfway, so the pager should move from page 1
        // to page 2.
        pager.fakeDragBy(-pager.width * 0.7f)
        pager.endFakeDrag()
        // One second of fake time lets the settling animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, pager.currentItem)
        // ViewPager2's first child is its internal RecyclerView, which holds the page views.
        val pic = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.pv_pic)
        val bar = activity.findViewById<View>(R.id.inc_title)
        pic.performClick()
        assertEquals(View.GONE, bar.visibility)
        pic.performClick()
        assertEquals(View.VISIBLE, bar.visibility)
        EventBus.getDefault().register(this)
        // Unregistering in finally keeps this test object off the shared EventBus even if the
        // click throws.
        try {
            activity.findViewById<View>(R.id.iv_back).performClick()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertTrue(activity.isFinishing)
        assertEquals(2, reported)
    }
}
