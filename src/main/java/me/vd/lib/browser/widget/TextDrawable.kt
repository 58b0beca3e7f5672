/*
 * Draws the uppercased text centred in a light-gray circle whose diameter is the smaller side of
 * the bounds. The given color goes to the text only, and the text size is half the given height.
 * The given width and height serve only as the intrinsic size; drawing follows the bounds.
 */
package me.vd.lib.browser.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** A letter on a round background: the placeholder of a site icon. */
class TextDrawable(private val text: String, private val width: Int, private val height: Int, color: Int) : Drawable() {
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.LTGRAY }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        textAlign = Paint.Align.CENTER
        textSize = height * 0.5f
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), minOf(b.width(), b.height()) / 2f, bgPaint)
        // Subtracting half of descent plus ascent centres the glyphs on the vertical middle,
        // because ascent is negative. For example, ascent -20 and descent 6 move the baseline 7
        // pixels down.
        canvas.drawText(text.uppercase(), b.exactCenterX(), b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
        bgPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
