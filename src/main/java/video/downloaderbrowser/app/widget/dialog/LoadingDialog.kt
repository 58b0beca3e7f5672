/*
 * Shows a plain loading dialog with no title, no window background and no dim. The style chosen at
 * construction decides which indicator is visible: STYLE_UPLOAD shows an image loaded through
 * ImageLoader, and any other style shows the ProgressBar.
 */
package video.downloaderbrowser.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import me.dt.imageloader.ImageLoader
import video.downloaderbrowser.app.R

class LoadingDialog(context: Context, private val style: LoadingStyle) : Dialog(context) {

    /**
     * Callers that pass no style get STYLE_LOADING, which uses the ProgressBar branch.
     */
    constructor(context: Context) : this(context, LoadingStyle.STYLE_LOADING)

    enum class LoadingStyle {
        STYLE_UPLOAD,
        STYLE_LOADING
    }

    private val rootView: View
    /**
     * Public so callers can set the loading text after construction.
     */
    lateinit var messageView: TextView

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        // Android requires requestWindowFeature to be called before setContentView, so the order
        // of these calls matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        messageView = rootView.findViewById(R.id.tv_loading_content)
        setContentView(rootView)
        window?.setBackgroundDrawable(null)
        window?.setDimAmount(0f)
        // The else branch covers STYLE_LOADING.
        when(style) {
            LoadingStyle.STYLE_UPLOAD -> {
                findViewById<ImageView>(R.id.ivLoading).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                ImageLoader.load(context, R.drawable.loading, findViewById<ImageView>(R.id.ivLoading), null)
            }
            else -> {
                findViewById<ImageView>(R.id.ivLoading).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
        }
    }
}
