/*
 * Tests the shared video player library through ListPlayerActivity, which hands it a two-item list
 * of local files whose durations are registered with ShadowMediaPlayer. Each test launches the
 * activity with autoplay, advances the main looper's clock with idle to let playback time pass,
 * and reads state through the static VideoPlayerFragment.player. Static state such as the item
 * list, popupMode and the music service is reset in setUp because it outlives each activity.
 * Positions are checked within one-second ranges rather than exact values.
 */
package video.downloaderbrowser.app.player

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.vd.lib_pub_sdk.dt.DTHelper
import com.vd.lib_pub_sdk.dt.DTProperty
import com.vd.lib_pub_sdk.dt.GlobalIoManager
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.videoplayer.R
import me.vd.lib.videoplayer.api.bean.MediaClarity
import me.vd.lib.videoplayer.api.bean.MediaPlayItem
import me.vd.lib.videoplayer.api.bean.MediaRate
import me.vd.lib.videoplayer.main.VideoPlayerFragment
import me.vd.lib.videoplayer.main.background.music.MusicService
import me.vd.lib.videoplayer.main.player.MediaSystemPlayer
import me.vd.lib.videoplayer.main.player.view.MediaPlayerType
import me.vd.lib.videoplayer.main.player.view.windowmanager.MediaPlayerWindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.Locale

/** Hosts the player fragment with a list, as MediaPlayerLocalActivity does. */
class ListPlayerActivity : MediaPlayerActivity() {
    override fun putPlayerExtras(args: Bundle): Bundle {
        // The shared items list is put under the file-URLs extra before the parent adds its own
        // extras.
        args.putParcelableArrayList(VideoPlayerFragment.EXTRA_FILE_URLS, items)
        return super.putPlayerExtras(args)
    }

    /**
     * Static so the test can fill it before the activity exists. setUp clears it because it
     * persists across tests.
     */
    companion object { val items = ArrayList<MediaPlayItem>() }
}

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        MMKVManager.init(app)
        MusicService.closeAll(app)
        // The picture-in-picture test leaves popupMode true, so it is reset before each test.
        VideoPlayerFragment.popupMode = false
        ListPlayerActivity.items.clear()
        listOf("a", "b").forEach { n ->
            val path = "file:///sdcard/Movies/$n.mp4"
            // MediaInfo(60_000, 0) gives each file 60,000 ms of length and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(60_000, 0))
            // Only 1.0X starts checked. Index 1 in this list is the 1.5X that the speed test
            // picks.
            val rates = arrayListOf(MediaRate("1.0X", 1f).checked(), MediaRate("1.5X", 1.5f))
            ListPlayerActivity.items.add(MediaPlayItem(n, "$n.mp4", path, "", arrayListOf(MediaClarity("", path)), rates, mutableListOf(), 0L))
        }
    }

    /**
     * Advances the main looper's clock by the given seconds, running every task that falls due.
     * With 0 it runs only what is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun launch(type: MediaPlayerType = MediaPlayerType.PLAYER_STYLE_1, intent: Intent? = null): ActivityController<ListPlayerActivity> {
        // A supplied intent, such as the one the floating window starts, is used unchanged.
        // Otherwise a new intent asks for the given style with autoplay.
        val i = intent ?: Intent(app, ListPlayerActivity::class.java)
            .putExtra(VideoPlayerFragment.EXTRA_PLAYER_TYPE, type).putExtra(VideoPlayerFragment.EXTRA_PLAYER_AUTO_PLAY, true)
        return Robolectric.buildActivity(ListPlayerActivity::class.java, i).setup().also { idle() }
    }

    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views

    /**
     * Casts the fragment's static player, throwing ClassCastException if another player type is
     * active.
     */
    private val player get() = VideoPlayerFragment.player as MediaSystemPlayer

    private fun name() = player.intentParser?.playingItem?.mediaName

    private fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun playsListNextMovesOnAndPositionIsKept() {
        val root = launch().get().findViewById<View>(android.R.id.content)
        assertEquals("a.mp4", name())
        assertTrue(player.isPlaying)
        // Ten seconds of play in a.mp4 become the position expected back later.
        idle(10)
        click(root, R.id.ivNext)
        assertEquals("b.mp4", name())
        assertEquals("file:///sdcard/Movies/b.mp4", player.mediaFileInfo.mediaUrl)
        assertTrue(player.isPlaying)
        click(root, R.id.ivLast)
        assertEquals("a.mp4", name())
        // Returning to a.mp4 resumes at its saved 10 s rather than from 0. The range allows up to
        // one extra second.
        assertTrue(player.currentTime in 10_000L..11_000L)
    }

    @Test
    fun seekInStreamOfUnknownLengthDoesNotCrash() {
        // A duration of -1 is the unknown length. The test passes if seeking and idling throw
        // nothing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sdcard/Movies/a.mp4"), ShadowMediaPlayer.MediaInfo(-1, 0))
        launch()
        player.seekTo(5_000, false)
        idle()
    }

    @Test
    fun moreSpeedChangesSpeedAndAudioOnlyStartsService() {
        val activity = launch(MediaPlayerType.PLAYER_STYLE_2).get()
        val root = activity.findViewById<View>(android.R.id.content)
        // Finds a dialog fragment by tag and lays out its list at 1000x1000 so holders exist. It
        // then clicks the row's textView, or the row itself when it has none.
        fun pick(tag: String, pos: Int) {
            val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
            val list = dialog.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            list.measure(0, 0); list.layout(0, 0, 1000, 1000)
            val holder = list.findViewHolderForAdapterPosition(pos)!!.itemView
            (holder.findViewById<View>(R.id.textView) ?: holder).performClick()
            idle()
        }
        click(root, R.id.ivMore)
        // Row 0 of the More menu opens the speed chooser, where row 1 gives speed 1.5.
        pick("MoreChooseDialogFragment2", 0)
        pick("SingleChooseDialogFragmentPortrait", 1)
        assertEquals(1.5f, player.speed)
        click(root, R.id.ivMore)
        // Row 3 of the More menu switches to audio only, which must start MusicService.
        pick("MoreChooseDialogFragment2", 3)
        assertTrue(MusicService.isAudioPlayer)
        assertEquals(MusicService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun pictureInPictureShowsWindowAndFullReturnsAtSamePosition() {
        // Overlay permission is granted up front, so onPermission reports success.
        ShadowSettings.setCanDrawOverlays(true)
        val controller = launch()
        idle(10)
        var allowed = false
        // The window starts from the player's current position, about 10 s in.
        MediaPlayerWindowManager(controller.get()).showWindowManager(
            MediaPlayerWindowManager.MediaPlayerWindowManagerInfo("a", player.mediaFileInfo.mediaUrl, null, player.currentTime, 1f, ""),
            Rect(0, 0, 320, 180), object : MediaPlayerWindowManager.MediaPlayerWindowManagerCallback {
                override fun onPermission(success: Boolean) { allowed = success }
            }, null
        )
        // The activity is torn down, yet the floating window stays and keeps playing in popup
        // mode.
        controller.pause().stop().destroy()
        val window = windows().single()
        assertTrue(allowed && VideoPlayerFragment.popupMode == true && player.isPlaying)
        idle(5)
        // The full-screen button removes the window and starts an activity. Launching that
        // activity resumes a.mp4 at about 15 s: the earlier 10 s plus the 5 s idled in the window.
        window.findViewById<View>(R.id.ivFull).performClick()
        assertTrue(windows().isEmpty())
        launch(intent = shadowOf(app).nextStartedActivity!!)
        assertEquals("a.mp4", name())
        assertTrue(player.isPlaying && player.currentTime in 15_000L..16_000L)
    }

    @Test
    fun playingThenFinishingReportsWatchTime() {
        val reports = ArrayList<DTProperty>()
        // Captures only watch-time events sent through the global listener.
        GlobalIoManager.instance.listener = object : GlobalIoManager.Listener {
            override val locale: Locale? = null
            override fun onEvent(eventName: String, property: DTProperty) { if (eventName == DTHelper.watchVideoTime) reports.add(property) }
            override fun onMapEvent(eventName: String, params: Map<String, Any?>) {}
        }
        launch()
        val callbacks = MediaLocalPlayCallBacks()
        callbacks.onStart()
        idle(20)
        callbacks.release()
        // Cleared before the asserts, so a failing assert does not leave the listener installed
        // for later tests.
        GlobalIoManager.instance.listener = null
        assertEquals(1, reports.size)
        // One report is sent on release, and its data is the played time: about 20,000 for 20 s of
        // idling.
        assertTrue(reports[0].data!!.toLong() in 20_000L..21_000L)
    }
}
