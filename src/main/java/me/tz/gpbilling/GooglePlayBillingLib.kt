/*
 * Holds the billing library's settings in one process-wide object. init sets the gateway URL, the
 * user, device and app ids, the public key and the logger. Other fields, such as appType,
 * trackers, the callbacks and deliverApiService, are assigned directly. BillingRequest reads these
 * values each time it builds a request.
 */
package me.tz.gpbilling

import me.tz.gpbilling.billing.GooglePlayBillingClient
import me.tz.gpbilling.http.ApiService
import me.tz.gpbilling.tracker.ITracker
import me.tz.gpbilling.utils.log.ILog
import me.tz.gpbilling.utils.log.SystemLog

/** Settings of the billing library: gateway, ids, key, logger, trackers and callbacks. */
object GooglePlayBillingLib {
    var log: ILog = SystemLog()
    var logEnabled = false
    var publicKey = ""
    var userId = ""
    var deviceId = ""
    var appId = ""
    var appType = 0
    var trackers: MutableList<ITracker>? = null
    var purchaseCallback: ((GooglePlayBillingClient.ProductType, String) -> Unit)? = null
    var deliverApiService: ApiService? = null
    /**
     * Written only by init and read through getGatewayUrl, so no one else can change it.
     */
    private var gatewayUrl = ""

    fun getGatewayUrl(): String = gatewayUrl

    fun init(gatewayUrl: String, userId: String, deviceId: String, appId: String, publicKey: String, log: ILog) {
        this.gatewayUrl = gatewayUrl
        this.userId = userId
        this.deviceId = deviceId
        this.appId = appId
        this.publicKey = publicKey
        this.log = log
    }
}
