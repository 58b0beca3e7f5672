/*
 * Answers the browser library's premium questions by delegating. Premium comes from the billing
 * helper's stored flag, and ads show exactly when that flag is false. Adult URLs are the blocked
 * URLs. Ad display goes to the app's ad manager, and the subscribe page goes to the subscribe
 * screen.
 */
package video.downloaderbrowser.app.ad

import android.app.Activity
import android.content.Context
import me.vd.lib.browser.listener.AdCallback
import me.vd.lib.browser.listener.IPremiumUtil
import video.downloaderbrowser.app.gpbilling.GooglePlayBillingSdkUtil
import video.downloaderbrowser.app.gpbilling.SubscribeIntroActivity
import video.downloaderbrowser.app.util.CheckUtil

/** The app's answers to the browser: premium state, subscribe page, adult sites and "watch an ad". */
class AppPremiumUtil : IPremiumUtil {

    override fun goToSubscribePage(context: Context) {
        SubscribeIntroActivity.start(context)
    }

    override fun isShowAd(): Boolean = !isPremium()

    override fun isPremium(): Boolean = GooglePlayBillingSdkUtil.isPremium2()

    override fun isAdultUrl(pageUrl: String): Boolean = CheckUtil.isBlockedUrl(pageUrl)

    override fun showAd(activity: Activity, callBack: AdCallback) {
        ADManager.instance.showAd(activity, callBack)
    }
}
