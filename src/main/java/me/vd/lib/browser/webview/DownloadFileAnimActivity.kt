/*
 * Plays a short animation in its own activity when a download starts: a companion helper dismisses
 * any open dialog and launches the activity with no transition. onCreate picks a video icon or a
 * download icon from the intent extra, then moves it up by half the screen height over 600 ms
 * while it shrinks and fades. When the animation ends, done posts ShowDownloadSpeedAninEvent on
 * EventBus and finishes, again with no transition.
 */
package me.vd.lib.browser.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import me.vd.lib.browser.R
import me.vd.lib.ui.widget.dialog.BaseFragmentDialog
import org.greenrobot.eventbus.EventBus

/** A short "file flies to the downloads button" animation over the browser when a download starts. */
class DownloadFileAnimActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_TIKTOK = "tiktok"

        fun playAnim(activity: Activity, dialog: BaseFragmentDialog?) = start(activity, dialog, false)

        fun playTiktokAnim(activity: Activity, dialog: BaseFragmentDialog?) = start(activity, dialog, true)

        private fun start(activity: Activity, dialog: BaseFragmentDialog?, tiktok: Boolean) {
            // Dismissing with state loss allowed avoids the IllegalStateException a normal dismiss
            // throws after the caller's state has been saved; a null dialog is skipped.
            dialog?.dismissAllowingStateLoss()
            activity.startActivity(Intent(activity, DownloadFileAnimActivity::class.java).putExtra(EXTRA_TIKTOK, tiktok))
            // Zero enter and exit animations, so only the icon's own movement is seen.
            activity.overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_file_anim)
        val iv = findViewById<ImageView>(R.id.ivAnimFile)
        iv.setImageResource(if (intent.getBooleanExtra(EXTRA_TIKTOK, false)) R.mipmap.icon_media_type_video else R.mipmap.icon_download)
        iv.visibility = View.VISIBLE
        // For example, on a screen 2000 pixels tall the icon rises 1000 pixels and ends at 30% of
        // its size and 20% opacity.
        iv.animate().translationY(-resources.displayMetrics.heightPixels / 2f).scaleX(0.3f).scaleY(0.3f).alpha(0.2f)
            .setDuration(600).withEndAction { done() }.start()
    }

    private fun done() {
        // Skips posting the event and finishing again when the activity is already closing.
        if (isFinishing) return
        EventBus.getDefault().post(ShowDownloadSpeedAninEvent())
        finish()
        overridePendingTransition(0, 0)
    }
}
