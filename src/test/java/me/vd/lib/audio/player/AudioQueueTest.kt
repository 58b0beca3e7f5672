/*
 * Checks the music service's queue. Starting from library index 1 plays the second song, skipping
 * to next wraps to the first, and stop leaves the session stopped. Two tracks are put in
 * MusicLibrary and registered with ShadowMediaPlayer so they can be prepared. The service intent
 * fired by AudioPlayerHelper is used to build MusicService, and a MediaControllerCompat follows
 * its session state. Each created player is recorded so its data source can be checked.
 */
package me.vd.lib.audio.player

import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import me.vd.lib.audio.player.service.MusicService
import me.vd.lib.audio.player.service.contentcatalogs.MusicData
import me.vd.lib.audio.player.service.contentcatalogs.MusicLibrary
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioQueueTest {
    @Test
    fun playingFromIndexQueuesLibraryPlaysNextAndStops() {
        val app = RuntimeEnvironment.getApplication()
        // MusicLibrary is static, so it is emptied first and then holds only these two tracks.
        MusicLibrary.clearMusicData()
        listOf("1" to "First song", "2" to "Second song").forEach { (id, title) ->
            val path = "/sdcard/Music/$id.mp3"
            // Registering media info for each path, a 60-second length, lets the shadow player
            // prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(60_000, 0))
            MusicLibrary.addMusicData(MusicData(id, title, "album", "artist", "", 60_000L, path, ""))
        }

        val players = ArrayList<ShadowMediaPlayer>()
        // Every MediaPlayer the service creates is recorded, so players.last() is the one for the
        // current track.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // This only fires the service intent; the service itself is built below from that intent.
        AudioPlayerHelper.startAudioPlayerLibraryIndexAfterDataReady(app, 1)
        val intent = shadowOf(app).nextStartedService
        // startCommand runs onStartCommand with flags 0 and start id 1, so the service acts on the
        // intent.
        val service = Robolectric.buildService(MusicService::class.java, intent).create().startCommand(0, 1).get()
        // The controller reads playback state through the service's session token.
        val controller = MediaControllerCompat(app, service.sessionToken!!)
        // Pending main-thread work is run so the player is prepared and playback has begun before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DataSource.toDataSource("/sdcard/Music/2.mp3"), players.last().dataSource)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.playbackState.state)
        // Transport commands don't reach the session under Robolectric: drive its callback.
        val session = MusicService::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(service) as MediaSessionCompat.Callback
        // From index 1 of two tracks, next wraps to index 0, the first song.
        session.onSkipToNext()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DataSource.toDataSource("/sdcard/Music/1.mp3"), players.last().dataSource)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.playbackState.state)
        session.onStop()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.playbackState.state)
    }
}
