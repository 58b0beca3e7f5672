/*
 * Records and reads browser history through WebBrowserRepository, and turns history timestamps
 * into day-header text. Saving skips file and about:blank URLs, stores the URL when the title is
 * blank, and writes with the current time on an IO coroutine without waiting for it. Reading
 * queries on the calling thread for entries from the last seven days. One shared instance is
 * created lazily.
 */
package me.vd.lib.browser.history

import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.vd.lib.browser.R
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.history.model.History
import me.vd.lib.browser.model.repository.WebBrowserRepository

class HistoryManager {

    fun saveHistory(uid: Long, url: String, title: String) {
        if (!checkUrl(url)) {
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            WebBrowserRepository.instance.saveHistory(uid, url, getHistoryTitle(url, title), System.currentTimeMillis())
        }
    }

    fun getHistories(currentUserId: Long): List<History> {
        val endTime = System.currentTimeMillis()
        // 1000*60*60*24*7 = 604,800,000 ms, seven days, which still fits in Int before widening to
        // Long.
        val startTime = endTime - 1000 * 60 * 60 * 24 * 7
        return WebBrowserRepository.instance.getHistories(currentUserId, startTime)
    }

    companion object {
        /**
         * A title of only spaces counts as blank, so the URL is stored as the title.
         */
        fun getHistoryTitle(url: String, title: String) = if (title.isBlank()) {
            url
        } else title

        fun checkUrl(url: String) = !url.startsWith("file") && url != "about:blank"

        private val instanceLazy: Lazy<HistoryManager> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HistoryManager() }

        private val dateFormat = SimpleDateFormat("MMMM dd, yyyy", WebViewManager.getInstance().getLocale())

        fun formatTime(time: Long): String {
            val cal1: Calendar = Calendar.getInstance()
            val cal2: Calendar = Calendar.getInstance()
            cal1.timeInMillis = System.currentTimeMillis()
            cal2.timeInMillis = time
            // Different years map to Int.MAX_VALUE, so Dec 31 seen on Jan 1 falls to the
            // plain-date branch.
            val spYear: Int = if (cal1[Calendar.YEAR] != cal2[Calendar.YEAR]) {
                Int.MAX_VALUE
            } else {
                // For example, today at day 100 and an entry at day 99 gives 1, which adds the
                // Yesterday prefix; future times give negatives and show only the date.
                cal1[Calendar.DAY_OF_YEAR] - cal2[Calendar.DAY_OF_YEAR]
            }
            return when (spYear) {
                0 -> {
                    "${WebViewManager.getInstance().context!!.getString(R.string.today)} - ${dateFormat.format(time)}"
                }
                1 -> {
                    "${WebViewManager.getInstance().context!!.getString(R.string.yesterday)} - ${dateFormat.format(time)}"
                }
                else -> {
                    dateFormat.format(time)
                }
            }
        }

        /**
         * Returns the same lazily built instance on every call.
         */
        fun getInstance(): HistoryManager = instanceLazy.value
    }
}
