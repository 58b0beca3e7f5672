/*
 * Shows an update prompt as a fragment dialog whose texts, logo, action link and cancelability all
 * come from an UpdateDialogController. createContentView fills the layout from the controller, and
 * both buttons share one click listener that logs an event and then starts the action link or
 * reports a cancel. The controller must be assigned before the content view is created; a null
 * controller is treated as cancelable.
 */
package video.downloaderbrowser.app.widget.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import me.dt.imageloader.ImageLoader
import me.vd.android.lib_router.Router

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil

class UpdateDialog : BaseFragmentDialog() {

    interface OnUpdateDialogListener {
        fun onDetached()
        fun onCancelled()
    }

    var listener: OnUpdateDialogListener? = null
    var controller: UpdateDialogController? = null
    /**
     * One listener serves both buttons and chooses what to do by the clicked view's id.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btnDialogAction -> {
                    VDDTUtil.instance.onDT("update_confirm", null)
                    Router.task().start(controller?.getActionLink())
                    // When the update is not cancelable, the dialog stays open after the action
                    // starts, so the user cannot get past it; a null controller falls back to
                    // dismissing.
                    if (controller?.isCancelable() ?: true) {
                        dismiss()
                    }
                }
                R.id.ivDialogClose -> {
                    VDDTUtil.instance.onDT("update_cancel", null)
                    listener?.onCancelled()
                    dismiss()
                }
            }
        }
    }

    override fun createContentView(): View {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_update, null)
        view.findViewById<ImageView>(R.id.ivDialogClose).setOnClickListener(clickListener)
        view.findViewById<TextView>(R.id.btnDialogAction).setOnClickListener(clickListener)
        controller?.let {
            view.findViewById<TextView>(R.id.btnDialogAction).text = it.getActionText()
            view.findViewById<TextView>(R.id.tvDialogTitle).text = it.getTitle()
            // An empty subtitle sets the view to GONE so it takes no space; otherwise it is made
            // visible again and filled.
            if (it.getSubTitle().isEmpty()) {
                view.findViewById<TextView>(R.id.tvDialogSubTitle).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.tvDialogSubTitle).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tvDialogSubTitle).text = it.getSubTitle()
            }
            view.findViewById<TextView>(R.id.tvDialogContent).text = it.getContent()
            ImageLoader.load(context, it.getLogoUrl(), view.findViewById<ImageView>(R.id.ivDialogLogo), null)
            // The close button appears only when the update is cancelable, which matches the
            // outside-touch and back-key rules below.
            view.findViewById<ImageView>(R.id.ivDialogClose).visibility =
                if (it.isCancelable()) View.VISIBLE else View.GONE
        }
        return view
    }

    override fun shouldCancelOnTouchOutside(): Boolean {
        return controller?.isCancelable() ?: true
    }

    override fun shouldDismissOnBack(): Boolean {
        return controller?.isCancelable() ?: true
    }

    /**
     * The listener is told before the superclass finishes detaching.
     */
    override fun onDetach() {
        listener?.onDetached()
        super.onDetach()
    }
}
