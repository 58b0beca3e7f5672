/*
 * Runs a browser search screen where the user types a query or URL, picks a server-supplied
 * autocomplete word, a history entry or a recommended site, and hands the chosen string to
 * onSearch. While the input has text, the suggestion list is shown; when it is empty, the history
 * and recommended-site views are shown instead. Each resume rebuilds the recommended list, putting
 * a valid clipboard URL first, and the containClipData flag it sets decides how clicks on that
 * list are numbered for analytics. onSearch records history, then either posts the URL back to an
 * open web view via EventBus or opens WebviewActivity with a shared-element transition.
 */
package me.vd.lib.browser.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.R
import me.vd.lib.browser.api.WebSiteModel
import me.vd.lib.browser.base.BaseActivity
import me.vd.lib.browser.base.LocalApi
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.http.HttpUtil
import me.vd.lib.browser.search.adapter.AutoWordAdapter
import me.vd.lib.browser.search.adapter.SearchAdapter
import me.vd.lib.browser.user.CurrentUserHelper
import me.vd.lib.browser.util.ClipboardUtil
import me.vd.lib.browser.webview.UrlChangeEvent
import me.vd.lib.browser.webview.WebviewActivity
import me.vd.lib.browser.widget.WebBrowserInputEditText
import me.vd.lib.search.history.SearchHistoryCallback
import me.vd.lib.vdutils.utils.SoftKeyboardUtil
import me.vd.lib.vdutils.utils.ToastUtil

import org.greenrobot.eventbus.EventBus

class SearchActivity : BaseActivity(), View.OnClickListener {
    /**
     * Looked up with findViewById on every access rather than cached; it is the view used for the
     * initial text and as the shared-element source in onSearch.
     */
    private val etInput: EditText get() = findViewById(R.id.etInput)
    var enterUrl: String? = null
    var fromWebView: Boolean = false

    private var searchAdapter: SearchAdapter? = null

    /**
     * Set only by initWebsite and read by the recommended-site click handler to know whether row 0
     * is the clipboard link rather than a recommended app.
     */
    private var containClipData = false

    var autoWordAdapter: AutoWordAdapter? = null

    private val recommendSites = ArrayList<WebSiteModel>()
    var autoWordList = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // The transition name must match the one given in makeSceneTransitionAnimation inside
        // onSearch for the header animation to pair up.
        findViewById<EditText>(R.id.etInput).let {
            ViewCompat.setTransitionName(it, VIEW_NAME_HEADER_INPUT)
        }

        searchAdapter = SearchAdapter(recommendSites, this).apply {
            listener = (object : SearchAdapter.OnItemClickListener {
                override fun onClickItem(position: Int) {
                    if (position in recommendSites.indices) {
                        val map = mutableMapOf<String, String>()
                        map["search_content"] = recommendSites[position].url.trim()
                        // Worked example: with a clipboard link present, row 0 reports copy_link
                        // "1" and number "0", and row 2 reports number "2"; without one, row 0
                        // reports number "1", so recommended apps are numbered from 1 either way.
                        map["copy_link"] = "${if (containClipData && position == 0) "1" else "0"}"
                        map["number"] = "${if (containClipData) position else position + 1}"
                        // onSearch also logs a "search" event, so a click here produces two
                        // "search" events, this one carrying copy_link and number.
                        WebViewManager.getInstance().localWebViewCallback?.onDT("search", map)
                        onSearch(recommendSites[position].url.trim())
                    }
                }
            })
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = searchAdapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Dragging the recommended list dismisses the soft keyboard so it does not cover
                // the rows.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    SoftKeyboardUtil.hideSoftKeyboard(inputEditText)
                }
            }
        })

        initSearchHistoryView()
        initAutoWord()

        // The no-argument startActivity passes an empty string, which the check below treats like
        // a missing URL; fromWebView is false unless the caller used getIntent.
        enterUrl = intent.getStringExtra(EXTRA_URL)
        fromWebView = intent.getBooleanExtra(EXTRA_FROM_WEBVIEW, false)

        ivBack.setOnClickListener(this)

        inputEditText.requestEtinputFocus()
        // Only the IME search action is consumed; returning false for other actions leaves them to
        // the default handling.
        inputEditText.setActionSearchListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val map = mutableMapOf<String, String>()
                    map["search_content"] = inputEditText.getText().trim()
                    map["copy_link"] = "0"
                    map["number"] = "0"
                    WebViewManager.getInstance().localWebViewCallback?.onDT("search", map)
                    onSearch(inputEditText.getText().trim())
                    return true
                } else {
                    return false
                }
            }
        })
        if (enterUrl != null && enterUrl!!.isNotEmpty()) {
            etInput.setText(enterUrl)
            // Moves the cursor to the end of the prefilled URL so typing appends to it.
            etInput.setSelection(enterUrl!!.length)
        }

        inputEditText.onTextChangeListener = (object:
            WebBrowserInputEditText.OnTextChangeListener {
            // Any text change switches to suggestion mode; getAutoWordList switches back to
            // history and recommendations when the text becomes empty.
            override fun onTextAfterChange(stext: String) {
                searchHistoryView.visibility = View.GONE
                tv_recommend_site.visibility = View.GONE
                recyclerView.visibility = View.GONE
                rv_automatic_word.visibility = View.VISIBLE

                getAutoWordList(stext)

            }
        })

    }

    fun initAutoWord() {
        val clickCallback = object : AutoWordAdapter.OnItemClickListner {
            override fun onClickItem(position: Int) {

                // Indexes the same list object handed to the adapter, which getAutoWordList
                // refills in place on the UI thread.
                onSearch(autoWordList[position])
            }
        }
        autoWordAdapter = AutoWordAdapter(autoWordList, this).apply {
            onItemClickListner = clickCallback
        }

        rv_automatic_word.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        rv_automatic_word.adapter = autoWordAdapter

    }

    fun getAutoWordList(stext: String) {
        // Empty input skips the network request entirely, clears the suggestions and shows history
        // and recommendations again.
        if (stext.isEmpty()) {
            autoWordList.clear()
            autoWordList.addAll(listOf())
            autoWordAdapter!!.replaceAll(this.autoWordList)
            rv_automatic_word.visibility = View.GONE
            searchHistoryView.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            tv_recommend_site.visibility = if (searchHistoryView.isEmpty()) View.GONE else View.VISIBLE
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            // The host comes from MMKV under KEY_SUGGEST_HOST with a built-in default; the query
            // is URL-encoded as UTF-8 so spaces and symbols survive, e.g. "a b" becomes "a+b".
            val searchWordUrl = MMKVManager.getInstance().getString(null, "KEY_SUGGEST_HOST", "https://suggestqueries.google.com/") + "complete/search?output=firefox&hl=en&q=${URLEncoder.encode(stext, "UTF-8")}"
            HttpUtil.request(searchWordUrl, object : HttpUtil.HttpCallBack<String> {

                override fun onSuccess(jsonStr: String) {
                    val gson = Gson()
                    val mapType = object : TypeToken<List<Any>>() {}.type
                    // The response is parsed as an untyped JSON array because its elements have
                    // different types.
                    val resultMapper = gson.fromJson<List<Any>>(jsonStr, mapType)
                    // the second element holds the suggested words
                    var listUrlStr = gson.toJson(resultMapper[1])
                    val listType = object : TypeToken<List<String>>() {}.type
                    val listUrl = gson.fromJson<List<String>>(listUrlStr, listType)
                    // The list and adapter are changed only on the main thread, where the click
                    // handler also reads them.
                    runOnUiThread(object: Runnable {
                        override fun run() {
                            autoWordList.clear()
                            autoWordList.addAll(listUrl)
                            autoWordAdapter!!.replaceAll(autoWordList)
                        }
                    })
                }
                // The failure message from HttpUtil is shown to the user as a toast, also on the
                // main thread.
                override fun onFail(code: Int, msg: String) {
                    runOnUiThread(object: Runnable {
                        override fun run() {
                            ToastUtil.showMsg(this@SearchActivity, msg)
                        }
                    })
                }
            })
        }
    }

    fun initSearchHistoryView() {
        val userId = CurrentUserHelper.instance.currentUserId
        // A user id of 0 is treated as no signed-in user: the history view gets no user or
        // callback, and the recommend header keeps its layout visibility.
        if (userId == 0L) return
        searchHistoryView.setUserId(userId)
        searchHistoryView.setCallback(object : SearchHistoryCallback {

            // History clicks are logged with their count and content, then go through the same
            // onSearch path as typed queries.
            override fun onSearch(url: String?, count: Int) {
                val map = mutableMapOf<String, String>()
                map["count"] = "${count}"
                map["content"] = "${url ?: ""}"
                WebViewManager.getInstance().localWebViewCallback?.onDT("search_history", map)
                onSearch(url)
            }

            override fun onClickItemDelete(txt: String) {
                val map = mutableMapOf<String, String>()
                map["content"] = txt
                WebViewManager.getInstance().localWebViewCallback?.onDT("delete_searchhistory", map)
            }

            override fun onDeleteHistory() {
                WebViewManager.getInstance().localWebViewCallback?.onDT("search_history_delete", null)
            }

            override fun onClickCancle() {
                WebViewManager.getInstance().localWebViewCallback?.onDT("search_history_delete_cancel", null)
            }

            override fun onClickDialogDelete() {
                WebViewManager.getInstance().localWebViewCallback?.onDT("delete_searchhistory_conform", null)
            }

            override fun onClickDialogCancle() {
                WebViewManager.getInstance().localWebViewCallback?.onDT("delete_searchhistory_cancel", null)
            }
        })
        searchHistoryView.setView()
        // The recommend header is shown only when there is search history.
        tv_recommend_site.visibility = if (searchHistoryView.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Runs 500 ms after each resume, posted on the list's handler, so a link copied while the
        // screen was in the background appears on return.
        recyclerView.postDelayed({
            initWebsite()
        }, 500)

    }

    /**
     * Builders for the launch intent; only getIntent sets EXTRA_FROM_WEBVIEW, which makes onSearch
     * return the URL to the web view instead of opening a new one.
     */
    companion object {
        private const val EXTRA_URL = "SearchActivity.extra_url"

        private const val EXTRA_FROM_WEBVIEW = "SearchActivity.extra_from_webview"

        const val VIEW_NAME_HEADER_INPUT = "search:head:input"

        fun startActivity(context: Context) {
            startActivity(context, "")
        }

        fun startActivity(context: Context, url: String) {
            val intent = Intent(context, SearchActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
            }
            context.startActivity(intent)
        }

        fun getIntent(context: Context, url: String, fromWebView: Boolean): Intent {
            return Intent(context, SearchActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_FROM_WEBVIEW, fromWebView)
            }
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.ivBack) {
            onBackPressed()
        }
    }

    /**
     * The keyboard is hidden after super.finish so it does not stay open over the next screen.
     */
    override fun finish() {
        super.finish()
        SoftKeyboardUtil.hideSoftKeyboard(inputEditText)
    }

    override fun onBackPressed() {
        // Every back press is logged, including the one onSearch triggers when fromWebView is
        // true.
        LocalApi.onDTInBrowser("browser_search_back")
        super.onBackPressed()
    }




    private fun onSearch(url: String?) {
        // Null or whitespace-only input is ignored, so nothing is recorded or logged for it.
        if (url == null || url.isBlank()) return
        searchHistoryView.addSearchHistory(url)
        SoftKeyboardUtil.hideSoftKeyboard(inputEditText)
        if (fromWebView) {
            // The existing web view screen is expected to receive UrlChangeEvent; this screen then
            // closes through the same back path as the back button.
            EventBus.getDefault().post(UrlChangeEvent(url))
            onBackPressed()
        } else {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    Pair<View, String>(etInput, VIEW_NAME_HEADER_INPUT)
            )
            ActivityCompat.startActivity(
                    this,
                    WebviewActivity.getIntent(this@SearchActivity, url),
                    options.toBundle()
            )
            // Finishing is delayed by one second so the shared-element transition to
            // WebviewActivity can start from this screen's input view.
            etInput.postDelayed({
                finish()
            }, 1000)

        }

        onDTBrowserSearch(url)
    }



    fun onDTBrowserSearch(url: String) {
        val map = mutableMapOf<String, String>()
        map["search_content"] = url
        WebViewManager.getInstance().localWebViewCallback?.onDT("search", map)
    }

    /**
     * 推荐网址
     */
    private fun initWebsite() {
        // The list is rebuilt from scratch on every call, so entries from an earlier resume never
        // pile up.
        recommendSites.clear()

        val cilpUrl = ClipboardUtil.getCopyString(this)
        // Only a string that URLUtil accepts as a URL becomes the first row; otherwise the flag is
        // cleared so click numbering starts at the apps.
        if (URLUtil.isValidUrl(cilpUrl)) {
            containClipData = true

            val favicon = MMKVManager.getInstance().getString(null, "KEY_FAVICON_HOST", "https://api.faviconkit.com/") + cilpUrl.replace("https://", "", true)

            recommendSites.add(WebSiteModel(favicon, cilpUrl, getString(R.string.your_copied_link)))
        } else {
            containClipData = false
        }

        val recommendApps = WebViewManager.getInstance().getListRecommendApp()
        for (i in recommendApps) {
            // Apps whose name matches that literal, ignoring case, are left out of the
            // recommendations.
            if (i.name.equals("whatsapp", true)) continue
            recommendSites.add(WebSiteModel(i.picUrl, i.url, i.name))
        }
        // The header is shown only if there is something to recommend and the list is visible, so
        // it stays hidden while suggestions are on screen.
        if (recommendSites.size > 0 && recyclerView.visibility == View.VISIBLE) {
            tv_recommend_site.visibility = View.VISIBLE
        } else {
            tv_recommend_site.visibility = View.GONE
        }
        searchAdapter!!.replaceAll(recommendSites)
    }
}
