/*
 * Shows one billing product as a row: its title, a struck-through reference price, the SkuDetails
 * price, and a per-period price text. bind fills these from SkuDetails and prefers display strings
 * from SubscribeInfo when one is given. Without SubscribeInfo, the per-period text depends on
 * productId, so productId must be set before bind. Labels fall back to fixed literal text where no
 * SubscribeInfo is given.
 */
package video.downloaderbrowser.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.android.billingclient.api.SkuDetails

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.gpbilling.GooglePlayBillingSdkUtil
import video.downloaderbrowser.app.model.vo.SubscribeInfo

class PrimiumProductItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet?= null, defStyleAttr:Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Matched against the monthly and yearly ids in bind. If it matches neither and SubscribeInfo
     * is null, prizeTv keeps its earlier text.
     */
    var productId : String = ""
    init {
        View.inflate(context, R.layout.item_primium_product, this)
    }
    @SuppressLint("SetTextI18n")
    fun bind(info: SkuDetails, subscribeInfo: SubscribeInfo?) {
        findViewById<TextView>(R.id.timeTv).text = info.title
        findViewById<TextView>(R.id.originPrize).text = if (subscribeInfo != null) subscribeInfo.bigPrize else "$899.99"
        findViewById<TextView>(R.id.secondPrize).text = info.price
        if (subscribeInfo != null) {
            findViewById<TextView>(R.id.prizeTv).text = subscribeInfo.rightShowPrize
        }else{
            if(productId == GooglePlayBillingSdkUtil.monthlyProductId){
                findViewById<TextView>(R.id.prizeTv).text = info.price + "/month"
            }else if (productId == GooglePlayBillingSdkUtil.yearlyProductId){
                findViewById<TextView>(R.id.prizeTv).text = "$5.83/month"
            }
        }
        // Assigning flags sets the paint's whole flag set to strike-through alone.
        findViewById<TextView>(R.id.originPrize)
            .paint.flags = Paint.STRIKE_THRU_TEXT_FLAG


    }

    /**
     * GONE removes prizeLl from the layout, so the row shrinks instead of leaving a blank gap.
     */
    fun setPrizeDetailVisible(isShow: Boolean) {
        findViewById<LinearLayout>(R.id.prizeLl).visibility = if(isShow) View.VISIBLE else View.GONE

    }
}
