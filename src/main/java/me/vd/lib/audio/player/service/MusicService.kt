/*
 * Runs playback as a media browser service: onStartCommand with ACTION_PLAY_INDEX refills the
 * queue from MusicLibrary's ids, picks the start index and plays through the session callback.
 * That callback holds the transport logic; onPlay always goes through onPrepare, which loads the
 * track at index into one shared MediaPlayer only when its id differs from preparedId. queue,
 * index and preparedId are the state these steps share, and setState publishes each transition
 * with the current position. Browsers see the library's items under a single root.
 */
package me.vd.lib.audio.player.service

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import me.vd.lib.audio.player.event.FinishAudioPlayerEvent
import me.vd.lib.audio.player.service.contentcatalogs.MusicLibrary
import org.greenrobot.eventbus.EventBus

/** Plays a queue of the library's audio files with the platform MediaPlayer behind a media session. */
class MusicService : MediaBrowserServiceCompat() {
    companion object {
        const val ACTION_PLAY_INDEX = "me.vd.lib.audio.player.PLAY_INDEX"
        const val EXTRA_INDEX = "index"
        private const val ROOT = "root"
    }

    private lateinit var session: MediaSessionCompat
    private var player: MediaPlayer? = null
    /**
     * Media id loaded into the player; null when nothing is prepared, which makes position()
     * report 0 and onSeekTo do nothing.
     */
    private var preparedId: String? = null
    private val queue = ArrayList<String>()
    /**
     * Queue position of the track to prepare; onStartCommand and skipTo keep it within the queue's
     * indices.
     */
    private var index = 0
    private var audioManager: AudioManager? = null

    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        when (change) {
            // Losing focus, even briefly, pauses playback.
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> callback.onPause()
        }
    }

    override fun onCreate() {
        super.onCreate()
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        session = MediaSessionCompat(this, "MusicService")
        @Suppress("DEPRECATION")
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        session.setCallback(callback)
        // Publishing the token lets browser clients build a controller for this session.
        sessionToken = session.sessionToken
        setState(PlaybackStateCompat.STATE_NONE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_PLAY_INDEX) {
            queue.clear()
            queue.addAll(MusicLibrary.getMediaIds())
            // Clamps the requested index into the queue, e.g. 5 with 3 tracks becomes 2; an empty
            // queue gives the range 0..0, so 0, and onPlay then finds nothing to prepare.
            index = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, maxOf(queue.size - 1, 0))
            // Cleared so onPrepare reloads even when the same id sits at the new index.
            preparedId = null
            // Tells subscribed browsers to reload the root's children from the refilled library.
            notifyChildrenChanged(ROOT)
            callback.onPlay()
        }
        // The system does not recreate the service with this intent after killing it.
        return START_NOT_STICKY
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(MusicLibrary.getMediaItems().toMutableList())
    }

    override fun onDestroy() {
        release()
        session.release()
        super.onDestroy()
    }

    private fun release() {
        player?.release()
        player = null
        preparedId = null
        audioManager?.abandonAudioFocus(focusListener)
    }

    private fun position(): Long = if (preparedId != null) player?.currentPosition?.toLong() ?: 0L else 0L

    private fun setState(state: Int) {
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SEEK_TO
                )
                .setState(state, position(), 1f)
                .build()
        )
    }

    private val callback: MediaSessionCompat.Callback = object : MediaSessionCompat.Callback() {
        override fun onAddQueueItem(description: MediaDescriptionCompat) {
            description.mediaId?.takeIf { !queue.contains(it) }?.let { queue.add(it) }
        }

        override fun onRemoveQueueItem(description: MediaDescriptionCompat) {
            queue.remove(description.mediaId)
        }

        override fun onPrepare() {
            val id = queue.getOrNull(index) ?: return
            // Already loaded: skipping reset lets a paused track resume where it stopped instead
            // of restarting.
            if (preparedId == id) return
            val path = MusicLibrary.getMusicPath(id) ?: return
            // The player is created lazily and reused; release() sets it back to null.
            val mp = player ?: MediaPlayer().also { player = it }
            try {
                mp.reset()
                mp.setDataSource(path)
                // At the end of a track the next one plays, but the last track pauses instead of
                // wrapping to the first.
                mp.setOnCompletionListener { if (index + 1 < queue.size) onSkipToNext() else onPause() }
                // Synchronous prepare returns only when the file is ready, so start() in onPlay
                // can follow straight away.
                mp.prepare()
                preparedId = id
            } catch (e: Exception) {
                preparedId = null
                setState(PlaybackStateCompat.STATE_ERROR)
                return
            }
            session.setMetadata(MusicLibrary.getMetadata(id))
            if (!session.isActive) session.isActive = true
        }

        override fun onPlay() {
            onPrepare()
            val mp = player ?: return
            if (preparedId == null) return
            @Suppress("DEPRECATION")
            audioManager?.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            // Starting itself keeps the service running after clients unbind; onStop ends that
            // with stopSelf().
            startService(Intent(this@MusicService, MusicService::class.java))
            mp.start()
            setState(PlaybackStateCompat.STATE_PLAYING)
        }

        override fun onPause() {
            if (player?.isPlaying == true) player?.pause()
            setState(PlaybackStateCompat.STATE_PAUSED)
        }

        override fun onStop() {
            release()
            setState(PlaybackStateCompat.STATE_STOPPED)
            session.isActive = false
            // Tells the rest of the app through EventBus that the player has been closed.
            EventBus.getDefault().post(FinishAudioPlayerEvent())
            stopSelf()
        }

        // Wraps around: with 3 tracks, next from index 2 goes to 0 and previous from 0 goes to 2.
        // An empty queue yields 0, which skipTo rejects.
        override fun onSkipToNext(): Unit = skipTo(if (queue.isEmpty()) 0 else (index + 1) % queue.size)

        override fun onSkipToPrevious(): Unit = skipTo(if (queue.isEmpty()) 0 else (index - 1 + queue.size) % queue.size)

        // The id is taken as a queue index; values out of range are dropped by skipTo.
        override fun onSkipToQueueItem(id: Long): Unit = skipTo(id.toInt())

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            mediaId ?: return
            // Unknown ids are appended, so playing one grows the queue by one entry.
            if (!queue.contains(mediaId)) queue.add(mediaId)
            skipTo(queue.indexOf(mediaId))
        }

        override fun onSeekTo(pos: Long) {
            if (preparedId == null) return
            player?.seekTo(pos.toInt())
            setState(if (player?.isPlaying == true) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED)
        }

        private fun skipTo(newIndex: Int) {
            // Out-of-range indices, including any on an empty queue, leave index and playback
            // unchanged.
            if (newIndex !in queue.indices) return
            index = newIndex
            onPlay()
        }
    }
}
