/*
 * The browser library calls this contract for subscription state, ad decisions and adult-URL
 * checks, and to show an interstitial ad whose result arrives through AdCallback.
 */
package me.vd.lib.browser.listener

import android.app.Activity
import android.content.Context

interface IPremiumUtil {
    /**
     *跳转到订阅界面
     */
    fun goToSubscribePage(context: Context)

    /*
    *是否显示广告
    * */
    fun isShowAd(): Boolean

    /*
    *用户是否订阅
    * */
    fun isPremium(): Boolean

    /*
    *是否是成人网站
    * */
    fun isAdultUrl(pageUrl: String):Boolean
    /*
    *显示插屏广告
    * */
    fun showAd(activity: Activity, callBack: AdCallback)
}
