/*
 * Keeps one process-wide audio player that plays the audio library's tracks by index and notifies
 * registered listeners. startPlay swaps in a fresh MediaPlayer, prepares the current track
 * synchronously and then calls play. play starts the track and a main-thread ticker that reports
 * percent progress every second. Pausing or finishing a track stops the ticker, and next and
 * previous step the index circularly and restart playback.
 */
package video.downloaderbrowser.app.file.browse.player.music

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import me.vd.lib.audio.player.service.contentcatalogs.MusicData
import me.vd.lib.audio.player.service.contentcatalogs.MusicLibrary

/** The app's own audio player: plays the audio library in order and reports to its listeners. */
class VDMusicPlayer private constructor() {
    interface OnMusicPlayListener {
        fun onClose()
        fun onComplete()
        fun onProgress(progress: Long)
        fun onPlay()
        fun onPause()
    }

    companion object {
        private val player by lazy { VDMusicPlayer() }

        @JvmStatic
        fun getInstance() = player
    }

    var mediaPlayer = MediaPlayer()
    var isPrepared = false
    val listeners: MutableList<OnMusicPlayListener> = ArrayList()
    var index = 0
    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            if (!isPlaying()) return
            // The duration is at least 1, so the division can't be by zero; position 30000 of a
            // 120000 ms track gives 25.
            val duration = mediaPlayer.duration.coerceAtLeast(1)
            val percent = mediaPlayer.currentPosition * 100L / duration
            // Listeners are iterated over a copy, so one can remove itself during its callback.
            listeners.toList().forEach { it.onProgress(percent) }
            handler.postDelayed(this, 1000)
        }
    }

    fun addListener(listener: OnMusicPlayListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: OnMusicPlayListener) {
        listeners.remove(listener)
    }

    fun getCurrentAudio(): MusicData? = MusicLibrary.getMusicData(MusicLibrary.getMediaIds().getOrNull(index))

    fun isPlaying(): Boolean = isPrepared && mediaPlayer.isPlaying

    /** Prepares the current audio from the start and plays it. */
    fun startPlay() {
        val path = getCurrentAudio()?.musicPath ?: return
        mediaPlayer.release()
        isPrepared = false
        mediaPlayer = MediaPlayer().apply {
            setOnCompletionListener {
                handler.removeCallbacks(ticker)
                listeners.toList().forEach { l -> l.onComplete() }
            }
        }
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()
            isPrepared = true
        } catch (e: Exception) {
            listeners.toList().forEach { it.onPause() }
            return
        }
        play()
    }

    fun play() {
        // An unprepared player is prepared first, and startPlay calls play again only after
        // prepare succeeded, so this does not recurse endlessly.
        if (!isPrepared) return startPlay()
        mediaPlayer.start()
        handler.removeCallbacks(ticker)
        handler.post(ticker)
        listeners.toList().forEach { it.onPlay() }
    }

    fun pause() {
        if (isPlaying()) mediaPlayer.pause()
        handler.removeCallbacks(ticker)
        listeners.toList().forEach { it.onPause() }
    }

    fun next() = skip(1)

    fun previous() = skip(-1)

    private fun skip(step: Int) {
        val size = MusicLibrary.getMediaIds().size
        if (size == 0) return
        // Adding size before the modulo keeps the index non-negative: with 3 tracks, index 0 and
        // step -1 gives (0 - 1 + 3) % 3 = 2.
        index = (index + step + size) % size
        startPlay()
    }
}
