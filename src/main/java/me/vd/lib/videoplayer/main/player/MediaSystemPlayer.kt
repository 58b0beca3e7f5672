/*
 * Plays one MediaFileInfo at a time through the platform MediaPlayer and reports each change to
 * playCallBack. prepare resets the player and prepares it asynchronously. The prepared listener
 * then seeks to the saved progress, and it starts playback only if startWhenPrepared was set by
 * autoPlay, by earlier playback, by start or by seekTo. The state field decides which calls reach
 * the MediaPlayer, and calls made too early are kept as progress or startWhenPrepared. The
 * TextureView, or a view given later, hands its surface to the player through the
 * SurfaceTextureListener methods. After destroy the MediaPlayer is released and can't be used
 * again.
 */
package me.vd.lib.videoplayer.main.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import android.view.View
import me.vd.lib.videoplayer.main.player.call.IPlayerCallback
import me.vd.lib.videoplayer.main.player.intent.MediaIntentParser
import me.vd.lib.videoplayer.main.player.mode.MediaFileInfo
import me.vd.lib.videoplayer.utils.MediaLogUtil

/** IPlayer over the platform MediaPlayer, drawing into a TextureView. */
class MediaSystemPlayer(private val context: Context) : IPlayer, TextureView.SurfaceTextureListener {
    /**
     * prepared() counts every value from STATE_PREPARED upward (prepared, playing, paused,
     * completed, stopped) as prepared. STATE_IDLE, STATE_PREPARING and STATE_ERROR are not.
     */
    companion object {
        const val STATE_IDLE = 0
        const val STATE_PREPARING = 1
        const val STATE_PREPARED = 2
        const val STATE_PLAYING = 3
        const val STATE_PAUSED = 4
        const val STATE_COMPLETED = 5
        const val STATE_STOPPED = 6
        const val STATE_ERROR = -1
    }

    private val mediaPlayer = MediaPlayer()
    private var state = STATE_IDLE
    /**
     * Set when playback is asked for before the player can play. The prepared listener reads it;
     * pause and stop clear it.
     */
    private var startWhenPrepared = false
    /**
     * The Surface made from the TextureView's texture, kept so it can be released when it is
     * replaced or on destroy.
     */
    private var outputSurface: Surface? = null
    override var mediaFileInfo: MediaFileInfo = MediaFileInfo()
        private set
    override var renderView: View = TextureView(context).also { it.surfaceTextureListener = this }
        private set
    override var intentParser: MediaIntentParser? = null
        private set
    override val currentState: Int? get() = state
    override val repeatMode: Int? = 0
    override var playCallBack: IPlayerCallback? = null

    /** Speed now in use (1 = normal). */
    val speed: Float get() = mediaFileInfo.speedRate ?: 1f

    init {
        mediaPlayer.setOnPreparedListener {
            state = STATE_PREPARED
            val progress = mediaFileInfo.progress ?: 0L
            // Resumes only inside the media: for example, progress 30000 in a 120000 ms clip seeks
            // there, while 0 or a value of at least the duration starts from the beginning.
            if (progress > 0 && progress < it.duration) it.seekTo(progress.toInt())
            playCallBack?.onPrepared(mediaFileInfo)
            playCallBack?.onReady(mediaFileInfo, true)
            // Listeners get onPrepared and onReady before onStart.
            if (startWhenPrepared) start()
        }
        mediaPlayer.setOnCompletionListener {
            state = STATE_COMPLETED
            playCallBack?.onCompletion(mediaFileInfo)
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            state = STATE_ERROR
            playCallBack?.onError("what=$what extra=$extra")
            // Returning true marks the error as handled, so the completion listener is not called
            // after it.
            true
        }
        mediaPlayer.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) playCallBack?.onBuffStart()
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) playCallBack?.onBuffEnded()
            false
        }
        // Only mediaFileInfo is passed; listeners read videoWidth and videoHeight, which stay 0
        // until the player is prepared.
        mediaPlayer.setOnVideoSizeChangedListener { _, _, _ -> playCallBack?.onVideoSizeChanged(mediaFileInfo) }
    }

    val videoWidth: Int get() = if (prepared()) mediaPlayer.videoWidth else 0
    val videoHeight: Int get() = if (prepared()) mediaPlayer.videoHeight else 0

    private fun prepared() = state >= STATE_PREPARED

    override val isPlaying: Boolean
        get() = state == STATE_PLAYING && mediaPlayer.isPlaying

    override val currentTime: Long
        get() = if (prepared() && state != STATE_STOPPED) mediaPlayer.currentPosition.toLong() else mediaFileInfo.progress ?: 0L

    override val totalTime: Long
        get() = if (prepared() && state != STATE_STOPPED) mediaPlayer.duration.toLong() else 0L

    /**
     * A TextureView whose texture already exists gets a surface at once; otherwise
     * onSurfaceTextureAvailable supplies one later. Any other view is only stored.
     */
    override fun setRenderView(renderView: View) {
        this.renderView = renderView
        (renderView as? TextureView)?.let { it.surfaceTextureListener = this; it.surfaceTexture?.let { st -> mediaPlayer.setSurface(Surface(st)) } }
    }

    override fun setIntentParser(intentParser: MediaIntentParser) {
        this.intentParser = intentParser
        // The link goes both ways, so the parser's next, last and delegatePlay can call prepare on
        // this player.
        intentParser.player = this
    }

    override fun prepare(mediaFileInfo: MediaFileInfo) {
        this.mediaFileInfo = mediaFileInfo
        // The new item plays once prepared if a start was already pending, if the old item was
        // playing, or if the list asks for autoplay. For example, next() during playback goes
        // straight on.
        startWhenPrepared = startWhenPrepared || state == STATE_PLAYING || intentParser?.autoPlay == true
        playCallBack?.onPrepare(mediaFileInfo)
        try {
            // reset clears any earlier source before setDataSource. Any exception while setting
            // the source or starting preparation goes to the catch and leaves STATE_ERROR.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(context, Uri.parse(mediaFileInfo.mediaUrl ?: ""), mediaFileInfo.mediaHeaders)
            state = STATE_PREPARING
            mediaPlayer.prepareAsync()
            // Preparation is reported as buffering. Only the info listener reports onBuffEnded.
            playCallBack?.onBuffStart()
        } catch (e: Exception) {
            state = STATE_ERROR
            MediaLogUtil.e("MediaSystemPlayer", e.toString())
            playCallBack?.onError(e.message)
        }
    }

    override fun start() {
        // Before preparation, or after stop, the start is only remembered. After stop it waits for
        // the next prepare.
        if (!prepared() || state == STATE_STOPPED) {
            startWhenPrepared = true
            return
        }
        startWhenPrepared = false
        mediaPlayer.start()
        state = STATE_PLAYING
        // Speed can only be applied while playing, so it is applied again on every start.
        applySpeed()
        playCallBack?.onStart()
    }

    override fun pause() {
        // Clearing the pending start keeps an item that is still preparing from beginning. onPause
        // is reported even when nothing was playing.
        startWhenPrepared = false
        if (state == STATE_PLAYING) {
            mediaPlayer.pause()
            state = STATE_PAUSED
        }
        playCallBack?.onPause()
    }

    override fun resume() {
        // If the item is not prepared yet, start defers itself.
        if (!isPlaying) start()
    }

    override fun next() {
        playCallBack?.onNext()
        intentParser?.next()
    }

    override fun last() {
        playCallBack?.onLast()
        intentParser?.last()
    }

    override fun stop() {
        startWhenPrepared = false
        // An item that is still preparing only gets the state change; the platform stop call is
        // made only once prepared.
        if (prepared()) mediaPlayer.stop()
        state = STATE_STOPPED
        playCallBack?.onStop()
    }

    override fun destroy() {
        // The callback is cleared first, so nothing is reported during teardown.
        playCallBack = null
        state = STATE_IDLE
        mediaPlayer.release()
        outputSurface?.release()
        outputSurface = null
    }

    override fun notifyCallBackAgain() {
        // Replays the current state to a newly set callback: onStart when playing, otherwise
        // onPrepared once prepared, and nothing before that.
        if (isPlaying) playCallBack?.onStart() else if (prepared()) playCallBack?.onPrepared(mediaFileInfo)
    }

    override fun seekTo(duration: Long, autoPlay: Boolean) {
        // When the player is not ready, the position is kept in mediaFileInfo.progress for the
        // prepared listener, and autoPlay is remembered.
        if (!prepared() || state == STATE_STOPPED) {
            mediaFileInfo.progress = duration
            startWhenPrepared = startWhenPrepared || autoPlay
            return
        }
        // The target is clamped to the media. For example, 150000 on a 120000 ms clip seeks to
        // 120000, and a negative value seeks to 0.
        mediaPlayer.seekTo((if (totalTime >= 0L) duration.coerceIn(0L, totalTime) else duration.coerceAtLeast(0L)).toInt())
        // A seek after the end turns the completed state into paused.
        if (state == STATE_COMPLETED) state = STATE_PAUSED
        // onSeekTo receives the requested value, not the clamped one.
        playCallBack?.onSeekTo(duration)
        if (autoPlay && !isPlaying) start()
    }

    /** Sets the playback speed, kept for later items too. */
    fun setSpeed(rate: Float) {
        // Stored on mediaFileInfo, which delegatePlay reads as the speed for the next item.
        mediaFileInfo.speedRate = rate
        applySpeed()
    }

    private fun applySpeed() {
        // When not playing, the speed waits in mediaFileInfo until start applies it.
        if (state != STATE_PLAYING) return
        try {
            // An unsupported value throws. The failure is only logged, and playback keeps its old
            // speed.
            mediaPlayer.playbackParams = PlaybackParams().setSpeed(speed)
        } catch (e: Exception) {
            MediaLogUtil.e("MediaSystemPlayer", e.toString())
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        val old = outputSurface
        // The new surface is handed to the player before the old one is released.
        outputSurface = Surface(surface).also { mediaPlayer.setSurface(it) }
        old?.release()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // The player's surface is detached only when the view has no parent. Returning true lets
        // the TextureView release its SurfaceTexture.
        if (renderView.parent == null) mediaPlayer.setSurface(null)
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
