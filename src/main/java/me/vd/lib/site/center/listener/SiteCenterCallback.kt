/*
 * Host-supplied hooks, held by SiteCenterManager, that take a site model or an activity.
 */
package me.vd.lib.site.center.listener

import android.app.Activity
import me.vd.lib.site.center.model.HomeWebsiteModel

interface SiteCenterCallback {
    fun openUrl(webSite: HomeWebsiteModel?)

    fun gotoSettingPage(activity: Activity?)
}
