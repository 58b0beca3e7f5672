/*
 * Extension functions that show and hide one shared loading dialog on an activity; both find it
 * through the same fixed fragment tag, so they act on the same instance, and each posts its work
 * to the UI thread.
 */
package me.vd.lib.browser.base

import androidx.appcompat.app.AppCompatActivity

import me.vd.lib.browser.widget.dialog.LoadingDialogFragment
import me.vd.lib.log.glog.GLog

/**
 * 通用loading-dialog
 */
fun AppCompatActivity.showLoadingDialogFragment(content: String? = "", cancelable: Boolean = true) {
    runOnUiThread {
        // An existing fragment under the tag is reused, so repeated calls update its text and
        // cancelable flag instead of creating a second dialog; a fragment of another type under
        // that tag is only logged.
        val existedDialogFragment = supportFragmentManager.findFragmentByTag("Loading_dialog_fragment_Tag")
        val targetFragment = existedDialogFragment ?: LoadingDialogFragment(this, LoadingDialogFragment.LoadingStyle.STYLE_LOADING)
        when (targetFragment) {
            is LoadingDialogFragment -> {
                targetFragment.setLoadingContent(content ?: "")
                targetFragment.isCancelable = cancelable
                targetFragment.show(supportFragmentManager, "Loading_dialog_fragment_Tag")
            }
            else -> {
                GLog.d("dump loading dialog fragment")
            }
        }
    }
}

fun AppCompatActivity.dismissLoadingDialogFragment() {
    runOnUiThread {
        val existedDialogFragment = supportFragmentManager.findFragmentByTag("Loading_dialog_fragment_Tag")
        when (existedDialogFragment) {
            is LoadingDialogFragment -> {
                existedDialogFragment.dismiss()
            }
        }
    }
}
