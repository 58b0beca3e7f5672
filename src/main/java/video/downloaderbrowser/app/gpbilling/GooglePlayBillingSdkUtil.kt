/*
 * Wraps the gpbilling library for subscriptions and keeps the premium flag in MMKV storage. init
 * must run first. It hands the library the stored verification key, or the built-in one, marks
 * premium on any purchase the library reports, and starts the billing client with the weekly,
 * monthly and yearly product IDs. Until init has run, query, purchase, restore and refresh return
 * early or report failure. queryProducts parks its callback, and the answer arrives through the
 * shared details listener, which also caches the returned SkuDetails. Purchases, restores and the
 * server refresh all end in setPremium, which writes and broadcasts only on a real change.
 */
package video.downloaderbrowser.app.gpbilling

import android.app.Activity
import android.app.Application
import android.os.Build
import android.view.View
import com.android.billingclient.api.SkuDetails
import me.dt.libbase.mmkv.MMKVManager
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.GooglePlayBillingLib
import me.tz.gpbilling.billing.BillingRequest
import me.tz.gpbilling.billing.GooglePlayBillingClient
import me.tz.gpbilling.billing.GooglePlayBillingClient.ProductType
import me.tz.gpbilling.callback.GetProductDetailsCallback
import me.tz.gpbilling.callback.PurchaseCallback
import me.tz.gpbilling.callback.RestoreSubsCallback
import me.tz.gpbilling.data.CreateOrderParams
import me.tz.gpbilling.data.request.CreateSubsOrderRequest
import me.tz.gpbilling.data.response.BaseResponse
import me.tz.gpbilling.data.response.RestoreSubsResponse
import me.tz.gpbilling.data.response.isSuccess
import me.tz.gpbilling.utils.log.ILog
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.ToastUtil
import org.greenrobot.eventbus.EventBus
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.listener.CommonCallback
import java.util.Locale
import java.util.TimeZone

/** The app's bridge to me.tz.gpbilling: set-up, products, purchase, restore and the stored premium state. */
object GooglePlayBillingSdkUtil {
    /**
     * A value stored under this key replaces the built-in verification key at init.
     */
    const val KEY_PAY_PUBLIC_KEY = "KEY_PAY_PUBLIC_KEY"
    private const val KEY_PREMIUM = "KEY_IS_PREMIUM"
    private const val GATEWAY_URL = "https://pay.example/"
    private const val BILLING_PUBLIC_KEY =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFyBI1-oehfVL4VPmyjpt2zZIvmITAvTPkVXNsLfdhd80Q3LB6ajRR5iSkr0RdUuXpwYFn7OP8SKsY6VBeYxKz-cBGPF9g6x4JXOZNpcBW-Z3QLjG7vSgumm32ZrvBSFuTIfW0GR9kqdFaKpQCF_rv64OTs_uA8bKX7XeitLoa-QIDAQAB"

    val weeklyProductId = "vd_premium_weekly"
    val monthlyProductId = "vd_premium_monthly"
    val yearlyProductId = "vd_premium_yearly"

    private var initialized = false
    /**
     * Filled from every subscription details answer and not cleared here, so entries accumulate
     * across queries.
     */
    private val products = LinkedHashMap<String, SkuDetails>()
    /**
     * Only one pending query callback is held; a second queryProducts made before the answer
     * arrives replaces the first, which then gets no reply.
     */
    private var productsCallback: CommonCallback<Map<String, SkuDetails>>? = null

    private val detailsCallback = object : GetProductDetailsCallback {
        override fun onProductDetails(type: ProductType, details: Map<String, SkuDetails>?) {
            // Only subscription answers are handled; answers for other product types are ignored.
            if (type != ProductType.SUBS) return
            details?.let { products.putAll(it) }
            val callback = productsCallback ?: return
            // The callback is cleared before it is called, so each query callback fires at most
            // once even if more details arrive later.
            productsCallback = null
            // A null map is the only failure signal; an empty map still counts as success.
            if (details == null) callback.onFailure("connect google play failed") else callback.onSuccess(details)
        }
    }

    fun init(app: Application, userId: String, deviceId: String, appId: String, log: ILog) {
        val key = MMKVManager.getInstance().getString(null, KEY_PAY_PUBLIC_KEY, BILLING_PUBLIC_KEY)
        GooglePlayBillingLib.init(GATEWAY_URL, userId, deviceId, appId, key, log)
        // Any purchase the library reports, whatever its arguments, turns premium on.
        GooglePlayBillingLib.purchaseCallback = { _, _ -> setPremium(true) }
        GooglePlayBillingClient.initializeClient(
            app, null, listOf(weeklyProductId, monthlyProductId, yearlyProductId), detailsCallback, null
        )
        initialized = true
    }

    fun isInitialized(): Boolean = initialized

    fun isPremium2(): Boolean = MMKVManager.getInstance().getBoolean(null, KEY_PREMIUM, false)

    private fun setPremium(premium: Boolean) {
        // Skipping unchanged values avoids a storage write and a PremiumStateChangeEvent on every
        // repeated confirmation.
        if (premium == isPremium2()) return
        MMKVManager.getInstance().put(null, KEY_PREMIUM, premium)
        GLog.d("premium state -> $premium")
        EventBus.getDefault().post(PremiumStateChangeEvent())
    }

    fun queryProducts(activity: Activity, ids: ArrayList<String>, callback: CommonCallback<Map<String, SkuDetails>>) {
        if (!initialized) {
            callback.onFailure("billing not initialized")
            return
        }
        productsCallback = callback
        // The result comes back through detailsCallback, not through this call.
        GooglePlayBillingClient.querySkuDetailsAsync(ProductType.SUBS, ids)
    }

    fun purchaseSubscription(activity: Activity, price: String, productId: String) {
        if (!initialized) return
        // The order carries the device description from clientInfo and the displayed price.
        val params = CreateOrderParams(clientInfo(activity), price)
        GooglePlayBillingClient.purchaseProduct(activity, ProductType.SUBS, productId, params, object : PurchaseCallback {
            override fun onStart(type: ProductType) {}

            override fun onFinish(type: ProductType) {}

            override fun onSuccess(type: ProductType, sku: String) {
                GLog.d("purchase delivered $sku")
                setPremium(true)
            }

            override fun onError(type: ProductType, code: Int, msg: String?) {
                GLog.e("purchase error $code $msg")
                ToastUtil.showMsg(activity, activity.getString(R.string.billing_purchase_failed))
            }

            override fun onFailure(type: ProductType, code: Int, msg: String?, retryData: Any?) {
                GLog.e("purchase failure $code $msg")
                ToastUtil.showMsg(activity, activity.getString(R.string.billing_purchase_failed))
            }

            override fun onCancel(type: ProductType) {
                GLog.d("purchase cancelled $productId")
                ToastUtil.showMsg(activity, activity.getString(R.string.billing_purchase_cancelled))
            }
        })
    }

    fun restorePurchase(activity: Activity) {
        if (!initialized) {
            ToastUtil.showMsg(activity, activity.getString(R.string.billing_restore_none))
            return
        }
        GooglePlayBillingClient.restoreSubs(activity, object : RestoreSubsCallback {
            override fun onRestoreSuccess() {
                setPremium(true)
                ToastUtil.showMsg(activity, activity.getString(R.string.billing_restore_success))
            }

            // This path shows the nothing-restored message and leaves the premium flag as it is.
            override fun onRestoreComplete() {
                ToastUtil.showMsg(activity, activity.getString(R.string.billing_restore_none))
            }
        })
    }

    /** Asks the billing server which subscriptions it delivered to this user; the error view shows when it can't be reached. */
    fun refreshSubscribeState(errorView: View, listView: View) {
        if (!initialized) return
        BillingRequest.restoreSubs(null, null, object : GsonResponseHandler<BaseResponse<RestoreSubsResponse>>() {
            override fun onSuccess(successData: Any?) {
                // A successful reply sets premium exactly when its data lists at least one
                // delivered subscription; a null or empty list turns premium off.
                val response = successData as BaseResponse<RestoreSubsResponse>?
                if (response.isSuccess()) setPremium(!response?.data?.success.isNullOrEmpty())
            }

            override fun onFailure(statusCode: Int, error_msg: String?) {
                GLog.e("refreshSubscribeState $statusCode $error_msg")
                // Only a failure touches the views; a success leaves their visibility as it was.
                errorView.visibility = View.VISIBLE
                listView.visibility = View.GONE
            }
        })
    }

    fun release() {
        // With the pending callback dropped, a later details answer still fills the cache but
        // notifies no one.
        productsCallback = null
        GooglePlayBillingClient.dismissLoadingDialog()
    }

    private fun clientInfo(activity: Activity) = CreateSubsOrderRequest.BD.ClientInfo().apply {
        appVersion = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        deviceModel = Build.MODEL
        deviceName = Build.DEVICE
        deviceType = 2
        language = Locale.getDefault().language
        osVersion = Build.VERSION.RELEASE
        timezone = TimeZone.getDefault().id
        // rawOffset is in milliseconds and leaves out daylight saving; dividing by 60000 gives
        // minutes, so UTC+5:30 (19800000 ms) is sent as 330.
        tzOffset = (TimeZone.getDefault().rawOffset / 60000).toString()
    }
}
