/*
 * Shows the subscription purchase screen: it fetches SKU details for three product ids, renders a
 * card for each allowed plan, and sends the chosen plan to GooglePlayBillingSdkUtil on purchase.
 * On create, the activity registers with EventBus and starts the query. When the query succeeds,
 * populateProducts fills the product list and the price cache. Card clicks change
 * selectedProductId and redraw every card through updateProductUI. A PremiumStateChangeEvent
 * closes the screen, and onDestroy unregisters from EventBus and releases the billing helper.
 */
package video.downloaderbrowser.app.gpbilling

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.billingclient.api.SkuDetails

import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.UiUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.attribute.SDKHelper4Adjust
import video.downloaderbrowser.app.base.BaseActivity
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.listener.CommonCallback
import video.downloaderbrowser.app.model.vo.SubscribeInfo
import video.downloaderbrowser.app.widget.PrimiumProductItemView

class SubscribeIntroActivity : BaseActivity(), View.OnClickListener {

    /**
     * Defaults to the yearly id before any query returns, so the yearly card starts highlighted
     * and a purchase can start without a tap.
     */
    var selectedProductId = ""
    /**
     * Only these ids get a card. The weekly id is queried but not listed, so it never shows.
     */
    private val allowedProductIds = HashSet<String>()
    /**
     * Holds the store-formatted price per product id for every returned SKU, including ids that
     * get no card.
     */
    private val priceStrings: HashMap<String, String> = HashMap()
    /**
     * Server-side plan extras keyed by product id, passed to each card's bind; stays empty when
     * VDApplication.subscribeInfo is null.
     */
    private val subscribeInfoById = HashMap<String, SubscribeInfo>()

    companion object {
        // Opens the screen and reports a buy-page entry to Adjust.
        fun start(context: Context) {
            context.startActivity(Intent(context, SubscribeIntroActivity::class.java))
            SDKHelper4Adjust.reportEnterBuyPage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe_intro)

        val screenWidthPixels = UiUtils.getScreenWidthPixels(this)
        // Keeps the 184:360 design ratio against the screen width, e.g. 1080 px wide gives
        // 184*1080/360 = 552 px; the -1 width is MATCH_PARENT.
        val topBgHeight = 184 * screenWidthPixels / 360
        findViewById<ImageView>(R.id.premiumTopBg).layoutParams =
            RelativeLayout.LayoutParams(-1, topBgHeight)
        findViewById<TextView>(R.id.freeTryBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.restoreBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.premiumCloseBtn).setOnClickListener(this)

        EventBus.getDefault().register(this)

        loadProducts()
    }

    private fun loadProducts() {
        VDApplication.subscribeInfo?.let { subscribeInfoVO ->
            subscribeInfoVO.products?.forEach { subscribeInfo ->
                subscribeInfoById[subscribeInfo.productId] = subscribeInfo
            }
        }

        allowedProductIds.add(GooglePlayBillingSdkUtil.yearlyProductId)
        allowedProductIds.add(GooglePlayBillingSdkUtil.monthlyProductId)

        selectedProductId = GooglePlayBillingSdkUtil.yearlyProductId
        GooglePlayBillingSdkUtil.queryProducts(
            this,
            arrayListOf(
                GooglePlayBillingSdkUtil.weeklyProductId,
                GooglePlayBillingSdkUtil.yearlyProductId,
                GooglePlayBillingSdkUtil.monthlyProductId
            ),
            object : CommonCallback<Map<String, SkuDetails>> {
                override fun onSuccess(skuDetails: Map<String, SkuDetails>) {
                    // The purchase and restore buttons are made visible only after a successful
                    // query; on failure the code only logs.
                    findViewById<TextView>(R.id.freeTryBtn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.restoreBtn).visibility = View.VISIBLE
                    populateProducts(this@SubscribeIntroActivity, skuDetails)
                }

                override fun onFailure(message: String) {
                    GLog.e("connetGPBilling errorCode=-1, msg = $message")
                }
            })
    }

    fun updateProductUI() {
        // populateProducts clears the container and adds only PrimiumProductItemView children, so
        // the cast holds once it has run.
        for (i in 0 until findViewById<LinearLayout>(R.id.productLl).childCount) {
            val view = findViewById<LinearLayout>(R.id.productLl).getChildAt(i) as PrimiumProductItemView
            val isSelectedProduct = view?.productId.equals(selectedProductId)
            val isYearly = view?.productId.equals(GooglePlayBillingSdkUtil.yearlyProductId)
            // Like isYearly, this is true only for the yearly card, so the prize row and tag show
            // on that card alone.
            val showProductTag = view?.productId.equals(GooglePlayBillingSdkUtil.yearlyProductId)

            view.findViewById<RelativeLayout>(R.id.container).background =
                getDrawable(if (isSelectedProduct) R.drawable.icon_premium_select_btn else R.drawable.bg_product_card_unselect)
            view.findViewById<TextView>(R.id.product_tag).background =
                getDrawable(if (isSelectedProduct) R.drawable.icon_premium_select_tag else R.drawable.icon_premium_unselect_tag)
            view.findViewById<TextView>(R.id.productTitle).setTextColor(
                ContextCompat.getColor(
                    this,
                    if (isSelectedProduct) R.color.color_FF6022 else R.color.color_999999
                )
            )
            view.findViewById<TextView>(R.id.product_price).setTextColor(
                ContextCompat.getColor(
                    this,
                    if (isSelectedProduct) R.color.color_333333 else R.color.color_999999
                )
            )

            view.findViewById<LinearLayout>(R.id.prizeLl).visibility = if (isYearly) View.VISIBLE else View.GONE
            view.findViewById<TextView>(R.id.product_tag).visibility = if (showProductTag) View.VISIBLE else View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.freeTryBtn -> {
                VDDTUtil.instance.onDT("subscription_price_try", null)
                val priceString = priceStrings[selectedProductId]
                // Strips a leading dollar sign before reporting, e.g. "$9.99" becomes "9.99". A
                // lone "$" or a price in another currency stays as it is, and an unknown price
                // becomes "".
                val value = if (priceString.isNullOrEmpty()) "" else priceString
                val priceValue = if (value.startsWith("$") && value.length > 1) value.substring(
                    1, value.length
                ) else value
                SDKHelper4Adjust.reportStartFreeTrial(priceValue, selectedProductId)
                GooglePlayBillingSdkUtil.purchaseSubscription(
                    this,
                    priceValue,
                    selectedProductId
                )
            }

            R.id.restoreBtn -> {
                GooglePlayBillingSdkUtil.restorePurchase(this)
                VDDTUtil.instance.onDT("subscription_price_recover", null)
            }

            R.id.premiumCloseBtn -> finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Releases the billing helper after the activity stops receiving events.
        GooglePlayBillingSdkUtil.release()
        super.onDestroy()
    }

    /**
     * Runs on the main thread, so finish() is called from the UI thread whatever thread posts the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PremiumStateChangeEvent) {
        finish()
    }

    private fun populateProducts(context: SubscribeIntroActivity, skuDetails: Map<String, SkuDetails>?) {
        // Clears earlier cards so that a repeated success callback does not add the same products
        // twice.
        if (context.findViewById<LinearLayout>(R.id.productLl).childCount > 0)
            context.findViewById<LinearLayout>(R.id.productLl).removeAllViews()
        skuDetails?.forEach { (productId, product) ->
            if (context.allowedProductIds.contains(productId)) {
                val view = PrimiumProductItemView(context)
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    UiUtils.dp2px(context, 85f)
                )
                layoutParams.setMargins(
                    UiUtils.dp2px(context, 16f),
                    UiUtils.dp2px(context, 9f),
                    UiUtils.dp2px(context, 16f),
                    UiUtils.dp2px(context, 9f)
                )
                view.layoutParams = layoutParams
                view.productId = productId
                view.bind(product, context.subscribeInfoById[productId])
                val isYearly = productId.equals(GooglePlayBillingSdkUtil.yearlyProductId)

                // Each card writes its own id into the shared selection and then restyles all
                // cards. Only the yearly and monthly taps send analytics events.
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context.selectedProductId = view.productId
                        context.updateProductUI()
                        if (view.productId.equals(GooglePlayBillingSdkUtil.yearlyProductId)) {
                            VDDTUtil.instance.onDT("subscription_price_year", null)
                        } else if (view.productId.equals(GooglePlayBillingSdkUtil.monthlyProductId)) {
                            VDDTUtil.instance.onDT("subscription_price_month", null)
                        }
                    }
                })

                // Yearly is inserted at index 0 and the others are appended in map order, so
                // yearly is at the top whatever order the map returns.
                if (isYearly) {
                    // move yearly to the top
                    context.findViewById<LinearLayout>(R.id.productLl).addView(view, 0)
                } else {
                    context.findViewById<LinearLayout>(R.id.productLl).addView(view)
                }

            }
            // Stored outside the allowed-id check, so the price of a product with no card is still
            // cached.
            var priceString = product?.price ?: ""
            context.priceStrings[productId] = priceString
        }
        // Applies the selection styling once after all cards exist, so the default yearly choice
        // is highlighted without a tap.
        context.updateProductUI()
        GLog.d("get product detail finish skuToDetailsMap=$skuDetails")
    }

}
