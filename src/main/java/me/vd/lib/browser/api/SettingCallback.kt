/*
 * Host-supplied values: language locale, user ID, and adult and recommended site lists.
 */
package me.vd.lib.browser.api

import java.util.Locale

interface SettingCallback {

    fun onGetLanguageLocale(): Locale

    fun onGetUserId(): Long

    fun onGetAdultWebSites(): List<String>

    fun onGetRecommendWebSites(): List<WebSiteModel>
}
