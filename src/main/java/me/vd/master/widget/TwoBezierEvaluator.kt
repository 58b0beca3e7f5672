/*
 * Moves a PointF along a quadratic Bézier curve pulled toward control. For example, at t = 0.5 the
 * point is a quarter start, half control and a quarter end.
 */
package me.vd.master.widget

import android.animation.TypeEvaluator
import android.graphics.PointF

class TwoBezierEvaluator(private val control: PointF) : TypeEvaluator<PointF> {
    override fun evaluate(t: Float, start: PointF, end: PointF): PointF {
        val u = 1 - t
        return PointF(
            u * u * start.x + 2 * t * u * control.x + t * t * end.x,
            u * u * start.y + 2 * t * u * control.y + t * t * end.y
        )
    }
}
