/*
 * Draws a ring-shaped progress indicator. A full light-grey circle is drawn as the track, then an
 * arc in progressColor that starts at the top and runs clockwise in proportion to progress. Both
 * setters store their value and call invalidate, so the next onDraw uses the new state.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** Download progress ring of a file row: a grey track and an arc of progress (0-100) in the progress colour. */
class CircleProgressView2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val rect = RectF()
    private var progressColor = 0xFFFF774D.toInt()
    var progress = 0
        private set

    fun setProgressColor(color: Int) {
        progressColor = color
        invalidate()
    }

    fun setProgress(progress: Int) {
        // Values outside 0..100 are clamped, so 150 draws a full ring and -5 draws none.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is a tenth of the width, and the oval is inset by that much on each side. A
        // width of 100 gives a 10 px stroke on an oval from 10 to 90.
        val stroke = width / 10f
        paint.strokeWidth = stroke
        rect.set(stroke, stroke, width - stroke, height - stroke)
        paint.color = 0xFFE5E5E5.toInt()
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = progressColor
        // -90 degrees is twelve o'clock, and each percent is 3.6 degrees, so 25 sweeps a quarter
        // turn clockwise.
        canvas.drawArc(rect, -90f, progress * 3.6f, false, paint)
    }
}
