/*
 * Builds a wrap-content loading dialog, and inflates its view once in the constructor so that the
 * view already exists when the dialog base class asks for it through createContentView. The style
 * given at construction decides which indicator is visible: an image that ImageLoader fills for
 * STYLE_UPLOAD, or a progress bar for any other style. setLoadingContent shows or hides the
 * caption below the indicator. show and onStart both strip the window background and dim.
 */
package me.vd.lib.browser.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import me.dt.imageloader.ImageLoader
import me.vd.lib.browser.R
import me.vd.lib.ui.widget.dialog.BaseFragmentDialog

class LoadingDialogFragment(context: Context, style:LoadingStyle = LoadingStyle.STYLE_LOADING) : BaseFragmentDialog() {

    private val rootView: View
    /**
     * Nullable because findViewById returns null when the layout has no tv_loading_content;
     * setLoadingContent dereferences it with !! and relies on the layout providing it.
     */
    private var loadingContentView: TextView?
    public var style: LoadingStyle

    enum class LoadingStyle {
        STYLE_UPLOAD,
        STYLE_LOADING
    }

    init {
        this.style = style
        // Inflating with a null parent drops the root's XML layout params, so the next statement
        // sets WRAP_CONTENT on both axes explicitly.
        rootView = LayoutInflater.from(context).inflate(R.layout.lib_dialog_loading, null)
        rootView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        loadingContentView = rootView.findViewById(R.id.tv_loading_content)

        // Branches on the constructor parameter and runs only here, so assigning the public style
        // property later does not change which indicator is shown.
        when (style) {
            LoadingStyle.STYLE_UPLOAD -> {
                rootView.findViewById<ImageView>(R.id.ivLoading).apply {
                    visibility = View.VISIBLE
                }
                rootView.findViewById<ProgressBar>(R.id.progressBar).apply {
                    visibility = View.GONE
                }
                rootView.findViewById<ImageView>(R.id.ivLoading).apply {
                    ImageLoader.load(context,R.drawable.loading,this,null)
                }
            }

            else -> {
                rootView.findViewById<ImageView>(R.id.ivLoading).apply {
                    visibility = View.GONE
                }
                rootView.findViewById<ProgressBar>(R.id.progressBar).apply {
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Returns -2f, the WRAP_CONTENT constant converted to a float, rather than a fraction between
     * 0 and 1; BaseFragmentDialog decides how the value is read.
     */
    override fun getScreenWidthPercent(): Float =
        ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()

    /**
     * An empty string hides the caption so it takes no space; any other string makes it visible
     * and sets it as the text.
     */
    fun setLoadingContent(content: String) {
        if (content.isEmpty()) {
            loadingContentView!!.visibility = View.GONE
            return
        } else {
            loadingContentView!!.visibility = View.VISIBLE
            loadingContentView!!.text = content
        }
    }

    override fun createContentView(): View {
        return rootView
    }

    /**
     * Clears the window background and dim before showing. The safe calls skip this when no dialog
     * exists yet; onStart applies it once the dialog is created.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        dialog?.window?.apply {
            setBackgroundDrawable(null)
            setDimAmount(0f)
        }
        super.show(manager, tag)
    }

    override fun onStart() {
        // super.onStart shows the dialog's window, so the window exists here even when show ran
        // before the dialog was created.
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(null)
            setDimAmount(0f)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
