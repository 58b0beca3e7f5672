/*
 * A page indicator view that hands its layout, measuring and drawing to a DrawerProxy built from
 * the inherited mIndicatorOptions. Option changes are passed on to the current proxy. A
 * data-change notification replaces the proxy entirely.
 */
package me.vd.lib.ui.widget.viewpager.indicator

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import me.vd.lib.ui.widget.viewpager.indicator.base.BaseIndicatorView
import me.vd.lib.ui.widget.viewpager.indicator.drawer.DrawerProxy
import me.vd.lib.ui.widget.viewpager.indicator.option.IndicatorOptions

class IndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseIndicatorView(context, attrs, defStyleAttr) {
    private var drawerProxy: DrawerProxy? = DrawerProxy(mIndicatorOptions)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        drawerProxy?.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measureResult = drawerProxy!!.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The proxy's measured size replaces whatever size super.onMeasure set.
        setMeasuredDimension(measureResult.measureWidth, measureResult.measureHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawerProxy?.onDraw(canvas)
    }

    override fun setIndicatorOptions(options: IndicatorOptions) {
        super.setIndicatorOptions(options)
        drawerProxy?.setIndicatorOptions(options)
    }


    /**
     * 数据发生变化，通知刷新界面
     */
    override fun notifyDataChanged() {
        // A fresh proxy is built from the current options before the base class handles the
        // notification, so later measuring and drawing use the new data.
        drawerProxy = DrawerProxy(mIndicatorOptions)
        super.notifyDataChanged()
    }
}
