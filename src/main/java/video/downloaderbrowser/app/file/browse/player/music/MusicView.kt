/*
 * A compact player bar that inflates view_music_player and sends taps on play, previous, next and
 * close to the shared VDMusicPlayer. The play control pauses when playing. Otherwise it starts
 * MusicService and calls startPlay if the service is not running, or just calls play if it is. The
 * bar subscribes to player events while visible and updates the play button, progress and track
 * name from them; hiding or detaching unsubscribes.
 */
package video.downloaderbrowser.app.file.browse.player.music

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import me.vd.lib.vdutils.utils.CommonUtil
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.widget.MusicPlayView

class MusicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle),
        View.OnClickListener {

    init {
        View.inflate(context, R.layout.view_music_player,
                this )
        findViewById<MusicPlayView>(R.id.musicPlayView).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAudioPre).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAudioClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAudioNext).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.musicPlayView -> {
                if (VDMusicPlayer.getInstance().isPlaying()) {
                    VDMusicPlayer.getInstance().pause()
                } else {
                    // 服务未启动时先启动服务再开始播放
                    if (!CommonUtil.isServiceExisted(context, MusicService::class.java.name)) {
                        MusicService.start(context)
                        // Registering before startPlay lets this view receive the first onPlay for
                        // the new session.
                        registerListener()
                        VDMusicPlayer.getInstance().startPlay()
                    } else {
                        VDMusicPlayer.getInstance().play()
                    }
                }
            }
            R.id.ivAudioPre -> {
                VDMusicPlayer.getInstance().previous()
            }
            R.id.ivAudioClose -> {
                // This goes through the overridden setVisibility, which unregisters first, so the
                // pause below no longer updates this view.
                visibility = GONE
                if (VDMusicPlayer.getInstance().isPlaying()) {
                    VDMusicPlayer.getInstance().pause()
                }
            }
            R.id.ivAudioNext -> {
                VDMusicPlayer.getInstance().next()
            }
            else -> {
            }
        }
    }

    /**
     * Any value other than GONE, including INVISIBLE, subscribes the bar to player events.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == GONE) {
            unregisterListener()
        } else {
            registerListener()
        }
    }

    /**
     * Detaching unsubscribes, so the singleton player stops calling into a view that has left the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterListener()
    }

    private fun unregisterListener() {
        VDMusicPlayer.getInstance().removeListener(listener)
    }

    private fun registerListener() {
        VDMusicPlayer.getInstance().addListener(listener)
    }

    private val listener = object : VDMusicPlayer.OnMusicPlayListener {
        override fun onClose() {
            findViewById<MusicPlayView>(R.id.musicPlayView).showPausedState()
        }

        override fun onComplete() {
            // Completion pins the progress to 100 before showing the paused state.
            findViewById<MusicPlayView>(R.id.musicPlayView).setProgress(100)
            findViewById<MusicPlayView>(R.id.musicPlayView).showPausedState()
        }

        override fun onProgress(progress: Long) {
            // The Long progress is passed straight through, narrowed with toInt.
            findViewById<MusicPlayView>(R.id.musicPlayView).setProgress(progress.toInt())
        }

        override fun onPlay() {
            // Playing sets the pause icon on the inner ImageView directly, while pause, close and
            // completion go through showPausedState.
            findViewById<MusicPlayView>(R.id.musicPlayView).findViewById<ImageView>(R.id.ivPlayController).setImageResource(R.mipmap.icon_music_play_card_pause)
            // With no current audio, the name becomes null and the text view is cleared.
            findViewById<TextView>(R.id.tvAudioName).text = VDMusicPlayer.getInstance().getCurrentAudio()?.mediaName
        }

        override fun onPause() {
            findViewById<MusicPlayView>(R.id.musicPlayView).showPausedState()
        }
    }

}
