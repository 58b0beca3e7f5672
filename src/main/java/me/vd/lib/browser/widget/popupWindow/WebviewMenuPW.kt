/*
 * Shows a 180 dp popup menu with six web-view actions (reload, home, add bookmark, bookmarks,
 * history, download), anchored at the bottom-end corner of the window with a slide animation
 * style. Every entry shares one click listener; the default one only logs which entry was hit and
 * dismisses the popup. setOnMenuClickListener swaps in a caller's listener and rebinds all six
 * entries, because each view keeps the listener object it was handed, not the property. A
 * replacement listener is not wrapped, so the popup stays open unless that listener dismisses it.
 */
package me.vd.lib.browser.widget.popupWindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import me.vd.lib.browser.R
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.DensityUtil

class WebviewMenuPW(val context: Context) : PopupWindow(context) {

    /**
     * A var so setOnMenuClickListener can replace it; the default branches only log, and ids
     * outside the six fall through to the dismiss.
     */
    private var clickListener = View.OnClickListener {
        when (it.id) {
            R.id.vgWebviewReload -> GLog.i("vgWebviewReload click")
            R.id.vgWebviewGoHome -> GLog.i("vgWebviewGoHome click")
            R.id.vgWebviewAddBM  -> GLog.i("vgWebviewAddBM click")
            R.id.vgWebviewBookmarks -> GLog.i("vgWebviewBookmarks click")
            R.id.vgWebviewHistory -> GLog.i("vgWebviewHistory click")
            R.id.vgWebviewDownload -> GLog.i("vgWebviewDownload click")
        }

        this@WebviewMenuPW.dismiss()
    }

    init {
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_webview_menu, null)
        contentView = popupView
        // Must come after contentView is set, since the binding looks the six entries up inside
        // it.
        bindMenuClickListeners()
        width = DensityUtil.dip2px(context, 180f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        setAnimationStyle(R.style.AnimPopupWindow2)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun bindMenuClickListeners() {
        contentView.findViewById<View>(R.id.vgWebviewReload).setOnClickListener(clickListener)
        contentView.findViewById<View>(R.id.vgWebviewGoHome).setOnClickListener(clickListener)
        contentView.findViewById<View>(R.id.vgWebviewAddBM).setOnClickListener(clickListener)
        contentView.findViewById<View>(R.id.vgWebviewBookmarks).setOnClickListener(clickListener)
        contentView.findViewById<View>(R.id.vgWebviewHistory).setOnClickListener(clickListener)
        contentView.findViewById<View>(R.id.vgWebviewDownload).setOnClickListener(clickListener)
    }

    fun setOnMenuClickListener(action: View.OnClickListener) {
        // Reassigning the property alone would leave the old listener on the views; the rebind
        // below pushes the new one to all six.
        clickListener = action
        bindMenuClickListeners()
    }

    fun show(view: View) {
        // The anchor view only supplies the window to attach to; with BOTTOM or END the popup sits
        // at the window's bottom corner, 10 dp in from the end edge and 0 from the bottom.
        showAtLocation(view, Gravity.BOTTOM or Gravity.END, DensityUtil.dip2px(context, 10f), 0)
    }


}
