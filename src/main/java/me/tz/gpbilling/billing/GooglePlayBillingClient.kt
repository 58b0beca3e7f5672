/*
 * Runs Google Play purchases end to end as a singleton over GPManager. For subscriptions it
 * creates an order on the server, launches the Play billing flow, acknowledges the purchase with
 * Play, and then asks the server to deliver the product. In-app products are consumed instead of
 * acknowledged. initializeClient must be called first, because every other method uses gpManager;
 * a successful setup loads product details and replays purchase history. Each step writes a local
 * order through OrdersDao, keyed by the developer payload, which moves from created to purchased
 * to confirmed and is deleted on delivery. The history replay on each connection uses those orders
 * to redeliver confirmed subscriptions and acknowledge purchases left unacknowledged.
 */
package me.tz.gpbilling.billing

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import java.lang.ref.WeakReference
import java.util.LinkedList
import me.dt.gpsub.GPManager
import me.dt.gpsub.GpConsumeListener
import me.dt.gpsub.GpPurchaseListener
import me.dt.gpsub.GpQueryHistoryListener
import me.dt.gpsub.GpQueryListener
import me.dt.gpsub.GpServiceConnectListener
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.GooglePlayBillingLib
import me.tz.gpbilling.callback.GetProductDetailsCallback
import me.tz.gpbilling.callback.PurchaseCallback
import me.tz.gpbilling.callback.QueryPurchaseCallBack
import me.tz.gpbilling.callback.RestoreSubsCallback
import me.tz.gpbilling.callback.UICallback
import me.tz.gpbilling.data.CreateOrderParams
import me.tz.gpbilling.data.response.BaseResponse
import me.tz.gpbilling.data.response.CreateSubsOrderResponse
import me.tz.gpbilling.data.response.DeliverSubsOrderResponse
import me.tz.gpbilling.data.response.isDeliverSuccess
import me.tz.gpbilling.data.response.isSuccess
import me.tz.gpbilling.model.Order
import me.tz.gpbilling.model.db.OrdersDao
import me.tz.gpbilling.tracker.acknowledge
import me.tz.gpbilling.tracker.queryProductStatus
import me.tz.gpbilling.tracker.trackAcknowledge
import me.tz.gpbilling.tracker.trackCreateOrder
import me.tz.gpbilling.tracker.trackCreateOrderResult
import me.tz.gpbilling.tracker.trackProductStatus
import me.tz.gpbilling.tracker.trackPurchaseFail
import me.tz.gpbilling.tracker.trackPurchaseSuccess
import me.tz.gpbilling.tracker.trackCancelPurchase
import me.tz.gpbilling.tracker.trackStartPurchase
import me.tz.gpbilling.ui.LoadingDialog
import me.tz.gpbilling.utils.logInfo

object GooglePlayBillingClient {
    private lateinit var gpManager: GPManager
    private var appContext: Context? = null
    /**
     * Cache filled by querySkuDetailsAsync; purchaseProduct can start a purchase only for a sku
     * found here, so products must be queried before buying.
     */
    private var skuDetailsList: MutableList<SkuDetails> = arrayListOf()
    /**
     * Payload of the purchase in progress: set when the server creates the order and reset to ""
     * when creation fails. The Play listener in purchase reads it when updates arrive, so only one
     * purchase at a time is tracked.
     */
    private var developPayload: String? = ""
    private var serviceConnected = false
    private var billingReady = false
    private var purchaseCallback: PurchaseCallback? = null
    private var productDetailsCallback: GetProductDetailsCallback? = null
    private var queryPurchaseCallback: QueryPurchaseCallBack? = null
    /**
     * While non-null, showLoadingDialogIfNeeded and dismissLoadingDialog do nothing;
     * purchaseProduct resets it to null for each new purchase.
     */
    var uiCallback: UICallback? = null

    private var loadingDialog: Dialog? = null
    /**
     * Held weakly so the singleton does not keep an activity alive; it is replaced by
     * purchaseProduct and restoreSubs.
     */
    private var activityRef: WeakReference<Activity>? = null

    private var subsSupported = false

    /**
     * Connects with no product ids and no callbacks, so a successful setup only triggers the two
     * purchase-history queries.
     */
    fun initialize(context: Context) {
        initializeClient(context, null, null, null, null)
    }

    fun initializeClient(
        context: Context,
        inAppProductIds: List<String>?,
        subsProductIds: List<String>?,
        productDetailsCallback: GetProductDetailsCallback?,
        queryPurchaseCallback: QueryPurchaseCallBack?
    ) {
        // The application context is kept rather than the caller's context, and it is what the
        // acknowledge and delivery callbacks later pass to OrdersDao.
        appContext = context.applicationContext
        this.productDetailsCallback = productDetailsCallback
        this.queryPurchaseCallback = queryPurchaseCallback
        val serviceConnectListener = object : GpServiceConnectListener {
            override fun onSetupFinished(
                success: Boolean,
                responseCode: Int,
                debugMessage: String?
            ) {
                if (success) {
                    logInfo("connectToPlayBillingService -> onServiceConnectSuccess")
                    serviceConnected = true
                    billingReady = true
                    subsSupported = gpManager.isSubscriptionSupported()
                    // Product details are queried only for non-empty id lists, and each type
                    // reports to productDetailsCallback separately.
                    if (!inAppProductIds.isNullOrEmpty()) {
                        querySkuDetailsAsync(ProductType.INAPP, inAppProductIds)
                    }
                    if (!subsProductIds.isNullOrEmpty()) {
                        querySkuDetailsAsync(ProductType.SUBS, subsProductIds)
                    }
                    // Both history types are replayed on every successful setup; this is where
                    // confirmed local orders are redelivered and unacknowledged purchases are
                    // acknowledged (see queryPurchaseAsync).
                    queryPurchaseAsync(context, BillingClient.SkuType.INAPP)
                    queryPurchaseAsync(context, BillingClient.SkuType.SUBS)
                } else {
                    // On any setup failure both product types get a null result, so callers
                    // waiting for details still hear back; only BILLING_UNAVAILABLE also clears
                    // billingReady.
                    if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        billingReady = false
                        serviceConnected = false
                        GooglePlayBillingClient.productDetailsCallback?.onProductDetails(ProductType.SUBS, null)
                        GooglePlayBillingClient.productDetailsCallback?.onProductDetails(ProductType.INAPP, null)
                        logInfo("connectToPlayBillingService -> BILLING_UNAVAILABLE $debugMessage")
                    } else {
                        serviceConnected = false
                        GooglePlayBillingClient.productDetailsCallback?.onProductDetails(ProductType.SUBS, null)
                        GooglePlayBillingClient.productDetailsCallback?.onProductDetails(ProductType.INAPP, null)
                        logInfo("connectToPlayBillingService ->  responseCode=$responseCode debugMessage=$debugMessage")
                    }
                }
            }

            // Only the connection flag is cleared here; nothing in this listener reconnects.
            override fun onServiceDisconnected() {
                serviceConnected = false
                logInfo("connectToPlayBillingService -> onServiceDisConnect")
            }
        }
        // Each call builds a new manager and replaces the previous one along with its listener.
        gpManager =
            GPManager.Builder(context.applicationContext)
                .setServiceConnectListener(serviceConnectListener)
                .build()
    }

    /**
     * Returns one payload per purchase, in the same order, so acknowledgePurchases can pair them
     * by index. A local order is matched by identical originalJson first, then by sku, and "" is
     * used when none matches. Example: purchases [A, B] where only B's sku has a stored order
     * gives ["", payloadB].
     */
    private fun findDeveloperPayloads(
        localOrders: List<Order>,
        purchases: List<Purchase>
    ): List<String> {
        val developPayloads: MutableList<String> = LinkedList()
        for (purchase in purchases) {
            val localOrder =
                localOrders.find { localOrder ->
                    localOrder.originalJson == purchase.originalJson
                } ?: localOrders.find { localOrder ->
                    localOrder.sku == purchase.sku
                }
            logInfo("found local order for unConfirm purchase. localOrder=$localOrder purchase=$purchase")
            val developerPayload = localOrder?.developerPayload ?: ""
            developPayloads.add(developerPayload)
        }
        return developPayloads
    }

    /**
     * Subscriptions are acknowledged one at a time and, on success, marked confirmed locally and
     * then delivered to the server; in-app purchases are consumed instead. Payloads are paired
     * with purchases by index, so lists of different lengths are ignored without any callback.
     */
    private fun acknowledgePurchases(
        type: ProductType,
        developerPayloads: List<String>,
        purchases: List<Purchase>,
        isAutoRetry: Boolean
    ) {
        when (type) {
            ProductType.SUBS -> {
                if (developerPayloads.size != purchases.size) return
                for ((index, purchase) in purchases.withIndex()) {
                    val developPayload = developerPayloads[index]
                    logInfo("acknowledgeNonConsumablePurchasesAsync -> developPayload=$developPayload，purchase=$purchase")
                    // Auto retries from the history replay run without a dialog; a user-started
                    // purchase shows it.
                    showLoadingDialogIfNeeded(isAutoRetry)
                    gpManager.acknowledgePurchase(
                        purchase,
                        developPayload,
                        object : GpConsumeListener {
                            override fun onConsumeSuccess() {
                                logInfo("acknowledgeNonConsumablePurchasesAsync -> onConsumeSuccess")
                                acknowledge(purchase.sku)
                                // The order is marked CONFIRMED before delivery is attempted, so
                                // if delivery fails, the next history query hands it to
                                // handleLocalOrders for redelivery.
                                appContext?.let {
                                    OrdersDao.updateAsync(
                                        it,
                                        developPayload,
                                        OrderState.CONFIRMED.state,
                                        purchase.originalJson
                                    )
                                }
                                deliverSubsProduct(
                                    purchase.sku,
                                    purchase.originalJson,
                                    developPayload,
                                    isAutoRetry
                                )
                            }

                            override fun onConsumeError(
                                responseCode: Int,
                                debugMessage: String?
                            ) {
                                logInfo("acknowledgeNonConsumablePurchasesAsync -> onConsumeFail errorCode=$responseCode, debugMessage=$debugMessage")
                                dismissLoadingDialog()
                                // The retry data carries the purchase, payload and auto-retry
                                // flag, so the caller can repeat the acknowledgement from
                                // onFailure.
                                val retry = DataForRetryAcknowledge().apply {
                                    this.purchase = purchase
                                    this.developPayload = developPayload
                                    this.isAutoRetryOrder = isAutoRetry
                                }
                                purchaseCallback?.onFailure(
                                    ProductType.SUBS,
                                    responseCode,
                                    debugMessage,
                                    retry
                                )
                                trackAcknowledge(purchase.sku, false, responseCode)
                            }
                        })
                }
            }
            ProductType.INAPP -> consumePurchases(developerPayloads, purchases)
        }
    }

    /**
     * Asks the server to grant a subscription, using the purchase token read from the stored
     * originalJson. Success deletes the local order and notifies callers. Failure reports retry
     * data and keeps the order unless the server returns status 7. It is called after a fresh
     * acknowledgement and from handleLocalOrders with isAutoRetryOrder true.
     */
    fun deliverSubsProduct(
        sku: String,
        originalJson: String,
        developPayload: String,
        isAutoRetryOrder: Boolean
    ) {
        logInfo("deliverSubsProduct -> sku=$sku, developPayload=$developPayload, isAutoRetryOrder=$isAutoRetryOrder")
        val success = {
            logInfo("deliverSubsProduct -> onSuccess")
            dismissLoadingDialog()
            appContext?.let { OrdersDao.deleteAsync(it, developPayload) }
            purchaseCallback?.onSuccess(ProductType.SUBS, sku)
            if (isAutoRetryOrder) {
                // Auto-retried deliveries also notify the library-wide callback on
                // GooglePlayBillingLib, not only purchaseCallback.
                GooglePlayBillingLib.purchaseCallback?.invoke(ProductType.SUBS, sku)
            }
            queryProductStatus(sku)
        }

        // A null error code is reported to purchaseCallback and the tracker as 0.
        val failure = { errorCode: Int?, errorMsg: String?, orderStatus: Int ->
            logInfo("deliverSubsProduct -> onFailure errorCode=$errorCode errorMsg=$errorMsg")
            dismissLoadingDialog()
            val retry = DataForRetryDeliver().apply {
                this.sku = sku
                this.developPayload = developPayload
                this.originalJson = originalJson
            }
            purchaseCallback?.onFailure(
                ProductType.SUBS,
                errorCode ?: 0,
                errorMsg,
                retry
            )
            // the server reports order status 7: the local order is dropped
            if (orderStatus == 7) {
                appContext?.let { OrdersDao.deleteAsync(it, developPayload) }
            }
            trackProductStatus(sku, false, errorCode ?: 0)
        }
        // The JSON is parsed with the Purchase constructor only to read its purchaseToken; the
        // second argument is the signature, which is not read here.
        BillingRequest.deliverSubsOrder(
            Purchase(originalJson, "").purchaseToken,
            developPayload,
            object : GsonResponseHandler<BaseResponse<DeliverSubsOrderResponse>>() {
                override fun onSuccess(successData: Any?) {
                    val response = successData as BaseResponse<DeliverSubsOrderResponse>?
                    dismissLoadingDialog()
                    logInfo("deliverSubsProduct -> response=${response}")
                    // Delivery succeeds only when the response envelope succeeds and its data
                    // reports delivery. Example: isSuccess true but data not delivered goes to
                    // failure with the response's errCode, reason and orderStatus, each defaulting
                    // to 0.
                    val isDeliverSuccess =
                        response?.isSuccess() == true && response.data.isDeliverSuccess()
                    if (isDeliverSuccess) {
                        success()
                    } else {
                        failure(
                            response?.errCode ?: 0,
                            response?.reason,
                            response?.data?.orderStatus ?: 0
                        )
                    }
                }

                override fun onFailure(statusCode: Int, error_msg: String?) {
                    // Transport failures use code -1000 and order status 0, so the local order is
                    // kept for a later retry.
                    failure(-1000, error_msg, 0)
                }
            })
    }

    /**
     * Consumes each in-app purchase with its index-matched payload, after showing the dialog once
     * for the whole batch. This path reports success or failure per purchase but does not update
     * OrdersDao.
     */
    private fun consumePurchases(
        developerPayloads: List<String>,
        purchases: List<Purchase>
    ) {
        if (developerPayloads.size != purchases.size) return
        showLoadingDialogIfNeeded()
        for ((index, purchase) in purchases.withIndex()) {
            val developPayload = developerPayloads[index]
            gpManager.consumePurchase(purchase, developPayload, object : GpConsumeListener {
                override fun onConsumeSuccess() {
                    purchaseCallback?.onSuccess(ProductType.INAPP, purchase.sku)
                    onConsumeFinished()
                }

                override fun onConsumeError(responseCode: Int, debugMessage: String?) {
                    if (purchaseCallback != null) {
                        purchaseCallback?.onFailure(ProductType.INAPP, responseCode, debugMessage, null)
                    }
                }
            })
        }
    }

    /**
     * Public entry point; unlike internal callers, it never passes the auto-retry flag.
     */
    fun showLoadingDialog() {
        showLoadingDialogIfNeeded()
    }

    /**
     * Skipped for auto-retries, for a finishing or destroyed activity, and whenever uiCallback is
     * set. isDestroyed exists only from API 17, hence the version check. The dialog is created
     * once per activity and reused.
     */
    private fun showLoadingDialogIfNeeded(isAutoRetry: Boolean = false) {
        if (isAutoRetry) return
        val activity = activityRef?.get() ?: return
        var isSafe = !activity.isFinishing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isSafe = isSafe && !activity.isDestroyed
        }
        if (!isSafe) return
        if (uiCallback != null) return
        if (loadingDialog?.ownerActivity !== activity) {
            loadingDialog = LoadingDialog(activity)
        }
        loadingDialog?.let {
            if (it.isShowing) return
            it.show()
        }
    }

    /**
     * First looks up cached details, then remembers the activity and callback and shows the
     * dialog. For subscriptions it creates a server order, whose payload becomes developPayload,
     * stores a CREATED local order, and launches billing. Missing details end with onError code 0
     * before any shared state changes.
     */
    fun purchaseProduct(
        activity: Activity,
        type: ProductType,
        productId: String,
        params: CreateOrderParams,
        callback: PurchaseCallback
    ) {
        val skuDetails =
            skuDetailsList.firstOrNull {
                it.sku == productId
            }
        if (skuDetails == null) {
            logInfo("purchase -> can't purchase cause skuDetails is null")
            callback.onError(type, 0, "connect google play failed")
            return
        }
        this.activityRef = WeakReference(activity)
        this.purchaseCallback = callback
        // Clearing uiCallback lets the loading dialog show for this purchase.
        uiCallback = null

        // Runs only after the server returned a non-empty payload; it stores that payload first,
        // because purchase and its Play listener read developPayload.
        val success = { devPayload: String ->
            logInfo("create order -> success developerPayload=$devPayload")
            dismissLoadingDialog()
            developPayload = devPayload
            trackCreateOrderResult(productId, developPayload, 0, 8)
            purchaseCallback?.onStart(type)
            OrdersDao.insertAsync(
                activity,
                Order().apply {
                    this.sku = productId
                    this.state = OrderState.CREATED.state
                    this.createTime = System.currentTimeMillis().toString()
                    this.developerPayload = developPayload
                    this.skuType = type.type
                },
            )
            purchase(activity, type, skuDetails, null, 3)
        }

        // The payload is reset so a later Play update cannot reuse a stale value.
        val failure = { errorCode: Int, reason: String? ->
            logInfo("create order -> failed errorCode=$errorCode reason=$reason")
            dismissLoadingDialog()
            developPayload = ""
            trackCreateOrderResult(productId, null, errorCode, 4)
            purchaseCallback?.onError(type, errorCode, reason)
        }

        showLoadingDialogIfNeeded()
        when (type) {
            ProductType.INAPP -> {
            }
            // The server order's payload is what links the local order, the Play acknowledgement
            // and the later delivery.
            ProductType.SUBS -> {
                trackCreateOrder(productId)
                logInfo("create order -> productId=$productId params=$params")
                BillingRequest.createSubsOrder(
                    activity,
                    productId,
                    params,
                    object : GsonResponseHandler<BaseResponse<CreateSubsOrderResponse>>() {
                        override fun onSuccess(successData: Any?) {
                            val response = successData as BaseResponse<CreateSubsOrderResponse>?
                            val developPayload = response?.data?.developerPayload
                            // Creation needs both the success flag and a non-empty payload.
                            // Example: a success response with an empty payload calls failure with
                            // the response's errCode, or 0.
                            val created = response?.isSuccess() == true && developPayload.isNullOrEmpty().not()
                            if (created) success.invoke(developPayload!!) else failure.invoke(response?.errCode ?: 0, response?.reason)
                        }

                        override fun onFailure(statusCode: Int, error_msg: String?) {
                            failure.invoke(-1000, error_msg)
                        }
                    }
                )
            }
        }
    }

    /**
     * New results are appended to skuDetailsList, skipping entries already present by equality.
     * Callers receive a map keyed by sku, holding new SkuDetails objects built from each
     * originalJson. An empty result or an error reports null for that type.
     */
    fun querySkuDetailsAsync(type: ProductType, ids: List<String>) {
        gpManager.querySkuDetails(
            type.type,
            ids,
            object : GpQueryListener {

                override fun onQueryResult(s: String?, skuDetails: MutableList<SkuDetails>?) {
                    logInfo("querySkuDetailsAsync -> onQuerySuccess type=$s list=$skuDetails")
                    if (!skuDetails.isNullOrEmpty()) {
                        val resultMap = LinkedHashMap<String, SkuDetails>()
                        skuDetails.forEach { skuDetail ->
                            if (!skuDetailsList.contains(skuDetail)) {
                                skuDetailsList.add(skuDetail)
                            }
                            resultMap[skuDetail.sku] = SkuDetails(skuDetail.originalJson)
                        }
                        productDetailsCallback?.onProductDetails(type, resultMap)
                    } else {
                        productDetailsCallback?.onProductDetails(type, null)
                    }
                }

                override fun onQueryError(errorCode: Int) {
                    logInfo("querySkuDetailsAsync -> onQueryFail errorCode=$errorCode")
                    productDetailsCallback?.onProductDetails(type, null)
                }
            })
    }

    /**
     * Reports the Play history to queryPurchaseCallback, with a flag that is true for
     * subscriptions. It then loads local orders of the same type and splits them: confirmed orders
     * are redelivered, and all others are candidates for matching unacknowledged purchases.
     */
    fun queryPurchaseAsync(context: Context, type: String) {
        gpManager.queryPurchaseHistory(
            type,
            object : GpQueryHistoryListener {

                override fun onHistoryResult(s: String, purchases: MutableList<Purchase>?) {
                    logInfo("queryPurchaseAsync -> onQuerySuccess type=$s list=$purchases")
                    queryPurchaseCallback?.onQueryResult(
                        s == BillingClient.SkuType.SUBS,
                        purchases
                    )

                    OrdersDao.queryOrdersAsync(context, type, { localOrders ->
                        val confirmedOrders = mutableListOf<Order>()
                        val errorOrders = mutableListOf<Order>()
                        localOrders.forEach { order ->
                            if (order.state == OrderState.CONFIRMED.state) {
                                confirmedOrders.add(order)
                            } else {
                                errorOrders.add(order)
                            }
                        }
                        logInfo("local order list type=$s confirmedOrders=$confirmedOrders nonConfirmedOrders=$errorOrders")
                        if (confirmedOrders.isNotEmpty()) {
                            handleLocalOrders(context, confirmedOrders)
                        }
                        processUnconfirmedPurchases(
                            purchases,
                            errorOrders,
                            type
                        )
                    })
                }

                override fun onHistoryError(errorCode: Int) {
                    logInfo("queryPurchaseAsync -> onQueryFail errorCode=$errorCode")
                }
            })
    }

    // purchase状态是已确认成功时才进入此逻辑
    private fun handleLocalOrders(
        context: Context,
        localOrders: List<Order>
    ) {
        // An order without originalJson or payload cannot be delivered, so it is deleted.
        // Confirmed in-app orders are left unchanged. Confirmed subscription orders are
        // redelivered as auto retries.
        for (order in localOrders) {
            if (order.originalJson.isNullOrEmpty() || order.developerPayload.isNullOrEmpty()) {
                OrdersDao.deleteAsync(context, order.developerPayload ?: "")
            } else if (order.skuType == ProductType.INAPP.type) {
            } else if (order.skuType == ProductType.SUBS.type) {
                deliverSubsProduct(
                    order.sku ?: "",
                    order.originalJson ?: "",
                    order.developerPayload ?: "",
                    true
                )
            }
        }
    }

    /**
     * Only purchases Play reports as unacknowledged are acted on; each is paired with a local
     * payload and acknowledged as an auto retry.
     */
    private fun processUnconfirmedPurchases(
        purchases: MutableList<Purchase>?,
        localOrders: List<Order>,
        type: String
    ) {
        val nonConfirmPurchases = arrayListOf<Purchase>()
        val confirmPurchases = arrayListOf<Purchase>()
        purchases?.forEach { purchase ->
            if (purchase.isAcknowledged.not()) {
                nonConfirmPurchases.add(purchase)
            } else {
                confirmPurchases.add(purchase)
            }
        }
        if (nonConfirmPurchases.isNotEmpty()) {
            val developerPayloads =
                findDeveloperPayloads(
                    localOrders,
                    nonConfirmPurchases
                )
            acknowledgePurchases(
                if (type == BillingClient.SkuType.INAPP) ProductType.INAPP else ProductType.SUBS,
                developerPayloads,
                nonConfirmPurchases,
                isAutoRetry = true
            )
        }
    }

    /**
     * Uses the same guards as showLoadingDialogIfNeeded: no activity, a finishing or destroyed
     * activity, or a set uiCallback leaves the dialog as it is.
     */
    fun dismissLoadingDialog() {
        val activity = activityRef?.get() ?: return
        var isSafe = !activity.isFinishing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isSafe = isSafe && !activity.isDestroyed
        }
        if (!isSafe) return
        if (uiCallback != null) return
        loadingDialog?.dismiss()
    }

    /**
     * Launches the Play flow and handles its result. On an update it checks the first purchase
     * against the expected sku, marks the local order PURCHASED with that purchase's JSON, calls
     * onFinish, then acknowledges or consumes every returned purchase under the current payload.
     * On an error it deletes the local order and tells a user cancel apart from other failures.
     */
    fun purchase(
        activity: Activity,
        type: ProductType,
        skuDetails: SkuDetails,
        oldSkus: String?,
        prorationMode: Int
    ) {
        logInfo("purchase -> type=${type.type}, developPayload=$developPayload, skuDetails=$skuDetails")
        trackStartPurchase(skuDetails.sku)
        gpManager.launchBillingFlow(
            activity,
            type.type,
            skuDetails,
            oldSkus,
            prorationMode,
            object : GpPurchaseListener {
                override fun onPurchasesUpdated(
                    s: String?,
                    purchases: MutableList<Purchase>?
                ) {
                    logInfo("purchase -> onPurchaseSuccess type=$s, currDevelopPayload=$developPayload, purchases=$purchases ")
                    if (purchases.isNullOrEmpty()) {
                        logInfo("purchase -> purchase success but purchase list from google play is empty")
                        return
                    }
                    // Only purchases[0] is compared; a different sku means the update belongs to
                    // another purchase, so it is ignored and the local order stays CREATED.
                    if (skuDetails.sku != purchases[0].sku) {
                        logInfo("purchase -> receive other device purchase success callback")
                        return
                    }
                    trackPurchaseSuccess(skuDetails.sku)
                    OrdersDao.updateAsync(
                        activity,
                        developPayload ?: "",
                        OrderState.PURCHASED.state,
                        purchases[0].originalJson
                    )
                    purchaseCallback?.onFinish(type)
                    // Acknowledgement is skipped only when the payload is null.
                    developPayload?.let { payload ->
                        acknowledgePurchases(
                            type,
                            List(purchases.size) { payload },
                            purchases,
                            isAutoRetry = false
                        )
                    }
                }

                override fun onPurchaseError(
                    errorMsg: String?,
                    errorCode: Int
                ) {
                    logInfo("purchase -> onPurchaseFail, errorMsg=$errorMsg, errorCode=$errorCode")
                    // The local order is removed on every error, including a user cancel.
                    OrdersDao.deleteAsync(activity, developPayload ?: "")
                    if (BillingClient.BillingResponseCode.USER_CANCELED == errorCode) {
                        purchaseCallback?.onCancel(type)
                        trackCancelPurchase(skuDetails.sku)
                    } else {
                        purchaseCallback?.onFailure(type, errorCode, errorMsg)
                        trackPurchaseFail(skuDetails.sku, errorCode)
                    }
                }
            })
    }

    /**
     * Sends the owned subscription's sku and token, if Play reports one, to the server's restore.
     */
    fun restoreSubs(activity: Activity, callback: RestoreSubsCallback?) {
        // The activity is stored so the dialog shown here can later be dismissed by
        // RestoreSubsResponseHandler.
        activityRef = WeakReference(activity)
        showLoadingDialogIfNeeded()
        gpManager.queryPurchaseHistory(BillingClient.SkuType.SUBS, object : GpQueryHistoryListener {
            override fun onHistoryResult(s: String, purchases: MutableList<Purchase>?) {
                // Only the first history entry is sent; an empty or null list sends null sku and
                // token.
                val owned = purchases?.firstOrNull()
                logInfo("restoreSubs -> owned=$owned")
                BillingRequest.restoreSubs(owned?.sku, owned?.purchaseToken, RestoreSubsResponseHandler(callback))
            }

            override fun onHistoryError(errorCode: Int) {
                // On a history error the server is still called with nulls, so the callback always
                // hears back through the handler.
                BillingRequest.restoreSubs(null, null, RestoreSubsResponseHandler(callback))
            }
        })
    }

    fun onConsumeFinished() {
    }

    /**
     * Each value carries the Play SkuType string used for queries and stored as an order's
     * skuType.
     */
    enum class ProductType(val type: String) {
        INAPP(BillingClient.SkuType.INAPP), SUBS(BillingClient.SkuType.SUBS)
    }

    /**
     * These strings are stored as the local order state; an order moves CREATED, PURCHASED,
     * CONFIRMED and is deleted once delivered.
     */
    enum class OrderState(val state: String) {
        CREATED("created"), // order is created
        PURCHASED("purchased"), // order is purchased from google play
        CONFIRMED("confirmed") // order is confirmed from google play
    }
}
