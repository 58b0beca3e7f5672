/*
 * Drives the Google Play billing helper end to end under Robolectric. Each test starts a stub pay
 * server, stores its base URL and billing key in MMKV, initialises the helper for one user and
 * waits for the product query before acting. Purchases come from a canned Purchase handed to
 * BillingClient.setNextPurchaseForTest. Results are checked three ways: the helper's premium flag,
 * PremiumStateChangeEvent posts counted through EventBus, and the server's restore answer for the
 * same user. tearDown clears the canned purchase and stops the server, so no test sees another
 * test's purchase.
 */
package video.downloaderbrowser.app.gpbilling

import android.app.Activity
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import me.dt.libbase.mmkv.MMKVManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.listener.CommonCallback
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class GooglePlayBillingSdkUtilTest {
    private lateinit var server: StubServer
    private lateinit var activity: Activity
    private var products: Map<String, SkuDetails>? = null
    private val userId = "10001"

    /**
     * Counts every PremiumStateChangeEvent posted on the default EventBus while it is registered,
     * so tests can assert how many premium changes a flow caused.
     */
    class PremiumListener {
        var events = 0
        @Subscribe
        fun on(e: PremiumStateChangeEvent) { events++ }
    }

    private val listener = PremiumListener()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        server = StubServer.start(0)
        MMKVManager.init(app)
        // These puts come before init below, so the stub server's host and key are already stored
        // when the helper starts.
        MMKVManager.getInstance().put(null, "KEY_PAY_HOST", server.baseUrl())
        MMKVManager.getInstance().put(null, GooglePlayBillingSdkUtil.KEY_PAY_PUBLIC_KEY, server.billingPublicKey())
        // Registered before init and before any purchase, so that no premium event is missed.
        EventBus.getDefault().register(listener)
        // What VDApplication.initGPBilling does once registration gave a user id.
        GooglePlayBillingSdkUtil.init(app, userId, "device-1", "video.downloaderbrowser.app", GpLog())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        GooglePlayBillingSdkUtil.queryProducts(activity, arrayListOf(
            GooglePlayBillingSdkUtil.weeklyProductId, GooglePlayBillingSdkUtil.yearlyProductId, GooglePlayBillingSdkUtil.monthlyProductId),
            object : CommonCallback<Map<String, SkuDetails>> {
                override fun onSuccess(data: Map<String, SkuDetails>) { products = data }
                // A failed query still ends waitFor. setUpConnectsAndQueriesTheProducts then fails
                // on the empty key set instead of timing out.
                override fun onFailure(errMsg: String) { products = emptyMap() }
            })
        waitFor { products != null }
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(listener)
        BillingClient.setNextPurchaseForTest(null)
        server.stop()
    }

    /**
     * Polls cond for up to 15 s, idling the main looper each round so callbacks posted to it run.
     * check throws IllegalStateException with "timed out" once the deadline passes.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun deliveredOnServer(): String {
        // NO_WRAP keeps the Base64 of the user-id JSON on one line, so it fits inside the bd
        // string of the request body.
        val bd = Base64.encodeToString("{\"userId\":\"$userId\"}".toByteArray(), Base64.NO_WRAP)
        val c = URL(server.baseUrl() + "dtpay/subscription/v2/restore").openConnection() as HttpURLConnection
        // Setting doOutput makes HttpURLConnection send a POST. The raw response text is returned
        // so tests can search it for product ids.
        c.doOutput = true
        c.outputStream.use { it.write("{\"bd\":\"$bd\"}".toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    private fun buyYearly() {
        // The canned yearly purchase, unacknowledged and carrying token-1, is what the next
        // purchase flow reports in place of a store dialog.
        BillingClient.setNextPurchaseForTest(Purchase(
            "{\"productId\":\"vd_premium_yearly\",\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "sig"))
        GooglePlayBillingSdkUtil.purchaseSubscription(activity, "69.99", GooglePlayBillingSdkUtil.yearlyProductId)
        // Returns only once the helper reports premium, so callers start from a bought yearly
        // plan.
        waitFor { GooglePlayBillingSdkUtil.isPremium2() }
    }

    @Test
    fun setUpConnectsAndQueriesTheProducts() {
        assertTrue(GooglePlayBillingSdkUtil.isInitialized())
        assertEquals(setOf("vd_premium_weekly", "vd_premium_monthly", "vd_premium_yearly"), products!!.keys)
    }

    @Test
    fun subscribePageShowsPricesAndAnUnpaidFlowEndsCancelled() {
        val page = Robolectric.buildActivity(SubscribeIntroActivity::class.java).setup().get()
        val cards = page.findViewById<LinearLayout>(R.id.productLl)
        // Three products were queried but the page shows two cards. Yearly comes first and monthly
        // second, as the prices below assert.
        waitFor { cards.childCount == 2 }
        val prices = (0 until cards.childCount).map { cards.getChildAt(it).findViewById<TextView>(R.id.secondPrize).text.toString() }
        assertEquals(listOf("$69.99", "$9.99"), prices)

        // Picks the monthly card and starts the flow. With no canned purchase set, the flow
        // reports cancelled.
        cards.getChildAt(1).performClick()
        page.findViewById<View>(R.id.freeTryBtn).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == page.getString(R.string.billing_purchase_cancelled) }
        assertFalse(GooglePlayBillingSdkUtil.isPremium2())
        assertEquals(0, listener.events)
        // The server's restore answer must not list the monthly product, so nothing was delivered
        // for the cancelled flow.
        assertFalse(deliveredOnServer().contains("vd_premium_monthly"))
    }

    @Test
    fun aTestSetPurchaseIsDeliveredAndMakesThePremium() {
        buyYearly()
        // Exactly one premium change is posted for a single purchase.
        assertEquals(1, listener.events)
        assertTrue(deliveredOnServer().contains("\"success\":[\"vd_premium_yearly\"]"))
    }

    @Test
    fun restoreWithADeliveredOrderMakesThePremium() {
        buyYearly()
        // Clears the stored premium flag so that only the restore can make isPremium2 true again.
        MMKVManager.getInstance().put(null, "KEY_IS_PREMIUM", false)
        GooglePlayBillingSdkUtil.restorePurchase(activity)
        waitFor { GooglePlayBillingSdkUtil.isPremium2() }
        assertEquals(activity.getString(R.string.billing_restore_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun restoreWithNothingDeliveredSaysSo() {
        GooglePlayBillingSdkUtil.restorePurchase(activity)
        // Waits for any toast, then requires it to be the nothing-to-restore message.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.billing_restore_none), ShadowToast.getTextOfLatestToast())
        assertFalse(GooglePlayBillingSdkUtil.isPremium2())
    }
}
