/*
 * Compact player bar that inflates its own layout, sends button taps to a media browser
 * connection's transport controls, and redraws itself from a controller callback. Playback state
 * arrives through mediaControllerCallback, which caches whether audio is playing, and that cached
 * flag picks play or pause on the next tap. Metadata updates set the title and pass the media ID
 * to imageHandle for artwork. The nested connection queues the browser's loaded children and
 * prepares playback once connected.
 */
package me.vd.lib.audio.player.ui

import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import me.vd.lib.audio.player.R
import me.vd.lib.audio.player.client.MediaBrowserHelper
import me.vd.lib.audio.player.service.MusicService
import me.vd.lib.audio.player.ui.adapter.image.MusicImageHandle
import me.vd.lib.vdutils.utils.CommonUtil

class AudioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Set by the host; while null, every button tap does nothing except the close animation.
     */
    var mediaBrowserConnection: MediaBrowserConnection? = null
    /**
     * When null, album art is never loaded and the image keeps whatever it already showed.
     */
    var imageHandle: MusicImageHandle? = null

    /**
     * Cached from the last playback state; it starts false, so the first tap on play sends play().
     */
    private var playing: Boolean = false
    /**
     * Built once in init; it has effect only after it is registered on a MediaControllerCompat.
     */
    lateinit var mediaControllerCallback: MediaControllerCompat.Callback

    init {
        View.inflate(context, R.layout.lib_audio_player_activity_tiny, this)
        findViewById<ImageView>(R.id.ivAudioLast).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAudioNext).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAudioPlay).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAudioClose).setOnClickListener(this)
        mediaControllerCallback = object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                // Only STATE_PLAYING counts as playing; paused, buffering or a null state all show
                // the play icon.
                playing = state != null && state.state == PlaybackStateCompat.STATE_PLAYING
                updatePlayButton(playing)
            }

            override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                if (metadata == null) return
                // title
                (metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))?.apply {
                    // An empty or missing title leaves the previous title on screen.
                    if (!TextUtils.isEmpty(this)) {
                        findViewById<TextView>(R.id.tvAudioName).text = this
                    }
                }
                val mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
                loadAlbumArt(mediaId, findViewById<ImageView>(R.id.album_art))
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The toggle reads the cached flag, so the icon and the next action flip only after
            // the service reports the new state.
            R.id.ivAudioPlay -> if (playing) {
                mediaBrowserConnection?.transportControls?.pause()
            } else {
                mediaBrowserConnection?.transportControls?.play()
            }

            // The view hides itself only when the out-animation ends, while stop and disconnect
            // are sent at once.
            R.id.ivAudioClose -> {
                val animation = AnimationUtils.loadAnimation(this.context, R.anim.lib_audio_player_music_out)
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        this@AudioView.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                startAnimation(animation)
                mediaBrowserConnection?.transportControls?.stop()
                mediaBrowserConnection?.disconnect()
            }

            R.id.ivAudioNext -> mediaBrowserConnection?.transportControls?.skipToNext()

            R.id.ivAudioLast -> mediaBrowserConnection?.transportControls?.skipToPrevious()
        }
    }

    private fun updatePlayButton(show: Boolean) {
        // A playing state also reveals a bar hidden by close; a non-playing state swaps the icon
        // without hiding the bar.
        if (show) {
            this.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivAudioPlay).setImageResource(R.drawable.ic_pause_white_24dp)
        } else {
            findViewById<ImageView>(R.id.ivAudioPlay).setImageResource(R.drawable.ic_play_arrow_white_24dp)
        }
    }

    private fun loadAlbumArt(mediaId: String, imageView: ImageView) {
        imageHandle?.loadImage(mediaId, imageView);
    }

    /**
     * Browser link to MusicService that fills the controller's queue from loaded children and then
     * prepares playback.
     */
    class MediaBrowserConnection(context: Context) : MediaBrowserHelper(context, MusicService::class.java) {

        /**
         * Guards onChildrenLoaded so queue calls run only between onConnected and onDisconnected.
         */
        private var connected = false

        override fun onConnected(mediaController: MediaControllerCompat) {
            connected = true
        }

        override fun onDisconnected() {
            super.onDisconnected()
            connected = false
        }

        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            super.onChildrenLoaded(parentId, children)
            if (!connected) {
                return
            }
            try {
                val mediaController = mediaController
                for (mediaItem in children) {
                    // Each child's description is appended in list order, with no check for items
                    // already queued.
                    mediaController.addQueueItem(mediaItem.description)
                }
                // Prepare runs only after the whole list is queued; an exception from any of these
                // calls is logged, and the remaining items and the prepare are skipped.
                mediaController.transportControls.prepare()
            } catch (e: Exception) {
                Log.e("AudioView", "onChildrenLoaded error = ${CommonUtil.getCrashReport(e)}")
            }
        }
    }
}
