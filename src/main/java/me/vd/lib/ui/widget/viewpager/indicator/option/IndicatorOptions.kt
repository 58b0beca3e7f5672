/*
 * Holds both the look of an indicator and its live page state (pageSize, currentPosition,
 * slideProgress), which BaseIndicatorView writes and DrawerProxy reads.
 */
package me.vd.lib.ui.widget.viewpager.indicator.option

/**
 * Settings and page state an indicator is drawn from.
 */
class IndicatorOptions {
    var normalSliderColor = 0xFFCCCCCC.toInt()
    var checkedSliderColor = 0xFF6C6D72.toInt()
    /**
     * Widths, height and gap start at 0, so nothing visible is drawn until they are set.
     */
    var normalSliderWidth = 0f
    var checkedSliderWidth = 0f
    var sliderHeight = 0f
    var sliderGap = 0f
    var slideMode = SLIDE_MODE_NORMAL
    var indicatorStyle = STYLE_CIRCLE
    var pageSize = 0
    var currentPosition = 0
    var slideProgress = 0f

    fun setSliderColor(normalColor: Int, checkedColor: Int) {
        normalSliderColor = normalColor
        checkedSliderColor = checkedColor
    }

    fun setSliderWidth(normalWidth: Float, checkedWidth: Float) {
        normalSliderWidth = normalWidth
        checkedSliderWidth = checkedWidth
    }

    companion object {
        const val SLIDE_MODE_NORMAL = 0
        /**
         * DrawerProxy blends colors only for SLIDE_MODE_COLOR.
         */
        const val SLIDE_MODE_COLOR = 4
        const val STYLE_CIRCLE = 0
        const val STYLE_DASH = 2
        const val STYLE_ROUND_RECT = 4
    }
}
