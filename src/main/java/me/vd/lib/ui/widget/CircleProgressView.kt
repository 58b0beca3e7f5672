/*
 * Draws a circular progress ring: a full background circle, with a round-capped arc on top whose
 * length follows progress. Colors, stroke width, start angle and sweep direction come from XML
 * attributes. These are read once in the three-argument constructor, which the other two
 * constructors delegate to, and copied into two stroke Paints. Setting progress clamps it to 0–100
 * and invalidates, so the next onDraw recomputes the arc from the current value.
 */
package me.vd.lib.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import me.vd.lib.vdutils.utils.DensityUtil

/**
 * 简单的圆形进度条组件
 * 支持在XML内配置相关属性
 */
class CircleProgressView : View {
    /**
     * 进度条组件的进度, 取值范围0~100
     */
    var progress: Int = 0
        set(value) {
            // Out-of-range values are clamped, e.g. 130 becomes 100 and -5 becomes 0, so the arc
            // never exceeds one full turn.
            field = value
            if (field < 0)
                field = 0
            if (field > 100)
                field = 100
            invalidate()
        }

    /**
     * 进度条组件的环数
     */
    private val ringCount = 1

    /**
     * 背景Paint
     */
    private val backgroundPaint = Paint()

    /**
     * 进度Paint
     */
    private val progressPaint = Paint()

    /**背景颜色(这里指的是环未填充前的环颜色) */
    private var backgroundColor = (ContextCompat.getColor(context, R.color.color_button_primary_light))

    /**绘制进度颜色 */
    private var progressColor = (ContextCompat.getColor(context, R.color.color_button_text_primary))

    /**进度条的基础宽度 */
    private var progressWidth: Float = DensityUtil.dip2px(getContext(), 3f) * 1f

    /**绘制起始角度 */
    private var startAngle = 0

    /**默认绘制方向 */
    private val defaultSweepDirection: Int
        get() = 0

    /**
     * 弧度绘制方向,0表示顺时针,其他值表示逆时针
     */
    private var sweepDirection: Int = defaultSweepDirection

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet? = null) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : super(context, attributeSet, defStyle) {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CircleProgressView, defStyle, 0)

        // Property initializers have already run by this point, so their values act as the
        // defaults whenever an attribute is missing from XML.
        backgroundColor = typedArray.getColor(R.styleable.CircleProgressView_cpv_backgroud_color, backgroundColor)
        progressColor = typedArray.getColor(R.styleable.CircleProgressView_cpv_progress_color, progressColor)
        progressWidth = typedArray.getDimension(R.styleable.CircleProgressView_cpv_progress_width, progressWidth )

        startAngle = typedArray.getInteger(R.styleable.CircleProgressView_cpv_start_angle, startAngle)
        // Any value other than 0 makes the arc sweep counterclockwise.
        sweepDirection = typedArray.getInteger(R.styleable.CircleProgressView_cpv_sweep_angle_direct, defaultSweepDirection)
        typedArray.recycle()

        // The Paints are set up only here, after the attributes are read; the color and width
        // fields are not read again when drawing.
        backgroundPaint.color = backgroundColor
        backgroundPaint.isAntiAlias = true
        backgroundPaint.strokeWidth = progressWidth
        backgroundPaint.style = Paint.Style.STROKE

        progressPaint.color = progressColor
        progressPaint.isAntiAlias = true
        progressPaint.strokeWidth = progressWidth
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // 中心点
        val centerX = width / 2
        val centerY = height / 2

        //实际半径
        var radius = (width - paddingStart - paddingEnd) / 2 - progressWidth
        //圆环不能小于0，为了能绘制出边界圆环
        if (radius < 0) {
            radius = 0f
        }
        val rectF = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        // The background circle is drawn first so the progress arc paints over it.
        canvas?.drawArc(rectF, 0f, 360f, false, backgroundPaint)
        canvas?.drawArc(rectF, startAngle * 1f, progressSweepAngle, false, progressPaint)
    }

    /**
     * 进度条真实的sweepAngle
     */
    private val progressSweepAngle: Float
        get() {
            val direct = if (sweepDirection == 0) 1 else -1
            // Example: progress 25 gives 25 * 360 / 100 = 90 degrees, or -90 when sweepDirection
            // is not 0.
            return (progress * 360f / 100) * direct
        }
}
