/*
 * Drives the whole app under Robolectric against the stub server that StubHost runs. Each test
 * prepares settings in setUp and usually enters through start(), which follows the manifest's
 * launcher into MainActivity and waits for the server's site list to appear. It then clicks views
 * or dialogs and checks which screens were started. Started intents pile up in one shared queue,
 * so started() is called to drain stale ones before the action whose result is asserted. Tests
 * that change version.json or the premium flag put them back in finally blocks.
 */
package video.downloaderbrowser.app

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import me.dt.libbase.mmkv.MMKVManager
import me.vd.android.lib_router.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.model.vo.AppConfigVO
import video.downloaderbrowser.app.update.VersionHelper
import video.downloaderbrowser.app.user.CurrentUserHelper
import video.downloaderbrowser.app.widget.dialog.RateDialog
import java.io.File
import java.time.Duration

/** The start: launcher to the Home tab, tabs, clipboard, intro, rate and update dialogs, home menu, home grid, registration, router, analytics. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by start(); dialog() reads it, so dialog() only works after start().
     */
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        StubHost.prepare()
        // Clears VersionHelper's showing state so the update dialog is not already marked as shown
        // when a test begins.
        VersionHelper.resetShowing()
    }

    /**
     * Advances the main looper by 100 ms of fake time and then sleeps 50 ms of real time so
     * background threads can post results, for up to 8 real seconds. With the default condition it
     * never returns early, so a bare settle() always takes the full 8 s.
     */
    private fun settle(until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + 8000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    private fun texts(a: Activity) = StubHost.texts(a.window.decorView)

    /**
     * Returns null when no fragment has the tag; a fragment with that tag that is not a
     * DialogFragment would throw on the cast.
     */
    private fun dialog(tag: String) = main.get().supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Starts the manifest's launcher and follows it to MainActivity with the Home list loaded. */
    private fun start(): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Builds whatever activity the manifest names as launcher, without assuming its class, and
        // runs it to resumed.
        Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity is built from the launcher's own intent so any extras it passed are kept.
        main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        // "Vimeo" only appears once the Home list has been filled from the server, so this marks
        // the end of startup.
        settle { texts(main.get()).contains("Vimeo") }
        return main.get()
    }

    /**
     * Pops every queued started intent, leaving the queue empty, so a later call sees only what
     * happened in between.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Only views the RecyclerView has laid out are searched; first throws if no visible cell has
     * that name.
     */
    private fun cell(name: String): View {
        val grid = main.get().findViewById<RecyclerView>(R.id.rvContainer)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName).text == name }
    }

    @Test
    fun launcherReachesHomeWithServerSites() {
        val a = start()
        assertNotNull(a.supportFragmentManager.findFragmentByTag("TAG_MAIN_HOME"))
        assertTrue(texts(a).containsAll(listOf("TikTok", "Vimeo", "WhatsApp", "Sample videos")))
    }

    @Test
    fun filesTabShowsAndBackTwiceFinishes() {
        val a = start()
        a.findViewById<View>(R.id.vgFile).performClick()
        settle()
        assertTrue(a.supportFragmentManager.findFragmentByTag("TAG_MAIN_FILE")!!.isVisible)
        // The first back press must leave the activity running; only the second finishes it.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun tiktokLinkInClipboardOffersItsDialog() {
        start()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("", "https://www.tiktok.com/@user/video/123"))
        // Pausing and resuming makes the activity look at the clipboard again after the TikTok
        // link has been placed there.
        main.pause().resume()
        settle { dialog("find_tiktok_video_url") != null }
        assertNotNull(dialog("find_tiktok_video_url"))
    }

    @Test
    fun introOnFirstStartOnly() {
        start()
        val intro = started().first { it.component!!.className.endsWith("AppIntroActivity") }
        Robolectric.buildActivity(Class.forName(intro.component!!.className).asSubclass(Activity::class.java), intro).setup().get().finish()
        // A second MainActivity, built without the launcher, must not start the intro again.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(started().none { it.component!!.className.endsWith("AppIntroActivity") })
    }

    @Test
    fun rateDialogShownOnBackUntilRated() {
        val a = start()
        // The appraise config allows up to 3 showings with no interval and an open count between 0
        // and 99, so the next back press qualifies for the rate dialog.
        VDApplication.currentAppConfig = Gson().fromJson(
            "{\"appraiseConfig\":{\"maxShowRateTime\":3,\"showTimeInterval\":0,\"minOpenTime\":0,\"maxOpenTime\":99,\"download\":-1}}",
            AppConfigVO::class.java)
        a.onBackPressed()
        settle()
        val rate = dialog("rateDialog") as RateDialog
        // Five stars followed by submit is expected to open a store page, found by an ACTION_VIEW
        // intent whose data holds the package name.
        rate.scoreStarView!!.setScore(5)
        rate.dialog!!.findViewById<View>(R.id.tvSubmit).performClick()
        assertTrue(started().any { it.action == Intent.ACTION_VIEW && it.dataString!!.contains(app.packageName) })
        assertFalse(RateDialog.shouldShowRateDialog())
    }

    @Test
    fun newerForcedVersionShowsUndismissableUpdate() {
        // dataDir is one copy of the server data shared by the whole JVM, so the edit is undone in
        // finally to keep other tests on the original version.
        val file = File(StubHost.dataDir, "version.json")
        val saved = file.readText()
        // The current and forced version codes are both raised to 30, and showDialog is turned
        // off, so the forced update must show on its own.
        file.writeText(saved.replace("\"curVersionCode\": 18", "\"curVersionCode\": 30")
            .replace("\"forceVersionCode\": 0", "\"forceVersionCode\": 30").replace("\"showDialog\": true", "\"showDialog\": false"))
        try {
            start()
            settle { dialog("updateDialog") != null }
            val update = dialog("updateDialog")!!
            assertTrue(update.dialog!!.isShowing)
            assertEquals(View.GONE, update.dialog!!.findViewById<View>(R.id.ivDialogClose).visibility)
            // A full back-key press (down and up) is sent to the dialog, which must stay showing
            // because the update is forced.
            update.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            update.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            assertTrue(update.dialog!!.isShowing)
            // Drains earlier intents so only the action button's store intent is checked.
            started()
            update.dialog!!.findViewById<View>(R.id.btnDialogAction).performClick()
            assertTrue(started().any { it.dataString!!.contains("details?id=" + app.packageName) })
        } finally {
            file.writeText(saved)
        }
    }

    @Test
    fun homeMenuOpensSettings() {
        val a = start()
        a.findViewById<View>(R.id.vgFile).performClick()
        settle()
        // The menu button sits on the Files tab, so that tab is opened first.
        a.findViewById<View>(R.id.fileMenuBtnIv).performClick()
        settle { dialog("homeMenu") != null }
        started()
        dialog("homeMenu")!!.dialog!!.findViewById<View>(R.id.ll_setting).performClick()
        assertTrue(started().any { it.component!!.className.endsWith("setting.SettingActivity") })
    }

    @Test
    fun gridCellsOpenBrowserOrStatusSaver() {
        start()
        started()
        cell("Vimeo").performClick()
        // single() also checks that the click started exactly one activity.
        val web = started().single()
        assertTrue(web.component!!.className.endsWith("WebviewActivity"))
        assertTrue(web.extras.toString().contains("https://vimeo.com"))
        cell("WhatsApp").performClick()
        assertTrue(started().single().component!!.className.endsWith("WhatsAppFileActivity"))
        cell("Facebook").performClick()
        val guide = started().single()
        assertTrue(guide.component!!.className.endsWith("SimpleWebViewActivity"))
        // Facebook has no direct site here; its cell opens the stub server's instruction page
        // instead.
        assertTrue(guide.getStringExtra("extra_url")!!.startsWith(StubHost.baseUrl + "pages/instruction.html"))
    }

    @Test
    fun premiumButtonOpensSubscribePageForFreeUser() {
        val a = start()
        started()
        a.findViewById<View>(R.id.ivPremium).performClick()
        assertTrue(started().single().component!!.className.endsWith("SubscribeIntroActivity"))
        // "Back to browser" shows while a browser page is open, and goes when it is closed.
        cell("Vimeo").performClick()
        // The browser is built from the intent the Vimeo cell queued, so MainActivity sees a live
        // browser page.
        val web = Robolectric.buildActivity(me.vd.lib.browser.webview.WebviewActivity::class.java, started().single()).setup()
        settle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.fl_back_web_browser).visibility)
        web.pause().stop().destroy()
        assertEquals(View.GONE, a.findViewById<View>(R.id.fl_back_web_browser).visibility)
    }

    /**
     * True if a view with the given id is found under v along a path of visible views; the
     * starting view's own visibility is ignored. For example, a bar inside a GONE container counts
     * as not shown even though the bar itself is VISIBLE.
     */
    private fun shown(v: View, id: Int, root: Boolean = true): Boolean = (root || v.visibility == View.VISIBLE) &&
        (v.id == id || (v is android.view.ViewGroup && (0 until v.childCount).any { shown(v.getChildAt(it), id, false) }))

    @Test
    fun premiumUserGetsNoPremiumBarAndNoAd() {
        val a = start()
        val home = a.supportFragmentManager.findFragmentByTag("TAG_MAIN_HOME")!!.view!!
        fun homeBar(): Boolean {
            // Scrolls to the last Home item so the row holding the premium bar gets bound, if
            // there is one.
            home.findViewById<RecyclerView>(R.id.recyclerView).run { scrollToPosition(adapter!!.itemCount - 1) }
            settle { shown(home, R.id.vPrimiumBar) }
            return shown(home, R.id.vPrimiumBar)
        }
        assertTrue(homeBar())
        a.findViewById<View>(R.id.vgFile).performClick()
        settle()
        val files = a.supportFragmentManager.findFragmentByTag("TAG_MAIN_FILE")!!.view!!
        val ads = me.vd.lib.browser.base.WebViewManager.getInstance().premiumUtil!!
        assertTrue(shown(files, R.id.primiumBarFl) && ads.isShowAd())
        try {
            MMKVManager.getInstance().put(null, "KEY_IS_PREMIUM", true)
            // Stored flag plus event: the screens are expected to react to the event by reading
            // the new flag.
            org.greenrobot.eventbus.EventBus.getDefault().post(video.downloaderbrowser.app.gpbilling.PremiumStateChangeEvent())
            settle { !shown(files, R.id.primiumBarFl) }
            assertFalse(shown(files, R.id.primiumBarFl) || ads.isShowAd())
            a.onBackPressed()
            // Back returns to the Home tab, whose bar must now be gone as well.
            assertFalse(homeBar())
        } finally {
            // The premium flag is reset so later tests run as a free user.
            MMKVManager.getInstance().put(null, "KEY_IS_PREMIUM", false)
        }
    }

    @Test
    fun registrationKeepsUserId() {
        // Reflection empties CurrentUserHelper's cached user so start() has to register a new one.
        val cached = CurrentUserHelper::class.java.getDeclaredField("user").apply { isAccessible = true }
        cached.set(CurrentUserHelper.instance, null)
        start()
        settle { CurrentUserHelper.instance.getUserId() != 0L }
        val id = CurrentUserHelper.instance.getUserId()
        assertTrue(id >= 10001)
        // Clearing the cache again checks that the id does not live only in that cached object.
        cached.set(CurrentUserHelper.instance, null)
        assertEquals(id, CurrentUserHelper.instance.getUserId())
    }

    @Test
    fun taskUrlRunsItsTask() {
        // The task URL's %20 must be decoded, so the toast text has a plain space.
        Router.task().start("vdrouter://task/toast?msg=Hello%20router")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Hello router", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eventReachesAnalyticsLog() {
        // Resetting the flag makes init() run its setup again in this test.
        VDDTUtil.initialized = false
        VDDTUtil.init()
        val log = StubHost.stateFile("analytics.log")
        repeat(10) { VDDTUtil.onDT("r8_probe", mapOf("n" to it)) }
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 real seconds, because the events reach the server's log file
        // asynchronously.
        while (!(log.exists() && log.readText().contains("r8_probe")) && System.currentTimeMillis() < end) Thread.sleep(100)
        assertTrue(log.readText().contains("r8_probe"))
    }
}
