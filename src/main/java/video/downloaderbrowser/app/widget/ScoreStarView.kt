/*
 * Draws five stars in equal cells across the width and keeps a score from 0 to 5. Stars whose
 * index is below the score use the highlight paint, and the rest use the grey paint. Lifting a
 * finger over a cell calls setScore with that cell's number. setScore clamps the value, redraws
 * and notifies the listener, and performClick then runs for accessibility.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** Five stars; a tap on the n-th star sets the score to n. */
class ScoreStarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    interface OnScoreChangeListener {
        fun onScoreChanged()
    }

    private var score = 0
    private var listener: OnScoreChangeListener? = null
    private val onPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFB400") }
    private val offPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#DDDDDD") }

    fun setOnScoreChangeListener(l: OnScoreChangeListener) {
        listener = l
    }

    fun getScore(): Int = score

    fun setScore(value: Int) {
        score = value.coerceIn(0, STARS)
        invalidate()
        // The listener is called on every setScore, whether from code or from touch, even when the
        // value has not changed.
        listener?.onScoreChanged()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && width > 0) {
            // The cell is x divided by the cell width, plus 1. With width 500 and x 230, 230/100 =
            // 2, so the score is 3. A lift past the right edge clamps to 5. An x of -50 truncates
            // to cell 0, giving 1.
            setScore((event.x / (width / STARS.toFloat())).toInt() + 1)
            performClick()
        }
        // Returning true for every event keeps the rest of the gesture, including ACTION_UP,
        // coming to this view.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cell = width / STARS.toFloat()
        // The outer radius is 40% of the cell width or of the height, whichever is smaller, so
        // stars keep a gap between them and fit short views.
        val r = minOf(cell, height.toFloat()) * 0.4f
        for (i in 0 until STARS) {
            val cx = cell * i + cell / 2
            val cy = height / 2f
            val path = Path()
            for (k in 0 until 10) {
                // The ten points alternate between the outer radius and 0.45 of it, giving five
                // tips and five inner corners.
                val rad = if (k % 2 == 0) r else r * 0.45f
                // Points are 36 degrees apart starting at -90 degrees, so k = 0 is the top tip and
                // the star points up.
                val a = Math.PI / 5 * k - Math.PI / 2
                val x = (cx + rad * Math.cos(a)).toFloat()
                val y = (cy + rad * Math.sin(a)).toFloat()
                if (k == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            canvas.drawPath(path, if (i < score) onPaint else offPaint)
        }
    }

    companion object {
        private const val STARS = 5
    }
}
