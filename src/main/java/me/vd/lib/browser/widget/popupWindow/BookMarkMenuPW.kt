/*
 * Shows a small bookmark menu with edit and delete entries, 120 dp wide, placed against an anchor
 * view. The constructor inflates the layout, measures it once to learn its natural height and
 * wires both entries to one click handler; show later uses that stored height to choose a
 * placement. The handler takes the bookmark and the delete action from bookMarkViewModel, so a
 * caller must assign it before a click or the entry does nothing beyond closing the popup.
 */
package me.vd.lib.browser.widget.popupWindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import me.dt.util.common.screem.ScreenUtils
import me.vd.lib.browser.R
import me.vd.lib.browser.bookmark.BookMarkViewModel
import me.vd.lib.browser.bookmark.edit.BookMarkEditActivity
import me.vd.lib.vdutils.utils.DensityUtil

class BookMarkMenuPW(val context: Context) : PopupWindow(context) {

    /**
     * Read only when an entry is clicked; while null, both entries just dismiss the popup.
     */
    var bookMarkViewModel: BookMarkViewModel? = null

    private val itemClickListener = View.OnClickListener {
        when (it.id) {
            R.id.ll_edit -> {
                bookMarkViewModel?.bookMark?.value?.let { itm ->
                    BookMarkEditActivity.startActivity(it.context, itm)
                }
            }
            R.id.ll_delete -> {
                bookMarkViewModel?.delete()
            }
        }
        // Runs after either branch and for any other id, so every click on a wired entry closes
        // the menu.
        this@BookMarkMenuPW.dismiss()
    }

    /**
     * Natural height of the inflated content, fixed once in init and compared against the space
     * below the anchor in show.
     */
    private var contentHeight = 0

    init {
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_bookmark_menu, null)
        contentView = popupView
        // Passing 0 for both specs means UNSPECIFIED, so measuredHeight is the height the content
        // wants with no limit; the popup itself is not shown yet.
        contentView.measure(0, 0)
        contentHeight = contentView.measuredHeight
        setOnMenuItemClickListener(itemClickListener)
        width = DensityUtil.dip2px(context, 120f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setOnMenuItemClickListener(itemClickListener: View.OnClickListener) {
        contentView.findViewById<LinearLayout>(R.id.ll_edit).setOnClickListener(itemClickListener)
        contentView.findViewById<LinearLayout>(R.id.ll_delete).setOnClickListener(itemClickListener)
    }

    fun show(view: View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val screenHeight = ScreenUtils.getScreenHeight(context)
        // Distance from the anchor's top edge to the bottom of the screen, e.g. a screen height of
        // 1920 with the anchor at y = 1800 leaves 120.
        val y = screenHeight - location[1]
        if (y < contentHeight) {
            // Too little room: with 120 left and a 200 px menu, the offset lifts the popup by its
            // own height so its bottom lines up with the anchor's bottom.
            showAsDropDown(view, 0, -contentHeight)
        } else {
            // Enough room: lifting by the anchor's height puts the popup's top on the anchor's
            // top, covering the anchor.
            showAsDropDown(view, 0, -view.height)
        }
    }


}
