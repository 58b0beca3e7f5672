/*
 * Click listener that finishes the given activity when the view is clicked.
 */
package me.vd.lib.browser.base

import android.view.View

class FinishActivityOnClickListener(private val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.finish()
    }
}
