/*
 * Draws a two-tab bar for home and file and reports the selection to one listener. A click on
 * either tab group maps to an index and logs a tracking event through VDDTUtil, then goes through
 * selectTab, which recolors icons and labels before notifying tabChangeListener. Calling selectTab
 * directly does the same recolor and notify but logs no event.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil

/**
 * Home and file tabs
 */
class HomeTabLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context!!, attrs, defStyleAttr) {

    interface TabChangeListener {
        fun onTabChanged(selectedTabIndex: Int)
    }

    /**
     * Must be set before the first tap or selectTab call, or that selection is not reported.
     */
    var tabChangeListener: TabChangeListener? = null

    private val tabClickListener = OnClickListener {
        val selectedTabIndex = when (it.id) {
            R.id.vgHome -> {
                VDDTUtil.instance.onDT("click_home_tab", null)
                0
            }
            R.id.vgFile -> {
                VDDTUtil.instance.onDT("click_file_tab", null)
                1
            }
            else -> {
                // Any other clicked id yields 2; updateTabColors has no case for it, so colors
                // stay as they were while the listener still receives 2.
                2
            }
        }
        selectTab(selectedTabIndex)
    }

    private lateinit var ivHomeIcon: ImageView
    private lateinit var ivFileIcon: ImageView
    private lateinit var tvHomeName: TextView
    private lateinit var tvFileName: TextView

    init {
        // Inflates into this layout itself, so the looked-up children belong to this view; the
        // constructor's !! throws on a null context before this runs.
        val contentView = inflate(context, R.layout.view_home_tab_layout, this)
        ivHomeIcon = contentView.findViewById(R.id.ivHomeIcon)
        ivFileIcon = contentView.findViewById(R.id.ivFileIcon)
        tvHomeName = contentView.findViewById(R.id.tvHomeName)
        tvFileName = contentView.findViewById(R.id.tvFileName)
        contentView.findViewById<ViewGroup>(R.id.vgHome).setOnClickListener(tabClickListener)
        contentView.findViewById<ViewGroup>(R.id.vgFile).setOnClickListener(tabClickListener)
    }

    fun selectTab(selectedTabIndex: Int) {
        updateTabColors(selectedTabIndex)
        tabChangeListener?.onTabChanged(selectedTabIndex)
    }

    private fun updateTabColors(selectedTabIndex: Int) {
        val selected = ContextCompat.getColor(context, R.color.color_selected_tab)
        val unselect = ContextCompat.getColor(context, R.color.color_999999)
        when (selectedTabIndex) {
            0 -> {
                tvHomeName.setTextColor(selected)
                tvFileName.setTextColor(unselect)
                ivHomeIcon.setImageResource(R.mipmap.icon_tab_home)
                ivFileIcon.setImageResource(R.mipmap.icon_tab_file_unselect)
            }
            1 -> {
                tvHomeName.setTextColor(unselect)
                tvFileName.setTextColor(selected)
                ivHomeIcon.setImageResource(R.mipmap.icon_tab_home_unselect)
                ivFileIcon.setImageResource(R.mipmap.icon_tab_file)
            }
        }
    }
}
