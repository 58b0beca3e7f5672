/*
 * Shows a confirm-or-cancel tip as an AlertDialog built from a custom layout, configured through
 * the properties of a single shared Builder object. createDialog inflates the layout and applies
 * the optional colors and text sizes, each only when it is non-null. It then writes the four texts
 * and makes the cancel and confirm views dismiss the dialog before calling the matching listener.
 */
package video.downloaderbrowser.app.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import video.downloaderbrowser.app.R

class TipDialog {

    /**
     * Builder is a singleton, so every caller shares these properties; values set for one dialog
     * stay in place for the next createDialog call unless they are reassigned.
     */
    object Builder {
        private var titleTextColor: Int? = null
        private var messageTextColor: Int? = null
        private var confirmTextColor: Int? = null
        private var cancelTextColor: Int? = null
        private var titleTextSize: Float? = null
        private var messageTextSize: Float? = null
        var titleText: String = ""
        var messageText: String = ""
        var cancelText: String = ""
        var confirmText: String = ""
        /**
         * This is read once, when the dialog is created; changing it afterwards does not affect a
         * dialog that is already built.
         */
        var cancelable: Boolean = true
        var cancelListener: DialogInterface.OnClickListener? = null
        var confirmListener: DialogInterface.OnClickListener? = null

        fun createDialog(context: Context): AlertDialog {
            val contentView =
                LayoutInflater.from(context).inflate(R.layout.dialog_common_tip, null)
            val dialog =
                AlertDialog.Builder(context).setView(contentView).setCancelable(cancelable).create()
            // Each style override leaves the layout's own value in place when its field is null.
            titleTextColor?.let {
                contentView.findViewById<TextView>(R.id.tvDialogTitle).setTextColor(it)
            }
            messageTextColor?.let {
                contentView.findViewById<TextView>(R.id.tvDialogMessage).setTextColor(it)
            }
            confirmTextColor?.let {
                contentView.findViewById<TextView>(R.id.tvConfirm).setTextColor(it)
            }
            cancelTextColor?.let {
                contentView.findViewById<TextView>(R.id.tvCancel).setTextColor(it)
            }
            messageTextSize?.let {
                contentView.findViewById<TextView>(R.id.tvDialogMessage).textSize = it
            }
            titleTextSize?.let {
                contentView.findViewById<TextView>(R.id.tvDialogTitle).textSize = it
            }
            // All four texts are assigned on every call, so any text left unset shows the
            // property's current value.
            contentView.findViewById<TextView>(R.id.tvDialogTitle).text = titleText
            contentView.findViewById<TextView>(R.id.tvDialogMessage).text = messageText
            contentView.findViewById<TextView>(R.id.tvCancel).text = cancelText
            contentView.findViewById<TextView>(R.id.tvConfirm).text = confirmText
            // The listeners receive 1 for cancel and 2 for confirm.
            contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                // Dismissing first means the dialog closes even when no listener is set, and the
                // listener runs while the dialog is already going away.
                dialog.dismiss()
                cancelListener?.onClick(dialog, 1)
            }
            contentView.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                dialog.dismiss()
                confirmListener?.onClick(dialog, 2)
            }
            return dialog
        }
    }
}
