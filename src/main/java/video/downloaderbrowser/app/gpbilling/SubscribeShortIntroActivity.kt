/*
 * Shows a subscription offer screen with a five-minute countdown, loads subscription products and
 * cached subscription info, and starts a purchase or restore through GooglePlayBillingSdkUtil.
 * onCreate sizes the header image, starts the timer, wires three buttons, registers on EventBus
 * and then calls loadProducts. The product query callback fills prizeStrings, which the free-trial
 * click reads together with selectedProductId to start the purchase. A PremiumStateChangeEvent or
 * the close button calls finish, while back presses are swallowed. onDestroy unregisters from
 * EventBus and releases the billing helper.
 */
package video.downloaderbrowser.app.gpbilling

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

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
import video.downloaderbrowser.app.model.vo.SubscribeInfoVO
import video.downloaderbrowser.app.widget.PrimiumProductItemView

class SubscribeShortIntroActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Reports entering the buy page to SDKHelper4Adjust right after starting the activity, so
         * each launch made through this method is reported once.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, SubscribeShortIntroActivity::class.java))
            SDKHelper4Adjust.reportEnterBuyPage()
        }
    }

    //需要显示的所有SubscribeInfo类型
    private val visibleProductIds = HashSet<String>()

    /**
     * Maps a product id to its SubscribeInfo from VDApplication.subscribeInfo and is passed to
     * each product item's bind; an id with no entry gives null.
     */
    private val subscribeInfos = HashMap<String, SubscribeInfo?>()

    /**
     * Maps a product id to the price string from its SkuDetails, filled in updateProductUI for
     * every returned sku, visible or not, and read by the free-trial click; a null price is stored
     * as an empty string.
     */
    private val prizeStrings = HashMap<String, String>()


    //默认为yearly
    var selectedProductId: String = ""

    private var countDownTimer: CountDownTimer? = null

    //倒计时时长
    private val countDownMillis: Long = 5 * 60 * 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe_short_info)
        val width = UiUtils.getScreenWidthPixels(this)
        // Keeps the header at a 360:184 width-to-height ratio; a 1080 px wide screen gives
        // 1080*184/360 = 552 px.
        val height = width * 184 / 360
        val layoutParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        val topBg: ImageView = findViewById(R.id.premiumTopBg)
        topBg.layoutParams = layoutParams
        // Ticks once per second over countDownMillis, which is 300000 ms.
        countDownTimer = object : CountDownTimer(countDownMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var time = millisUntilFinished
                // Strips whole days, then whole hours, leaving minutes and seconds. With 299500 ms
                // left there are 0 days and 0 hours, min = 4 with 59500 remaining, and seStr = 59,
                // so the clock shows "04" and "59".
                time -= (time / (24 * 3600 * 1000)) * (24 * 3600 * 1000)//天数，24小时倍数的整数部分
                var minuStr = time / (3600 * 1000)// 小时,，取哪个倍数的整数
                time -= minuStr * (3600 * 1000)
                val min: Long = time / (60 * 1000)
                var seStr = min
                time -= min * (60 * 1000)
                seStr = time / 1000
                minuStr = min
                var minuStr_ = minuStr.toString()
                // Pads single digits with a leading zero so both clock fields are two characters
                // wide.
                if (minuStr < 10) {
                    minuStr_ = "0$minuStr_"
                }
                var seStr_ = seStr.toString()
                if (seStr < 10) {
                    seStr_ = "0$seStr_"
                }
                findViewById<TextView>(R.id.clockMinuTv).text = minuStr_
                findViewById<TextView>(R.id.clockSecTv).text = seStr_
            }

            override fun onFinish() {

            }

        }

        countDownTimer?.start()

        findViewById<TextView>(R.id.restoreBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.freeTryBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.premiumCloseBtn).setOnClickListener(this)

        // Registration lets onMessageEvent receive events and is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)

        loadProducts()
    }

    private fun loadProducts() {
        VDApplication.getInstance()
        // The cached info may be null or have no products; subscribeInfos then stays empty and
        // every item is bound with null info.
        val subscribeInfoVO: SubscribeInfoVO? = VDApplication.subscribeInfo
        subscribeInfoVO?.products?.let {
            for (i in it) {
                subscribeInfos[i.productId] = i
            }
        }
        // Only the yearly and monthly ids become product items. Weekly is queried as well, so its
        // price still lands in prizeStrings.
        visibleProductIds.add(GooglePlayBillingSdkUtil.yearlyProductId)
        visibleProductIds.add(GooglePlayBillingSdkUtil.monthlyProductId)
        // Yearly stays the selection until a product item is clicked.
        selectedProductId = GooglePlayBillingSdkUtil.yearlyProductId

        GooglePlayBillingSdkUtil.queryProducts(this, arrayListOf(
            GooglePlayBillingSdkUtil.weeklyProductId,
            GooglePlayBillingSdkUtil.yearlyProductId,
            GooglePlayBillingSdkUtil.monthlyProductId
        ), object : CommonCallback<Map<String, SkuDetails>> {
            override fun onSuccess(product: Map<String, SkuDetails>) {
                // Set visible when the query succeeds; on failure the error is logged and the
                // button's visibility is left unchanged.
                findViewById<TextView>(R.id.freeTryBtn).visibility = View.VISIBLE
                updateProductUI(this@SubscribeShortIntroActivity, product)
            }

            override fun onFailure(errorMsg: String) {
                GLog.e("connetGPBilling errorCode=-1, msg = $errorMsg")
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.restoreBtn -> {
                GooglePlayBillingSdkUtil.restorePurchase(this)
                VDDTUtil.instance.onDT("subscription_price_recover", null)
            }
            R.id.freeTryBtn -> {
                // Looks up the selected product's cached price, falling back to an empty string
                // when the query has not returned it. A leading "$" is removed when more
                // characters follow, so "$4.99" becomes "4.99" while "$" alone or "€4.99" pass
                // through unchanged.
                var start_prize_string = prizeStrings[selectedProductId] ?: ""
                if (start_prize_string.startsWith("$") && start_prize_string.length > 1) {
                    start_prize_string = start_prize_string.substring(1)
                }
                GLog.d("start free prize = $start_prize_string, productId = $selectedProductId")
                GooglePlayBillingSdkUtil.purchaseSubscription(this, start_prize_string, selectedProductId)
                VDDTUtil.instance.onDT("illegal_subscription", null)
                SDKHelper4Adjust.reportStartFreeTrial(start_prize_string, selectedProductId)
            }
            R.id.premiumCloseBtn -> {
                VDDTUtil.instance.onDT("illegal_close", null)
                finish()
            }
            else -> {
            }
        }

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        GooglePlayBillingSdkUtil.release()
        super.onDestroy()
    }


    /**
     * Delivered on the main thread, so finish runs there for any PremiumStateChangeEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PremiumStateChangeEvent) {
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes back presses, so back does not close the screen; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * For each sku whose id is in visibleProductIds, builds a PrimiumProductItemView 85 dp high
     * with 16 dp side and 9 dp vertical margins. It binds the item to the SkuDetails and the
     * cached SubscribeInfo, and makes a click select that id. A null map skips the loop, so only
     * the log runs.
     */
    fun updateProductUI(activity: SubscribeShortIntroActivity, skuToDetailsMap: Map<String, SkuDetails>?) {
        //不需要在activity里面做展示,这里只是为了获取签购商品的价格
        skuToDetailsMap?.let {
            for (sku in skuToDetailsMap.entries) {
                if (!activity.visibleProductIds.contains(sku.key)) {
                } else {
                    val productItem = PrimiumProductItemView(this)
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        UiUtils.dp2px(this, 85f)
                    )
                    layoutParams.setMargins(
                        UiUtils.dp2px(this, 16f), UiUtils.dp2px(this, 9f), UiUtils.dp2px(this, 16f), UiUtils.dp2px(
                            this,
                            9f
                        )
                    )
                    productItem.layoutParams = layoutParams
                    productItem.productId = sku.key
                    productItem.bind(sku.value, subscribeInfos[sku.key])
                    val selected = sku.key == GooglePlayBillingSdkUtil.yearlyProductId

                    // Clicking an item changes which product the free-trial button purchases and
                    // which cached price it sends.
                    productItem.setOnClickListener {
                        selectedProductId = productItem.productId
                    }
                }
//            cache for start free using
                prizeStrings[sku.key] = sku.value?.price ?: ""

            }
        }

        // Logs the whole result map, printing null when no map was passed.
        GLog.d("get product detail finish skuToDetailsMap=$skuToDetailsMap")
    }
}
