/*
 * Tries the Play Store app first through a market: link. If no activity handles that link, it
 * falls back to the web store page, and if neither can be handled the failure is swallowed
 * silently. Calls from a non-activity context add FLAG_ACTIVITY_NEW_TASK, which the platform
 * requires to start an activity from outside an activity. openAppPage does nothing for a null
 * activity.
 */
package video.downloaderbrowser.app.other

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens an app's page in the Play Store, or on the web when no store app is there. */
object GooglePlay {

    @JvmStatic
    fun openAppPage(activity: Activity?, packageName: String) {
        val ctx: Context = activity ?: return
        open(ctx, packageName)
    }

    @JvmStatic
    fun openStorePage(context: Context) {
        open(context, context.packageName)
    }

    private fun open(context: Context, packageName: String) {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        if (context !is Activity) market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(market)
        } catch (e: ActivityNotFoundException) {
            val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            if (context !is Activity) web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(web)
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }
}
