/*
 * Moves this view along a quadratic Bézier path while fading it out. initBall must run before
 * startAnim: it builds a ValueAnimator that produces PointF values from start to end through a
 * TwoBezierEvaluator. On each frame the view is moved to that point, and its alpha drops from 1 to
 * 0. The view becomes visible when the animation starts and is hidden when it ends or is
 * cancelled; detaching from the window cancels it.
 */
package me.vd.lib.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import me.vd.master.widget.TwoBezierEvaluator

/**
 * 沿二阶贝塞尔曲线移动并渐隐的View
 */
class PointView : FrameLayout {
    /**
     * Null until initBall runs, so startAnim does nothing before then.
     */
    var valueAnimator:ValueAnimator? = null
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling fires onAnimationCancel, which hides the view.
        valueAnimator?.cancel()
    }

    fun initBall(startPointX: Float, startPointY: Float, endPointX: Float, endPointY: Float) {

        var startPointF: PointF = PointF(startPointX, startPointY)
        var endPointF: PointF = PointF(endPointX, endPointY)

        valueAnimator = ValueAnimator()
        valueAnimator?.let {
            var controlPointF: PointF = PointF()
            // The control point sits at five-sixths of the start x and halfway between the two y
            // values; e.g. start (600, 100) and end (0, 500) give control (500, 300).
            controlPointF.x = startPointF.x * 5 / 6
            controlPointF.y = (endPointF.y + startPointF.y) / 2
            it.setObjectValues(startPointF, endPointF)
            it.setEvaluator(TwoBezierEvaluator(controlPointF))
            it.interpolator = AccelerateDecelerateInterpolator()
            it.duration = (500)
            it.addUpdateListener(object: ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val pointF = animation.animatedValue as PointF
                    // x and y set the view's position in its parent (left plus translation), so
                    // the start and end points are in parent coordinates.
                    this@PointView.x = pointF.x
                    this@PointView.y = pointF.y
                    // Alpha follows the same eased fraction as the movement, reaching 0 just as
                    // the view arrives at the end point.
                    this@PointView.alpha = (1f - animation.animatedFraction)
                }
            })
            it.addListener(object: Animator.AnimatorListener{
                override fun onAnimationEnd(animation: Animator) {
                    visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {
                    visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    visibility = View.VISIBLE
                }

            })
        }
    }

    fun startAnim() {
        valueAnimator?.start()
    }
}
