/*
 * Drives the browser's search, bookmark and history screens and checks what they save and list.
 * initBrowser resets WebViewManager for each test but puts back the first database of the process
 * and clears its tables, so tests share one database and each starts empty. setUp starts a stub
 * server and stores its address as the suggestion host in MMKV. waitFor polls a condition while
 * advancing the main looper. texts reads the visible labels of a RecyclerView's children in screen
 * order.
 */
package me.vd.lib.browser

import android.app.Activity
import android.app.Application
import kotlin.concurrent.thread
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.browser.api.SettingCallback
import me.vd.lib.browser.api.WebSiteModel
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.service.loader.ServicesLoader
import java.util.Locale
import me.vd.lib.browser.bookmark.BookMarkActivity
import me.vd.lib.browser.bookmark.BookMarkManager
import me.vd.lib.browser.bookmark.edit.BookMarkEditActivity
import me.vd.lib.browser.history.HistoryActivity
import me.vd.lib.browser.model.repository.WebBrowserRepository
import me.vd.lib.browser.search.SearchActivity
import me.vd.lib.browser.webview.WebviewActivity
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
import stubs.server.StubServer

/** As the app does at start; the repository keeps the first database of the process, so tests share it, emptied. */
private var processDb: me.vd.lib.browser.model.db.VDDataBase? = null

/**
 * Called in setUp here and in BrowserPageTest. On the first call it keeps the database it finds;
 * on later calls it restores that database after init.
 */
fun initBrowser(app: Application) {
    // When nothing is kept yet, the manager's current db is taken. If that is null too, nothing is
    // restored, and a later call tries again.
    val first = processDb ?: WebViewManager.getInstance().db
    processDb = first
    // The WebView from an earlier test is cleared before init runs again.
    WebViewManager.getInstance().webView = null
    WebViewManager.getInstance().init(app)
    if (first != null) {
        // The kept database replaces whatever init set, so the manager and the repository point at
        // the same one.
        WebViewManager.getInstance().db = first
        // clearAllTables runs on a separate thread, and join waits for it, so every test sees
        // empty tables.
        thread { first.clearAllTables() }.join()
    }
}

/** Search history, bookmarks and browsing history. */
@RunWith(RobolectricTestRunner::class)
class BrowserListsTest {
    private lateinit var server: StubServer
    /**
     * This is read on each use, so it returns the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.start(0)
        MMKVManager.init(app)
        // The suggestion host is pointed at the stub before initBrowser runs.
        MMKVManager.getInstance().put(null, "KEY_SUGGEST_HOST", server.baseUrl())
        initBrowser(app)
    }

    @After
    fun tearDown() {
        server.stop()
        // Clears the setting callback that searchIsSavedAndShownAgain installs, so it does not
        // carry into other tests.
        WebViewManager.getInstance().localSettingCallback = null
    }

    /**
     * Polls what() for up to 10 seconds. Each round advances the main looper by clockStep ms,
     * running tasks due by then, and sleeps 30 ms so background threads can progress. The final
     * assertTrue fails the test on timeout.
     */
    private fun waitFor(clockStep: Long = 0, what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStep))
            Thread.sleep(30)
        }
        assertTrue(what())
    }

    /**
     * Only visible TextViews count, so hidden labels are left out; the list follows child order on
     * screen.
     */
    private fun texts(rv: RecyclerView, id: Int) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id) }
        .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    @Test
    fun searchIsSavedAndShownAgain() {
        // The setting callback gives the search screen a US locale, user id 7 and empty adult and
        // recommended site lists.
        ServicesLoader.load(BrowserLibApi::class.java)!!.setSettingCallback(object : SettingCallback {
            override fun onGetLanguageLocale() = Locale.US
            override fun onGetUserId() = 7L
            override fun onGetAdultWebSites() = listOf<String>()
            override fun onGetRecommendWebSites() = listOf<WebSiteModel>()
        })
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // startActivity fires from a plain host, and that intent is replayed to build
        // SearchActivity, so the real launch extras are used.
        SearchActivity.startActivity(host)
        val intent = shadowOf(host).nextStartedActivity
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val et = search.findViewById<EditText>(R.id.etInput)
        et.setText("stub kittens")
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // peekNextStartedActivity leaves the intent in place, so repeated polls see it again.
        waitFor(50) { shadowOf(search).peekNextStartedActivity()?.component?.className == WebviewActivity::class.java.name }
        // A fresh SearchActivity from the same intent shows the history read back from the
        // database.
        val again = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        waitFor(50) { again.findViewById<TextView>(R.id.historyContentTv).text.contains("stub kittens") }
        // The same words searched again stay one entry.
        again.findViewById<EditText>(R.id.etInput).apply { setText("stub kittens") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor(50) { shadowOf(again).peekNextStartedActivity()?.component?.className == WebviewActivity::class.java.name }
        Thread.sleep(1000) // the second save runs on an IO thread
        val third = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        // The exact text, the words followed by three spaces, shows a single entry; a duplicate
        // would repeat the words.
        waitFor(50) { third.findViewById<TextView>(R.id.historyContentTv).text.toString() == "stub kittens   " }
    }

    @Test
    fun bookmarkAddListEditDelete() {
        val url = server.baseUrl() + "pages/index.html"
        // The bookmark is saved straight through BookMarkManager, not the UI. The MutableLiveData
        // passed in is not observed.
        BookMarkManager.getInstance().saveBookMark(0, url, "", "Stub page", MutableLiveData())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BookMarkActivity.startActivity(host)
        val marks = Robolectric.buildActivity(BookMarkActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val rv = marks.findViewById<RecyclerView>(R.id.rv_bookmarks)
        // No clock step is used here: the list loads off the main thread, so waitFor only needs to
        // run due main-looper work.
        waitFor { texts(rv, R.id.tv_name) == listOf("Stub page") }

        rv.getChildAt(0).findViewById<View>(R.id.iv_menu).performClick()
        // The item menu opens a popup window, and its edit entry launches BookMarkEditActivity.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_edit).performClick()
        // The edit screen is built from the intent the bookmark screen fired, so it shows the
        // saved url.
        val edit = Robolectric.buildActivity(BookMarkEditActivity::class.java, shadowOf(marks).nextStartedActivity).setup().get()
        assertEquals(url, edit.findViewById<EditText>(R.id.et_url).text.toString())
        edit.findViewById<EditText>(R.id.et_name).setText("Renamed")
        edit.findViewById<View>(R.id.tv_save).performClick()
        // Saving finishes the edit screen, and the list still on screen refreshes to the new name.
        waitFor { edit.isFinishing && texts(rv, R.id.tv_name) == listOf("Renamed") }

        rv.getChildAt(0).findViewById<View>(R.id.iv_menu).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_delete).performClick()
        // After delete, the adapter is empty and the no-data view is visible.
        waitFor { rv.adapter!!.itemCount == 0 && marks.findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }
    }

    @Test
    fun historyGroupsByDayAndClears() {
        // One day in milliseconds, 86,400,000.
        val day = 24 * 3600 * 1000L
        val now = System.currentTimeMillis()
        // The saves run on Dispatchers.IO inside runBlocking, so all four rows are stored before
        // the screen opens.
        runBlocking {
            withContext(Dispatchers.IO) {
                val repo = WebBrowserRepository.instance
                repo.saveHistory(0, "https://a.example/", "A", now)
                repo.saveHistory(0, "https://b.example/", "B", now - 1000)
                repo.saveHistory(0, "https://c.example/", "C", now - day)
                repo.saveHistory(0, "https://old.example/", "Old", now - 8 * day)
            }
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        HistoryActivity.startActivity(host)
        val history = Robolectric.buildActivity(HistoryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val rv = history.findViewById<RecyclerView>(R.id.rv_history)
        // Titles appear newest first, and Old, eight days back, is not listed.
        waitFor { texts(rv, R.id.tv_title) == listOf("A", "B", "C") }
        val headers = texts(rv, R.id.tv_time)
        // Two visible date headers, one above A and B and one above C.
        assertEquals(2, headers.size)
        // Headers begin with the localized today and yesterday words; the rest of each header is
        // not checked.
        assertTrue(headers[0].startsWith(history.getString(R.string.today)))
        assertTrue(headers[1].startsWith(history.getString(R.string.yesterday)))

        history.findViewById<View>(R.id.tv_clear_history).performClick()
        waitFor { rv.adapter!!.itemCount == 0 && history.findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }
        // Reading the repository directly on the IO dispatcher confirms the rows are gone from the
        // database, not only from the list.
        val left = runBlocking { withContext(Dispatchers.IO) { WebBrowserRepository.instance.getHistories(0, 0) } }
        assertEquals(0, left.size)
    }
}
