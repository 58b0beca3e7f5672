/*
 * A WebView whose upward-scroll check can be forced to true through canScrollVer, while downward
 * checks keep the platform result.
 */
package me.vd.lib.browser.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import me.vd.lib.log.glog.GLog

class MyWebView: WebView {

    var canScrollVer: Boolean = false

    /**
     * This two-argument constructor is the only one, so the view is built from XML attributes. A
     * null context throws at the !!.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun canScrollVertically(direction: Int): Boolean {
        val canScrollVertically = super.canScrollVertically(direction)
        GLog.d("mywebview canScrollVertically result = $canScrollVertically")
        // Direction -1 asks about scrolling up. With canScrollVer set, the view reports it can
        // scroll up even at the top, so callers such as a pull-to-refresh parent treat it as
        // scrollable.
        if (direction == -1) {
            return canScrollVertically || canScrollVer
        }
        return canScrollVertically
    }
}
