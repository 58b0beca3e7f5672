/*
 * Click handler that removes a guide view from the layout, freeing its space, whatever view was
 * clicked.
 */
package me.vd.lib.videoplayer.main

import android.view.View

/** Hides the first-landscape guide. */
class LandscapeGuideClickListener(private val guide: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        guide.visibility = View.GONE
    }
}
