/*
 * Opens the audio activity with the stored context whenever the attached view is clicked.
 */
package me.vd.lib.audio.player.ui

import android.content.Context
import android.view.View

class AudioActivityLauncher(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        AudioActivity.start(context)
    }
}
