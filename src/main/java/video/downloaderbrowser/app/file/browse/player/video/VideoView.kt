/*
 * Shows one video on a TextureView. The MediaPlayer draws into a Surface built from the texture
 * once it is available. setVideoPath prepares asynchronously, and playback starts by itself when
 * preparation finishes. Video size events resize the view to the largest size that keeps the
 * video's aspect ratio inside the parent. The prepared flag gates start, pause and stopPlayback,
 * so calls made before preparation do nothing.
 */
package video.downloaderbrowser.app.file.browse.player.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View

/** Plays one video file with the platform MediaPlayer, fitted into its parent; a tap toggles play. */
class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TextureView(context, attrs, defStyle), TextureView.SurfaceTextureListener {

    val mediaPlayer = MediaPlayer()
    var videoWidth = 0
        private set
    var videoHeight = 0
        private set
    private var prepared = false
    private var surface: Surface? = null

    init {
        surfaceTextureListener = this
        mediaPlayer.setOnPreparedListener {
            prepared = true
            it.start()
        }
        mediaPlayer.setOnVideoSizeChangedListener { _, w, h -> resizeVideo(w, h) }
        setOnClickListener { if (mediaPlayer.isPlaying) pause() else start() }
    }

    fun setVideoPath(path: String?) {
        path ?: return
        prepared = false
        try {
            // reset returns the single shared player to its idle state, so a new data source can
            // follow an earlier one.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            prepared = false
            Log.e("VideoView", "Cannot open video: $path", e)
        }
    }

    fun start() {
        if (prepared) mediaPlayer.start()
    }

    fun pause() {
        if (prepared && mediaPlayer.isPlaying) mediaPlayer.pause()
    }

    fun stopPlayback() {
        if (prepared) mediaPlayer.stop()
        // After stop the player must be prepared again, so start does nothing until the next
        // setVideoPath.
        prepared = false
    }

    /** Scales the view to the video's aspect ratio inside its parent. */
    fun resizeVideo(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        videoWidth = width
        videoHeight = height
        val parentView = parent as? View ?: return
        val pw = parentView.width
        val ph = parentView.height
        if (pw <= 0 || ph <= 0) return
        // The smaller ratio makes both sides fit: a 1920x1080 video in a 1080x1920 parent scales
        // by 0.5625 and becomes 1080x607.
        val scale = minOf(pw.toFloat() / width, ph.toFloat() / height)
        layoutParams = layoutParams.apply {
            this.width = (width * scale).toInt()
            this.height = (height * scale).toInt()
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        this.surface?.release()
        this.surface = Surface(surface).also { mediaPlayer.setSurface(it) }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        this.surface?.release()
        this.surface = null
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
