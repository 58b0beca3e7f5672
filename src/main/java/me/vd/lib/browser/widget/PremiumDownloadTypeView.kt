/*
 * A framed option view that inflates its own layout and fills it once from XML attributes. It has
 * a top row with an icon, text, text color and background, and a button row that shows resolution
 * and size text in one shared color over a background. After construction, callers can swap the
 * button texts, the top icon or the top text, and record a type number. setSelectView switches the
 * button row between a selected and an unselected palette, and its first call replaces the button
 * color and background that came from XML.
 */
package me.vd.lib.browser.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.view_premium_download_type.view.*
import me.vd.lib.browser.R

class PremiumDownloadTypeView : FrameLayout {

    var topIcon: Drawable? = null
    var topTxtStr: String = ""
    var resolutionTxt: String = ""
    var sizeTxt: String = ""
    var bg: Drawable? = null
    var topBg: Drawable? = null
    var mBtnTxtColor: Int = 0
    var mType: Int = 0
    var mTopTxtColor: Int = 0
    companion object {
        /**
         * Numbers meant to be stored through setType into mType.
         */
        val DOWNLOAD_TYPE_AD: Int = 1
        val DOWNLOAD_TYPE_PREMIUM: Int = 2
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {

        // Inflation has to come first, because the synthetic view references used below only
        // resolve once the layout is attached to this frame.
        View.inflate(context, R.layout.view_premium_download_type, this)
        // A missing string attribute falls back to empty text and a missing color to 0, which is
        // fully transparent ARGB, so leaving btn_text_color unset hides the resolution, divider
        // and size until setSelectView runs.
        val array = context.obtainStyledAttributes(attrs, R.styleable.PremiumDownloadTypeView, defStyleAttr, 0)
        topIcon = array.getDrawable(R.styleable.PremiumDownloadTypeView_top_icon)
        topTxtStr = array.getString(R.styleable.PremiumDownloadTypeView_top_text) ?: ""
        resolutionTxt = array.getString(R.styleable.PremiumDownloadTypeView_resolution_text) ?: ""
        sizeTxt = array.getString(R.styleable.PremiumDownloadTypeView_size_text) ?: ""
        bg = array.getDrawable(R.styleable.PremiumDownloadTypeView_background)
        topBg = array.getDrawable(R.styleable.PremiumDownloadTypeView_top_background)
        mBtnTxtColor = array.getColor(R.styleable.PremiumDownloadTypeView_btn_text_color, 0)
        mTopTxtColor = array.getColor(R.styleable.PremiumDownloadTypeView_top_text_color, 0)

        topImg.setImageDrawable(topIcon)
        topTxt.text =topTxtStr
        topTxt.setTextColor(mTopTxtColor)
        topContainerLl.background = topBg

        downloadResolutionTv.text = resolutionTxt
        downloadResolutionTv.setTextColor(mBtnTxtColor)
        // The divider between resolution and size reuses the button text color instead of having
        // its own attribute.
        downloadGapV.setBackgroundColor(mBtnTxtColor)
        downloadSizeTv.text = sizeTxt
        downloadSizeTv.setTextColor(mBtnTxtColor)
        btnLl.background = bg
    }

    fun setDownloadTextBtn(resulotion: String, size: String) {
        downloadResolutionTv.text = resulotion
        downloadSizeTv.text = size
    }

    fun setTopImg(topIcon: Int) {
        topImg.setImageResource(topIcon)
    }

    fun setTopTxt(topText: String) {
        topTxt.text = topText
    }

    fun setType(num: Int) {
        mType = num
    }

    /**
     * When selected, the texts and the divider all take the accent color. When unselected, the
     * texts turn grey and the divider takes a lighter grey, so the two states also differ in
     * divider shade.
     */
    fun setSelectView(isSelect: Boolean) {
        if (isSelect) {
            downloadResolutionTv.setTextColor(resources.getColor(R.color.color_FF7244))
            downloadGapV.setBackgroundColor(resources.getColor(R.color.color_FF7244))
            downloadSizeTv.setTextColor(resources.getColor(R.color.color_FF7244))
            btnLl.background = resources.getDrawable(R.drawable.bg_premium_download_type_select)
        } else {
            downloadResolutionTv.setTextColor(resources.getColor(R.color.color_666666))
            downloadGapV.setBackgroundColor(resources.getColor(R.color.color_DDDDDD))
            downloadSizeTv.setTextColor(resources.getColor(R.color.color_666666))
            btnLl.background = resources.getDrawable(R.drawable.bg_premium_download_type_unselect)
        }
    }
}
