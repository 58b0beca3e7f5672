/*
 * Draws a round button as a filled circle with a white plus sign, and animates its rotation.
 * Attaching to a window turns it from 0 to 45 degrees, so the plus reads as a cross. The caller
 * starts dismissAnimator, which turns it back to 0. When that ends, onDismissFinishListener is
 * told, so removing the view can wait until the turn is over.
 */
package video.downloaderbrowser.app.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Round menu button: a filled circle with a cross; it turns in when shown and out on dismiss. */
class CircleMenuButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    interface OnDismissFinishListener {
        fun finishDismiss()
    }

    var onDismissFinishListener: OnDismissFinishListener? = null

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF6022") }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // The stroke is 3 dp converted to pixels, so the lines keep the same look on any density;
        // a density of 2 gives 6 px.
        strokeWidth = 3 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * The animator is built once per view and is not started here. The listener reads
     * onDismissFinishListener only when the animation ends, so the listener can be set after
     * construction. Android also calls onAnimationEnd after a cancel, so a cancelled dismiss still
     * notifies.
     */
    val dismissAnimator: Animator? = ObjectAnimator.ofFloat(this, View.ROTATION, 45f, 0f).apply {
        duration = 200
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onDismissFinishListener?.finishDismiss()
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach starts a new 200 ms turn from 0 to 45 degrees. The animator is not kept, so
        // it cannot be cancelled from here.
        ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 45f).setDuration(200).start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // The radius is the smaller half-side, so the circle fits a view that is not square; a
        // 100x60 view gives r = 30.
        val r = minOf(cx, cy)
        canvas.drawCircle(cx, cy, r, circlePaint)
        // Each arm reaches r/2.5 from the centre, so the plus spans 80% of the diameter; r = 30
        // gives arms of 12.
        val l = r / 2.5f
        canvas.drawLine(cx - l, cy, cx + l, cy, linePaint)
        canvas.drawLine(cx, cy - l, cx, cy + l, linePaint)
    }
}
