/*
 * Answers the browser library's setting queries from app singletons: user id, locale, adult site
 * list and recommended sites.
 */
package video.downloaderbrowser.app

import java.util.Locale
import me.vd.lib.browser.api.SettingCallback
import me.vd.lib.browser.api.WebSiteModel
import video.downloaderbrowser.app.language.LanguageManager
import video.downloaderbrowser.app.user.CurrentUserHelper

class AppInitBrowserSettingCallback : SettingCallback {

    override fun onGetUserId(): Long {
        return CurrentUserHelper.instance.getUserId()
    }

    override fun onGetLanguageLocale(): Locale {
        // Falls back to the device default when LanguageManager gives no locale.
        return LanguageManager.instance.getLocale() ?: Locale.getDefault()
    }

    override fun onGetAdultWebSites(): List<String> {
        return VDApplication.adultUrls
    }

    override fun onGetRecommendWebSites(): List<WebSiteModel> {
        val list = mutableListOf<WebSiteModel>()
        // With no app config the list is empty; otherwise every recommended app except one named
        // whatsapp, compared ignoring case, becomes a WebSiteModel.
        if (VDApplication.appConfig != null) {
            VDApplication.appConfig.listRecommendApp.forEach {
                if(false == it.name.equals("whatsapp", true)) {
                    list.add(WebSiteModel(it.picUrl, it.url, it.name))
                }
            }
        }
        return list
    }

}
