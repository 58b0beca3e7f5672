/*
 * A plain Dialog that shows a loading indicator over a half-dimmed, transparent window, with an
 * optional line of text. The style passed to the constructor is read only during init.
 * STYLE_UPLOAD shows an image loaded through ImageLoader and hides the progress bar, and every
 * other style shows the ProgressBar instead. Later changes to style do not touch the views.
 */
package me.vd.lib.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import me.dt.imageloader.ImageLoader
import me.vd.lib.ui.widget.R

open class LoadingDialog(context: Context, var style: LoadingStyle = LoadingStyle.STYLE_LOADING) : Dialog(context) {
    enum class LoadingStyle {
        STYLE_UPLOAD, STYLE_LOADING
    }

    private var contentText: TextView? = null

    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.lib_widget_dialog_loading, null)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        contentText = contentView.findViewById(R.id.tv_loading_content)

        // The views have to be attached first, because the findViewById calls below search the
        // dialog's own content.
        setContentView(contentView)

        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        window!!.setDimAmount(0.5f)


        when (style) {
            LoadingStyle.STYLE_UPLOAD -> {
                findViewById<ImageView>(R.id.ivLoading).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                ImageLoader.load(context, R.drawable.lib_widget_loading, findViewById<ImageView>(R.id.ivLoading), null)
            }

            else -> {
                findViewById<ImageView>(R.id.ivLoading).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
        }
    }

    fun setLoadingContent(content: String) {
        // An empty string hides the text view instead of showing a blank line.
        if (content.isEmpty()) {
            contentText!!.visibility = View.GONE
            return
        }

        contentText!!.visibility = View.VISIBLE
        contentText!!.text = content
    }
}
