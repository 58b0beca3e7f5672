/*
 * Computes the indicator's size and paints its sliders from the current IndicatorOptions, left to
 * right, with sliderGap between them. Only the checked page uses checkedSliderWidth. In color
 * slide mode the checked slider and the next one swap colors in step with slideProgress. With one
 * page or none it measures as zero and draws nothing.
 */
package me.vd.lib.ui.widget.viewpager.indicator.drawer

import android.animation.ArgbEvaluator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import me.vd.lib.ui.widget.viewpager.indicator.option.IndicatorOptions

/**
 * Measures and draws one slider per page from IndicatorOptions; the checked page's slider is wider.
 */
class DrawerProxy(private var options: IndicatorOptions) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val argb = ArgbEvaluator()

    class MeasureResult(val measureWidth: Int, val measureHeight: Int)

    fun setIndicatorOptions(options: IndicatorOptions) {
        this.options = options
    }

    fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}

    fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int): MeasureResult {
        val o = options
        if (o.pageSize <= 1) return MeasureResult(0, 0)
        // Gaps come only between sliders: 3 pages, normal width 8, gap 4 and checked width 16 give
        // 2 × 12 + 16 = 40, rounded up.
        val width = (o.pageSize - 1) * (o.normalSliderWidth + o.sliderGap) + o.checkedSliderWidth
        val height = if (o.indicatorStyle == IndicatorOptions.STYLE_CIRCLE)
            maxOf(o.normalSliderWidth, o.checkedSliderWidth) else o.sliderHeight
        return MeasureResult(Math.ceil(width.toDouble()).toInt(), Math.ceil(height.toDouble()).toInt())
    }

    fun onDraw(canvas: Canvas) {
        val o = options
        if (o.pageSize <= 1) return
        val height = if (o.indicatorStyle == IndicatorOptions.STYLE_CIRCLE)
            maxOf(o.normalSliderWidth, o.checkedSliderWidth) else o.sliderHeight
        // The page after the last one wraps to 0.
        val next = (o.currentPosition + 1) % o.pageSize
        // Outside color mode progress stays 0, so only the checked slider gets the checked color.
        val progress = if (o.slideMode == IndicatorOptions.SLIDE_MODE_COLOR) o.slideProgress else 0f
        var x = 0f
        for (i in 0 until o.pageSize) {
            val checked = i == o.currentPosition
            val w = if (checked) o.checkedSliderWidth else o.normalSliderWidth
            paint.color = when {
                // At progress 0.5 the checked slider and the next slider both get the midpoint of
                // the two colors.
                checked -> argb.evaluate(progress, o.checkedSliderColor, o.normalSliderColor) as Int
                i == next && progress > 0f -> argb.evaluate(progress, o.normalSliderColor, o.checkedSliderColor) as Int
                else -> o.normalSliderColor
            }
            // Styles other than circle and round rect, such as STYLE_DASH, are drawn as plain
            // rectangles.
            when (o.indicatorStyle) {
                IndicatorOptions.STYLE_CIRCLE -> canvas.drawCircle(x + w / 2, height / 2, w / 2, paint)
                IndicatorOptions.STYLE_ROUND_RECT -> {
                    rect.set(x, (height - o.sliderHeight) / 2, x + w, (height + o.sliderHeight) / 2)
                    canvas.drawRoundRect(rect, o.sliderHeight / 2, o.sliderHeight / 2, paint)
                }
                else -> canvas.drawRect(x, (height - o.sliderHeight) / 2, x + w, (height + o.sliderHeight) / 2, paint)
            }
            x += w + o.sliderGap
        }
    }
}
