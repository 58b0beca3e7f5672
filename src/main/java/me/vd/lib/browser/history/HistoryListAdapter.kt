/*
 * Binds browsing-history entries into a RecyclerView list, where each row shows a title and URL,
 * and a day header appears only on the first entry of a calendar day. Grouping works by comparing
 * each item's date with the item just before it, so the list must already be ordered by time for
 * headers to group correctly. Tapping the delete icon removes the entry from the repository on an
 * IO coroutine, then removes the row and notifies the listener on the main thread. Tapping a row
 * opens its URL in WebviewActivity and finishes the hosting context, which must be an Activity.
 */
package me.vd.lib.browser.history

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter
import me.vd.lib.browser.R
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.history.model.History
import me.vd.lib.browser.model.repository.WebBrowserRepository
import me.vd.lib.browser.webview.WebviewActivity

class HistoryListAdapter(listData: List<History>?, private val context: Context) : EasySingleRvAdapter(listData) {

    var onHistoryDeleteListener: OnHistoryDeleteListener? = null

    /**
     * Used only to test whether two times fall on the same calendar day, since the month-day-year
     * string carries no time of day.
     */
    private val dateFormat = SimpleDateFormat("MMddyyyy", WebViewManager.getInstance().getLocale())

    override fun onBindData(holder: EasyRViewHolder, data: Any, position: Int) {
        val history = data as History
        // The day header is shown only on the first entry of each day
        val sameDate = if (position == 0) {
            false
        } else {
            // For example, a previous entry at 10:00 and this one at 08:00 on the same day give
            // equal strings, so the header is hidden.
            val a = dateFormat.format((mListData[position - 1] as History).time)
            val b = dateFormat.format(history.time)
            a == b
        }

        if (sameDate) {
            holder.itemView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_time).text = HistoryManager.formatTime(history.time)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = history.title
        holder.itemView.findViewById<TextView>(R.id.tv_url).text = history.url

        holder.itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            // The repository delete runs off the main thread, and the adapter change and callback
            // switch back to Main because list updates belong on the UI thread.
            GlobalScope.launch(Dispatchers.IO) {
                WebBrowserRepository.instance.deleteHistory(history)
                withContext(Dispatchers.Main) {
                    remove(history)
                    onHistoryDeleteListener?.onHistoryDelete(history)
                }
            }
        }

        holder.itemView.setOnClickListener {
            // The cast on the next line requires the adapter to be built with an Activity context.
            WebviewActivity.startActivity(context, history.url)
            (context as Activity).finish()
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.holder_history, parent, false)
    }

    /**
     * Called after the entry is deleted from the repository and its row is removed from the list.
     */
    interface OnHistoryDeleteListener {
        fun onHistoryDelete(history: History)
    }
}
