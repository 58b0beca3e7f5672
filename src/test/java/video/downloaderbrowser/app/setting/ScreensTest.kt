/*
 * Drives several app screens under Robolectric against StubHost: settings, language choice,
 * feedback, the browser's no-video flow and the watermark link parser. Feedback that reaches the
 * stub is read back from the feedback.jsonl state file, one record per line, and matched by a text
 * each test puts in. Lists are laid out at a fixed size so their rows can be clicked. Asynchronous
 * results are awaited by idling the main looper until a condition holds or 10 s pass.
 */
package video.downloaderbrowser.app.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import me.dt.libbase.io.sp.SpUtils
import me.dt.libbase.mmkv.MMKVManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import video.downloaderbrowser.app.MainActivity
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.StubHost
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.businessmodule.webview.LocalWebViewHelper
import video.downloaderbrowser.app.language.LanguagesActivity
import video.downloaderbrowser.app.model.home.HomeWebsiteModel
import video.downloaderbrowser.app.model.vo.AppConfigVO
import video.downloaderbrowser.app.setting.feedback.FeedbackActivity
import video.downloaderbrowser.app.watermark.WatermarkHandleActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
/** Settings, language, feedback, the browser's "no video found" and the TikTok watermark screen. */
class ScreensTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubHost.prepare()
    }

    /**
     * Returns the records containing mark. A missing state file gives an empty list, and blank
     * lines are ignored.
     */
    private fun feedbacks(mark: String): List<String> = allFeedbacks().filter { it.contains(mark) }

    private fun allFeedbacks(): List<String> =
        StubHost.stateFile("feedback.jsonl").let { if (it.exists()) it.readLines().filter { l -> l.isNotBlank() } else emptyList() }

    /**
     * Polls for up to 10 s, idling the main looper each round, then asserts the condition, so a
     * timeout fails the test with an assertion error.
     */
    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        assertTrue(cond())
    }

    /**
     * An exact 1080x1920 measure and layout binds holders for every row that fits. The !! fails if
     * a row lies below that height.
     */
    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun downloadLocationShowsRealFolderAndPrivacyOpensInAppPage() {
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val rows = rows(a.findViewById(R.id.rv_language))
        val folder = app.filesDir.absolutePath + File.separator + "download" + File.separator
        // Row 1 shows the download folder under filesDir, ending in a separator.
        assertEquals(folder, rows[1].findViewById<TextView>(R.id.tv_content).text.toString())
        // Row 2 opens the privacy page inside the app, and the web view must load exactly the URL
        // passed as extra_url.
        rows[2].performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SimpleWebViewActivity::class.java.name, next.component!!.className)
        val web = Robolectric.buildActivity(SimpleWebViewActivity::class.java, next).setup().get()
        assertEquals(next.getStringExtra("extra_url"), shadowOf(web.findViewById<android.webkit.WebView>(R.id.wv)).lastLoadedUrl)
    }

    @Test
    fun choosingIndonesianStoresItAndRestartsMainInThatLocale() {
        val a = Robolectric.buildActivity(LanguagesActivity::class.java).setup().get()
        // Row 1 is Indonesian. The choice is confirmed with the title menu button.
        rows(a.findViewById(R.id.rv_language))[1].performClick()
        a.findViewById<TextView>(R.id.btn_title_menu).performClick()
        assertEquals("in", MMKVManager.getInstance().getString(null, "KEY_LANGUAGE_SELECTED", ""))
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The flags must equal exactly NEW_TASK or CLEAR_TASK, so Main restarts as a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        val again = Robolectric.buildActivity(LanguagesActivity::class.java).setup().get()
        // Java reports Indonesian as either "in" or "id" depending on the runtime, so both are
        // accepted.
        assertTrue(again.resources.configuration.locales[0].language in setOf("in", "id"))
        assertEquals("Bahasa", again.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    private fun send(a: FeedbackActivity, email: String, text: String) {
        a.findViewById<EditText>(R.id.et_email).setText(email)
        a.findViewById<EditText>(R.id.et_content).setText(text)
        // iv_menu is the send button.
        a.findViewById<View>(R.id.iv_menu).performClick()
    }

    /**
     * Title of the latest dialog; the !! fails if no dialog was shown.
     */
    private fun dialogTitle() = ShadowDialog.getLatestDialog()!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    @Test
    fun feedbackChecksEmailSendsOnceAndRefusesWithinFiveMinutes() {
        // Clears the last feedback time so the five-minute limit does not block the first send.
        SpUtils.put(app, "sp_file_name", "KEY_FEEDBACK_TIME", 0L)
        val a = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        send(a, "not-an-email", "hello")
        // A malformed address is refused with the email-format dialog before anything is sent.
        assertEquals(app.getString(R.string.feedback_error_email_format_title), dialogTitle())
        send(a, "user@mail.example", "the player stops")
        await { a.findViewById<View>(R.id.inc_success).visibility == View.VISIBLE }
        assertEquals(1, feedbacks("the player stops").size)
        // The stored record holds the text but not the email address.
        assertTrue(!feedbacks("the player stops")[0].contains("user@mail.example"))
        val b = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // A second screen within five minutes is refused with the time-limit dialog and stores
        // nothing.
        send(b, "user@mail.example", "again")
        assertEquals(app.getString(R.string.feedback_error_time_limit_title), dialogTitle())
        assertEquals(0, feedbacks("again").size)
    }

    @Test
    fun noVideoFoundSendsPageUrlThenOffersSuggestedSites() {
        // Two suggested sites, whose order the dialog must keep.
        VDApplication.currentAppConfig = AppConfigVO().apply {
            listRecommendApp = listOf(HomeWebsiteModel().apply { name = "Vimeo"; url = "https://vimeo.com" },
                HomeWebsiteModel().apply { name = "Sample"; url = StubHost.baseUrl + "pages/index.html" })
        }
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val a = controller.get()
        val page = StubHost.baseUrl + "pages/novideo.html"
        LocalWebViewHelper.handleNoVideoFound(a, page)
        shadowOf(Looper.getMainLooper()).idle()
        val fd = a.supportFragmentManager.findFragmentByTag("feedbackDialog") as DialogFragment
        // Sending feedback stores one record with the page URL, then opens the suggested-sites
        // dialog.
        fd.dialog!!.findViewById<View>(R.id.btnFeedback).performClick()
        await { a.supportFragmentManager.findFragmentByTag("suggestWebsiteDialog") != null }
        assertEquals(1, feedbacks(page).size)
        val sd = a.supportFragmentManager.findFragmentByTag("suggestWebsiteDialog") as DialogFragment
        shadowOf(Looper.getMainLooper()).idle()
        val names = rows(sd.dialog!!.findViewById(R.id.recyclerView)).map { it.findViewById<TextView>(R.id.tvWebsiteName).text.toString() }
        assertEquals(listOf("Vimeo", "Sample"), names)
        // A feedback dialog open when the screen is recreated, as on rotation, closes instead of crashing.
        LocalWebViewHelper.handleNoVideoFound(a, page)
        shadowOf(Looper.getMainLooper()).idle()
        val recreated = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The recreated screen has no feedback dialog restored.
        assertNull(recreated.supportFragmentManager.findFragmentByTag("feedbackDialog"))
    }

    @Test
    fun tiktokLinkFromClipboardParsesToWatermarkDialogOtherLinksToast() {
        val link = "https://www.tiktok.com/@someone/video/7000000000000000001"
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("l", link))
        val a = Robolectric.buildActivity(WatermarkHandleActivity::class.java,
            Intent(app, WatermarkHandleActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val input = a.findViewById<EditText>(R.id.etInput)
        assertEquals(link, input.text.toString())
        a.findViewById<View>(R.id.btn_parse).performClick()
        // A link to the supported site opens the video_chose dialog with no error toast.
        await { a.supportFragmentManager.findFragmentByTag("video_chose") != null }
        assertNull(ShadowToast.getTextOfLatestToast())
        input.setText("https://vimeo.com/123")
        a.findViewById<View>(R.id.btn_parse).performClick()
        // Another site's link is rejected with a toast at once, without any waiting.
        assertEquals(app.getString(R.string.watermark_error_website), ShadowToast.getTextOfLatestToast())
    }
}
