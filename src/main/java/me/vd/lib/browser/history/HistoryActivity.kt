/*
 * Shows the current user's browsing history in a vertical list, with a close button, a clear-all
 * action and an empty-state panel. onCreate builds the adapter and then loads history on the IO
 * dispatcher; the result, or the empty panel, is applied on the main thread. The delete listener
 * shows the panel once the adapter's count reaches zero. Clearing deletes from the repository
 * first, then empties the adapter.
 */
package me.vd.lib.browser.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.browser.R
import me.vd.lib.browser.base.BaseActivity
import me.vd.lib.browser.history.model.History
import me.vd.lib.browser.model.repository.WebBrowserRepository
import me.vd.lib.browser.user.CurrentUserHelper

class HistoryActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any load starts, so the coroutine callbacks use safe calls only
     * as a guard.
     */
    var mAdapter: HistoryListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        findViewById<TextView>(R.id.tv_title).setText(R.string.history)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_clear_history).setOnClickListener { clearHistory() }
        findViewById<TextView>(R.id.tv_content).setText(R.string.history_no_data)

        val rvHistory = findViewById<RecyclerView>(R.id.rv_history)
        rvHistory.layoutManager = LinearLayoutManager(rvHistory.context, RecyclerView.VERTICAL, false)
        // Starts with no items; entries arrive later through addAll once the background load
        // finishes.
        mAdapter = HistoryListAdapter(null, rvHistory.context)
        mAdapter!!.onHistoryDeleteListener = (object : HistoryListAdapter.OnHistoryDeleteListener {
            override fun onHistoryDelete(history: History) {
                // Only reveals the empty panel; nothing here hides it again if items are later
                // added.
                if (mAdapter!!.itemCount == 0) showNoData()
            }
        })
        rvHistory.adapter = mAdapter

        // Load the current user's history off the main thread, then show it on the main thread
        launch(Dispatchers.IO) {
            val histories: List<History?> = HistoryManager.getInstance().getHistories(CurrentUserHelper.instance.currentUserId)
            withContext(Dispatchers.Main) {
                // An empty list shows the panel instead of adding rows.
                if (histories.isEmpty()) showNoData() else mAdapter?.addAll(histories)
            }
        }
    }

    private fun clearHistory() {
        launch(Dispatchers.IO) {
            val repository: WebBrowserRepository = WebBrowserRepository.instance
            repository.deleteAllHistory(CurrentUserHelper.instance.currentUserId)
            // Runs only after deleteAllHistory returns, so if that call throws, the list stays as
            // it was.
            withContext(Dispatchers.Main) { mAdapter?.clear(); showNoData() }
        }
    }

    /**
     * Only ever sets the panel visible; this activity never hides it.
     */
    private fun showNoData() {
        val llNoData = findViewById<LinearLayout>(R.id.ll_no_data)
        llNoData.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Opens this screen from any Context.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, HistoryActivity::class.java))
        }
    }
}
