/*
 * Detects a mostly vertical downward drag on a view and fires touchHandleDown's handler once per
 * gesture. Thresholds come from the view's size on the first touch after layout, and a latch
 * resets on each ACTION_DOWN.
 */
package me.vd.lib.audio.player.ui.view

import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * 当手指向下滑动时候触发回调
 *
 */
class TouchHandleDownListener(private val touchHandleDown: TouchHandleDown) : View.OnTouchListener {

    /**
     * Latch: after firing, later moves in the same gesture are consumed without firing again.
     */
    private var handled = false
    private var downX = 0f
    private var downY = 0f
    private var viewWidth = -1
    private var viewHeight = -1
    private var horizontalThreshold = 100
    private var verticalThreshold = 200
    private val slopLimit = 50

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        //获取当前控件的宽高
        if (viewWidth <= 0) {
            viewWidth = v.width
            horizontalThreshold = viewWidth / 3
        }
        if (viewHeight <= 0) {
            viewHeight = v.height
            verticalThreshold = v.height / 4
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                handled = false
                downX = event.x
                downY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                if (handled) {
                    return true
                }
                val diffX = event.x - downX
                val diffY = event.y - downY

                // Example: a height of 800 gives a verticalThreshold of 200, so a move with dx 30
                // and dy 250 fires, while dx 60 or an upward dy does not.
                if (abs(diffX) < slopLimit && diffY > verticalThreshold) {
                    handled = true
                    touchHandleDown.handler.onDragStart()
                    return true
                }
            }
        }
        return false
    }
}
