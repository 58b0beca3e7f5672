/*
 * Shows keyword strings, one text row each, and routes taps to the Listener. Outside edit mode a
 * tap asks for a search; in edit mode a tap on the row or on its delete icon asks for deletion.
 * isEditMode is read when a row is bound, so a change shows only on rows bound after it.
 */
package me.vd.lib.search.history.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.search.history.R

/** The recent search terms; in edit mode each row shows a delete icon. */
class SearchHistoryAdapter(
    var listData: MutableList<String>?,
    private val context: Context,
    private val listener: Listener,
) : RecyclerView.Adapter<SearchHistoryAdapter.Holder>() {

    var isEditMode = false

    interface Listener {
        fun onSearch(keyword: String?, pos: Int)

        fun delHistory(keyword: String?)

        fun editMode(isEditMode: Boolean)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun enterEditMode() {
        isEditMode = true
        listener.editMode(true)
    }

    /**
     * Copies the given list, so later changes to it don't reach the adapter; it sends no change
     * notice itself.
     */
    fun replaceAll(list: List<String>) {
        listData = list.toMutableList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.lib_search_history_item, parent, false))

    override fun getItemCount(): Int = listData?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val keyword = listData?.getOrNull(position)
        holder.itemView.findViewById<TextView>(R.id.tvSearchHistory).text = keyword
        val ivDelete = holder.itemView.findViewById<ImageView>(R.id.ivDeleteHistory)
        ivDelete.visibility = if (isEditMode) View.VISIBLE else View.GONE
        ivDelete.setOnClickListener { listener.delHistory(keyword) }
        holder.itemView.setOnClickListener {
            // The count passed on is one-based: the first row gives 1.
            if (isEditMode) listener.delHistory(keyword) else listener.onSearch(keyword, holder.adapterPosition + 1)
        }
    }
}
