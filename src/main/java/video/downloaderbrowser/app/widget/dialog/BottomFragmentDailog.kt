/*
 * Anchors a BaseFragmentDialog to the screen bottom and applies the AnimBottomDialog window
 * animation.
 */
package video.downloaderbrowser.app.widget.dialog

import android.view.Gravity

import video.downloaderbrowser.app.R

abstract class BottomFragmentDailog : BaseFragmentDialog() {
    override fun getAnimationStyle(): Int {
        return R.style.AnimBottomDialog
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }
}
