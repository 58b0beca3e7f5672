/*
 * A WebView whose upward scroll check can be forced to true through canScrollVer.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

import me.vd.lib.log.glog.GLog

class MyWebView : WebView {
    constructor(context: Context, attrs: AttributeSet) : super(
        context, attrs
    ) {

    }

    var canScrollVer = false
    override fun canScrollVertically(direction: Int): Boolean {
        val result = super.canScrollVertically(direction)
        GLog.d("mywebview " + "canScrollVertically result = " + result.toString())
        // Direction -1 asks about scrolling up; with canScrollVer set this returns true even at
        // the page top, while other directions report the WebView's own result.
        return if (direction == -1) {
            result || canScrollVer
        } else result
    }
}
