/*
 * Shows the player and drives it through a MediaBrowserHelper bound to MusicService. The helper
 * connects in onStart and disconnects in onStop; while connected, its controller feeds
 * controllerCallback, which updates the play icon, title, artist, pager page and cover rotation.
 * The buttons send transport commands back through the same helper.
 */
package me.vd.lib.audio.player.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import me.vd.lib.audio.player.R
import me.vd.lib.audio.player.client.MediaBrowserHelper
import me.vd.lib.audio.player.service.MusicService
import me.vd.lib.audio.player.ui.adapter.MusicPagerAdapter
import me.vd.lib.audio.player.ui.view.MediaSeekBar
import me.vd.lib.audio.player.ui.view.TouchHandleDown
import me.vd.lib.audio.player.ui.view.TouchHandleDownListener

/** The full audio player: album pager, title, seek bar, controls; swipe down closes it. */
class AudioActivity : AppCompatActivity(), TouchHandleDown {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AudioActivity::class.java)
            // A non-activity context has no task to start into, so the new activity needs its own.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var connection: MediaBrowserHelper
    private lateinit var pagerAdapter: MusicPagerAdapter
    /**
     * Mirrors whether the session is playing; the play button uses it to choose pause or play.
     */
    private var playing = false

    override val handler = object : TouchHandleDown.DragHandler {
        // The player closes as soon as the drag starts.
        override fun onDragStart() = finish()
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playing = state?.state == PlaybackStateCompat.STATE_PLAYING
            findViewById<ImageView>(R.id.ivPlay).setImageResource(if (playing) R.drawable.ic_pause_white_24dp else R.drawable.ic_play_arrow_white_24dp)
            val current = pagerAdapter.getItem(findViewById<ViewPager>(R.id.viewPager).currentItem)
            // The current page's animator resumes if it has run before, starts otherwise, and
            // pauses when playback stops.
            pagerAdapter.rotationAnimators[current]?.let { if (playing) (if (it.isStarted) it.resume() else it.start()) else it.pause() }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            metadata ?: return
            findViewById<TextView>(R.id.tvTitle).text = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
            findViewById<TextView>(R.id.tvArtist).text = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
            // Finds the page whose item equals the playing media id; -1 means none, and the pager
            // stays where it is.
            val index = (0 until pagerAdapter.count).indexOfFirst { pagerAdapter.getItem(it) == metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) }
            // Passing false jumps to the page without a scroll animation.
            if (index >= 0) findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_audio_player_activity)
        pagerAdapter = MusicPagerAdapter(this)
        pagerAdapter.setFavoritesMode(false)
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<android.view.View>(R.id.audioRoot).setOnTouchListener(TouchHandleDownListener(this))
        // Subclassed only to hand the seek bar the controller once the connection exists.
        connection = object : MediaBrowserHelper(this, MusicService::class.java) {
            override fun onConnected(mediaController: MediaControllerCompat) {
                findViewById<MediaSeekBar>(R.id.seekBar).setMediaController(mediaController)
            }
        }
        // Registered before any connection, so the UI first gets state when onConnected replays
        // it.
        connection.registerCallback(controllerCallback)
        findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            // transportControls is null until connected, so taps before then do nothing.
            if (playing) connection.transportControls?.pause() else connection.transportControls?.play()
        }
        findViewById<ImageView>(R.id.ivNext).setOnClickListener { connection.transportControls?.skipToNext() }
        findViewById<ImageView>(R.id.ivPrev).setOnClickListener { connection.transportControls?.skipToPrevious() }
        findViewById<ImageView>(R.id.ivDown).setOnClickListener { finish() }
    }

    override fun onStart() {
        super.onStart()
        // The activity is connected only while visible; onStop disconnects.
        connection.connect()
    }

    override fun onStop() {
        // The seek bar lets go of the controller before the connection that owns it is torn down.
        findViewById<MediaSeekBar>(R.id.seekBar).setMediaController(null)
        connection.disconnect()
        super.onStop()
    }
}
