/*
 * Opens the site centre page against a stub server and checks that it builds its tabs from the
 * server's config. setUp saves the server's base URL in MMKV under KEY_HOST before any activity
 * starts. The test takes the intent that AllWebsiteActivity.startActivity fires from a host
 * activity and builds the page from it. It waits for two tabs, Video and Social, then recreates
 * the page and checks that the grid still has sites.
 */
package me.vd.lib.site.center

import android.app.Activity
import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.site.center.listener.SiteCenterCallback
import me.vd.lib.site.center.model.HomeWebsiteModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import stubs.server.StubServer

/** The site centre lists the tabs of the server config. */
@RunWith(RobolectricTestRunner::class)
class SiteCenterTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        MMKVManager.init(RuntimeEnvironment.getApplication())
        MMKVManager.getInstance().put(null, "KEY_HOST", server.baseUrl())
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun listsTabsFromServerConfig() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AllWebsiteActivity.startActivity(host, false, "en", "US", object : SiteCenterCallback {
            override fun openUrl(webSite: HomeWebsiteModel?) {}
            override fun gotoSettingPage(activity: Activity?) {}
        })
        // Robolectric records the intent startActivity fired, so the page is built with exactly
        // the extras it set.
        val intent = shadowOf(host).nextStartedActivity
        val controller = Robolectric.buildActivity(AllWebsiteActivity::class.java, intent).setup()
        val tabs = waitForTabs(controller.get())
        assertEquals(2, tabs.tabCount)
        assertEquals("Video", tabs.getTabAt(0)!!.text.toString())
        assertEquals("Social", tabs.getTabAt(1)!!.text.toString())
        // A page rebuilt by the system after rotation still lists its tab's sites.
        waitForTabs(controller.recreate().get())
        // After recreation the grid must still hold sites, not just the tab strip.
        val grid = controller.get().findViewById<RecyclerView>(R.id.rvWebsites)
        assertTrue(grid.adapter!!.itemCount > 0)
    }

    /**
     * Polls for up to 10 seconds, idling the main looper after each 50 ms sleep, and returns the
     * layout even if it is still empty, leaving the count asserts to report the failure.
     */
    private fun waitForTabs(activity: AllWebsiteActivity): TabLayout {
        val tabs = activity.findViewById<TabLayout>(R.id.websiteTabLayout)
        val deadline = System.currentTimeMillis() + 10000
        while (tabs.tabCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return tabs
    }
}
