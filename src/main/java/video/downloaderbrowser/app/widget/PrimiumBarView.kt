/*
 * Inflates the view_primium_bar layout into this frame and keeps its image, so a host can react to
 * taps on it. Each click on the image goes to whichever listener was last passed to
 * setClickBarListener. Taps before any listener is set do nothing.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import video.downloaderbrowser.app.R

class PrimiumBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet?= null, defStyleAttr:Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var primiumBarIv: ImageView? = null
    private var clickBarListener: ClickBarListener? = null
    init {
        // View.inflate adds the layout as children of this view and returns this view, so the
        // lookup searches the new children. The field stays null if the id is absent.
        primiumBarIv = View.inflate(context, R.layout.view_primium_bar, this).findViewById(R.id.primiumBarIv)
        primiumBarIv?.setOnClickListener {
             clickBarListener?.onBarClick()
        }
    }

    fun updateLayoutParams() {
        val lp= primiumBarIv?.layoutParams
        // Replaces the image's params rather than editing them: full parent width, with the height
        // taken from the content.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        primiumBarIv?.layoutParams = params

    }

    /**
     * Passing null clears the listener, so later taps are ignored.
     */
    fun setClickBarListener(callback: ClickBarListener?) {
        clickBarListener = callback
    }

    interface ClickBarListener{
        fun onBarClick()
    }
}
