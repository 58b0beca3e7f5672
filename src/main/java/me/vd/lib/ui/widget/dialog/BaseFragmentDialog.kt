/*
 * Base for dialog fragments whose subclasses supply the content view and, through overridable
 * hooks, the dialog style, gravity, width, height, animations, outside-touch cancelling and
 * back-key behaviour. onCreateDialog reads these hooks to build and configure the Dialog window.
 * The showing flag is set by either show overload and cleared by dismiss or onDetach, so a second
 * show call while the first is still active is ignored.
 */
package me.vd.lib.ui.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import me.vd.lib.ui.widget.R
import me.vd.lib.vdutils.utils.ScreenUtils

abstract class BaseFragmentDialog : DialogFragment() {
    private var contentDialog: Dialog? = null
    private var showing = false

    /**
     * When false and a dialog already exists, onCreateDialog returns the cached dialog and keeps
     * its window settings; createContentView is still called each time.
     */
    var needReCreateDialog = true

    /**
     * The back key is always consumed, even when onKeyDismiss returns false, so the dialog then
     * stays open; other keys return false.
     */
    private val keyListener = object : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (onKeyDismiss())
                    dismiss()
                return true
            }
            return false
        }
    }

    open fun onKeyDismiss(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces the fragment to present its content as a dialog.
        showsDialog = true
    }


    open fun getDialogStyle(): Int {
        return R.style.lib_widget_DefaultFragmentDialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val createContentView = createContentView()

        // The first call always builds the dialog because contentDialog starts null.
        if (needReCreateDialog || contentDialog == null) {
            contentDialog = Dialog(context, getDialogStyle())
            contentDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            contentDialog!!.setContentView(createContentView)
            contentDialog!!.setCanceledOnTouchOutside(getCanceledOnTouchOutside())
            contentDialog?.setOnKeyListener(keyListener)

            val window = contentDialog!!.window!!
            val wmlp: WindowManager.LayoutParams = window.attributes

            // 位置
            wmlp.gravity = getWindowGravity()

            // 宽度
            val widthPercent = getScreenWidthPercent()
            // A positive percent is capped at 1, so 0.8 on a 1080 px wide screen gives 864 px and
            // 1.5 gives the full 1080 px; -2 means wrap content, and -1, zero or any other value
            // falls back to match parent.
            if (widthPercent > 0) {
                wmlp.width = ((ScreenUtils.getScreenWidth(activity!!) * (widthPercent.coerceAtMost(1.0f))).toInt())
            } else if (widthPercent == -2f) {
                wmlp.width = (ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                wmlp.width = (ViewGroup.LayoutParams.MATCH_PARENT)
            }

            //高度
            wmlp.height = getScreenHeight()
            window.attributes = wmlp

            // The animation style is applied only when a subclass returns something other than -1.
            if (getWindowAnimations() != -1) {
                window.attributes.windowAnimations = getWindowAnimations()
            }
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return contentDialog!!
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (showing) {
            return
        }

        showing = true
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        if (showing) {
            // Returns 0 instead of a back stack id when the dialog is already showing.
            return 0
        }

        showing = true
        return super.show(transaction, tag)
    }

    override fun dismiss() {
        showing = false
        super.dismiss()
    }

    override fun onDetach() {
        // Clears the flag here as well, so the dialog can be shown again once the fragment has
        // been detached.
        showing = false
        super.onDetach()
    }

    abstract fun createContentView(): View
    open fun getCanceledOnTouchOutside(): Boolean {
        return true
    }

    /**
     * 设置窗体位置
     * @return Gravity.*
     */
    open fun getWindowGravity(): Int {
        return Gravity.CENTER
    }

    open fun getScreenHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * 屏幕宽度百分比 -1 : match_parent, -2 : wrap_content, > 0 百分比宽度
     */
    open fun getScreenWidthPercent(): Float {
        return -1.0f // full screen
    }


    /**
     * 默认显示动画
     *
     * @return Animation
     */
    @StyleRes
    open fun getWindowAnimations(): Int {
        return -1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
