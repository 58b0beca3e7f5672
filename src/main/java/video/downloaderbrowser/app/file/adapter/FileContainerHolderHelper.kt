/*
 * Binds the container item of a file list. When the file count is zero it shows an empty view
 * whose download link reports an event and posts EmptyFileListClickEvent on the default EventBus.
 * When an ad is shown it hides the nested file RecyclerView, the recommendation views and the
 * container empty text; otherwise it shows the nested list. fragmentTag decides which
 * recommendation title string is set.
 */
package video.downloaderbrowser.app.file.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vd.lib_pub_sdk.dt.DTHelper
import me.vd.lib.file.manager.eventbus.event.EmptyFileListClickEvent
import me.vd.lib.file.manager.ui.adapter.AdapterController
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyRViewHolder
import org.greenrobot.eventbus.EventBus
import video.downloaderbrowser.app.R

open class FileContainerHolderHelper(
    private val context: Context,
    private val adapterController: AdapterController,
    private val fragmentTag: Int
) {
    
    /**
     * Uses a safe call, so a layout without the title view is ignored.
     */
    private fun setTitle(holder: EasyRViewHolder<*>, title: String) {
        holder.convertView.findViewById<TextView>(R.id.tv_recommend_title)?.text = title
    }

    private fun hideRecommendViews(holder: EasyRViewHolder<*>) {
        holder.convertView.findViewById<TextView>(R.id.tv_recommend_title)?.visibility = View.GONE
        holder.convertView.findViewById<TextView>(R.id.tv_recommend_more)?.visibility = View.GONE
    }
    
    /**
     * The lookups for inc_empty, tv_file_empty_download, rv_file_container and
     * file_container_empty are not null-checked, so the item layout must contain all four.
     */
    fun bindFileViewHolder(holder: EasyRViewHolder<*>, fileCount: Int, adShow: Boolean) {
        val isFileEmpty = fileCount == 0
        val emptyView = holder.convertView.findViewById<View>(R.id.inc_empty)
        emptyView.visibility = if (isFileEmpty) View.VISIBLE else View.GONE
        // The listener is set again on each bind, replacing the one from the previous item bound
        // to this holder.
        holder.convertView.findViewById<TextView>(R.id.tv_file_empty_download).setOnClickListener {
            DTHelper.reportEvent("file_how", null)
            EventBus.getDefault().post(EmptyFileListClickEvent())
        }
        if (adShow) {
            hideRecommendViews(holder)
            holder.convertView.findViewById<RecyclerView>(R.id.rv_file_container).visibility = View.GONE
            holder.convertView.findViewById<TextView>(R.id.file_container_empty).visibility = View.GONE
        } else {
            holder.convertView.findViewById<RecyclerView>(R.id.rv_file_container).visibility = View.VISIBLE
            // Tag 2 uses files_recommended_mv and any other tag uses files_recommended_movies.
            // Both branches then hide the title and "more" views and the container empty text, so
            // only the title string differs.
            if (fragmentTag == 2) {
                val title = context.getString(R.string.files_recommended_mv)
                setTitle(holder, title)
                hideRecommendViews(holder)
                holder.convertView.findViewById<TextView>(R.id.file_container_empty).visibility = View.GONE
            } else {
                val title = context.getString(R.string.files_recommended_movies)
                setTitle(holder, title)
                hideRecommendViews(holder)
                holder.convertView.findViewById<TextView>(R.id.file_container_empty).visibility = View.GONE
            }
        }
    }

    companion object
}
