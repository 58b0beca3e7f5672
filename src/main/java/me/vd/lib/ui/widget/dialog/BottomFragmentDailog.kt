package me.vd.lib.ui.widget.dialog

import android.view.Gravity
import me.vd.lib.ui.widget.R

/**
 * Dialog pinned to the bottom of the window that slides in and out from there.
 */
abstract class BottomFragmentDailog : BaseFragmentDialog() {
    override fun getWindowGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getWindowAnimations(): Int {
        return R.style.lib_widget_AnimBottomDialog
    }
}
