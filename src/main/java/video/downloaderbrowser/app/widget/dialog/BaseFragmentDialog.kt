/*
 * Builds a titleless, full-width, transparent-backed dialog around a subclass's content view and
 * guards against showing it twice. The shown flag is set by the FragmentManager form of show and
 * cleared by dismiss and onDetach. The inner Dialog reads that flag, so closing the window goes
 * through the fragment. Subclasses supply createContentView and may override the open hooks for
 * gravity, height, animation, outside touches and the back key.
 */
package video.downloaderbrowser.app.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import video.downloaderbrowser.app.R

abstract class BaseFragmentDialog : DialogFragment() {

    private var shown: Boolean = false
    private val keyListener: DialogInterface.OnKeyListener = DialogInterface.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shouldDismissOnBack()) {
                dismiss()
            }
            return@OnKeyListener true
        }
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showsDialog = true
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val v = createContentView()
        // context!! throws if the fragment is not attached.
        val dialog = object : Dialog(context!!, R.style.DefaultFragmentDialog) {
            // While shown, dismissal goes through the fragment so its state stays in sync, unless
            // the screen has saved its state and is going away, as on rotation
            override fun dismiss() {
                if (shown && !isStateSaved) {
                    this@BaseFragmentDialog.dismiss()
                    return
                }
                super.dismiss()
            }
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(v)
        dialog.setCanceledOnTouchOutside(shouldCancelOnTouchOutside())
        dialog.setOnKeyListener(keyListener)

        val window = dialog.window!!
        val wlp = window.attributes

        wlp.gravity = getGravity()
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = getDialogHeight()
        window.attributes = wlp
        // -1 means keep the default window animation.
        if (getAnimationStyle() != -1) {
            window.attributes.windowAnimations = getAnimationStyle()
        }
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun show(fragmentManager: FragmentManager, str: String?) {
        // A repeat call while shown returns without adding a second fragment.
        if (shown) {
            return
        }
        super.show(fragmentManager, str)
        shown = true
    }

    override fun show(fragmentTransaction: FragmentTransaction, str: String?): Int {
        if (shown) {
            // Returns 0 instead of a back-stack id when already shown.
            return 0
        }
        return super.show(fragmentTransaction, str)
    }

    override fun dismiss() {
        // Cleared before super so the inner Dialog's dismiss, reached during fragment teardown,
        // falls through to super.dismiss instead of calling back here again.
        shown = false
        super.dismiss()
    }

    override fun onDetach() {
        super.onDetach()
        // Resets the flag when the fragment is removed without dismiss, so show works again later.
        shown = false
    }

    abstract fun createContentView() : View

    open fun shouldCancelOnTouchOutside(): Boolean {
        return true
    }

    open fun getAnimationStyle(): Int {
        return -1
    }

    open fun getGravity(): Int {
        return Gravity.CENTER
    }

    open fun shouldDismissOnBack(): Boolean {
        return true
    }

    open fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }
}
