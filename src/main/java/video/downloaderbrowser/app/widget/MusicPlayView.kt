/*
 * Inflates its layout into itself at construction and offers two updates. showPausedState puts the
 * play image on the controller icon. setProgress clamps the value to 0..100 before setting it on
 * the progress bar.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import video.downloaderbrowser.app.R

/** Play/pause button of the app's mini player with the track's progress (0..100) under it. */
class MusicPlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    init {
        View.inflate(context, R.layout.view_music_play, this)
    }

    fun showPausedState() {
        findViewById<ImageView>(R.id.ivPlayController).setImageResource(R.mipmap.icon_music_play_card_play)
    }

    fun setProgress(progress: Int) {
        // Clamping keeps out-of-range values off the bar: 120 shows as 100 and -3 as 0.
        findViewById<ProgressBar>(R.id.pbMusicProgress).progress = progress.coerceIn(0, 100)
    }
}
