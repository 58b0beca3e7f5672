/*
 * A View that tracks a ViewPager's page count, current page and scroll offset in an
 * IndicatorOptions object. Subclasses draw from that object; this class draws nothing itself.
 * setupWithViewPager attaches the view as a page listener and copies the pager's state. Page
 * callbacks then update position and progress and redraw, while the chained setters only change
 * options, which show on the next draw.
 */
package me.vd.lib.ui.widget.viewpager.indicator.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import me.vd.lib.ui.widget.viewpager.indicator.option.IndicatorOptions

/**
 * Page indicator that follows a ViewPager; settings chain and subclasses draw from mIndicatorOptions.
 */
open class BaseIndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {
    protected var mIndicatorOptions: IndicatorOptions = IndicatorOptions()
    private var viewPager: ViewPager? = null

    /**
     * Swaps in a new options object; values set earlier stay on the old one.
     */
    open fun setIndicatorOptions(options: IndicatorOptions) {
        mIndicatorOptions = options
    }

    open fun notifyDataChanged() {
        // With no pager or adapter the existing values are kept. Layout is requested because the
        // measured size depends on the page count.
        mIndicatorOptions.pageSize = viewPager?.adapter?.count ?: mIndicatorOptions.pageSize
        mIndicatorOptions.currentPosition = viewPager?.currentItem ?: mIndicatorOptions.currentPosition
        requestLayout()
        invalidate()
    }

    fun setSliderColor(normalColor: Int, selectedColor: Int): BaseIndicatorView {
        mIndicatorOptions.setSliderColor(normalColor, selectedColor)
        return this
    }

    fun setSliderWidth(normalWidth: Float, checkedWidth: Float): BaseIndicatorView {
        mIndicatorOptions.setSliderWidth(normalWidth, checkedWidth)
        return this
    }

    fun setSliderHeight(height: Float): BaseIndicatorView {
        mIndicatorOptions.sliderHeight = height
        return this
    }

    fun setSlideMode(slideMode: Int): BaseIndicatorView {
        mIndicatorOptions.slideMode = slideMode
        return this
    }

    fun setSliderGap(gap: Float): BaseIndicatorView {
        mIndicatorOptions.sliderGap = gap
        return this
    }

    fun setIndicatorStyle(style: Int): BaseIndicatorView {
        mIndicatorOptions.indicatorStyle = style
        return this
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        // Detaching from the previous pager first stops two pagers from driving one indicator.
        this.viewPager?.removeOnPageChangeListener(this)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(this)
        notifyDataChanged()
    }

    /**
     * position is the page on the left and positionOffset runs from 0 to 1: halfway from page 2 to
     * page 3 gives position 2 and progress 0.5.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mIndicatorOptions.currentPosition = position
        mIndicatorOptions.slideProgress = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        mIndicatorOptions.currentPosition = position
        mIndicatorOptions.slideProgress = 0f
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
