/*
 * Moves the shared VideoPlayerFragment.player into a floating overlay window and back out.
 * showWindowManager shows the window at once when overlay drawing is allowed. Otherwise it stores
 * the request, opens the system permission screen, and onActivityResult finishes the request. show
 * builds a MediaPlayerWindowManagerView around the player's render view, adds it to the
 * WindowManager and routes the player's reports through WindowCallback. A tap on the window goes
 * to onWindowClick, which may reopen the screen, tears the window and the player down and posts a
 * MoreChsPlayEvent.
 */
package me.vd.lib.videoplayer.main.player.view.windowmanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Rect
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import me.vd.lib.videoplayer.R
import me.vd.lib.videoplayer.main.VideoPlayerFragment
import me.vd.lib.videoplayer.main.dialog.MoreChooseEventType
import me.vd.lib.videoplayer.main.player.MediaSystemPlayer
import me.vd.lib.videoplayer.main.player.call.IPIPlayerCallback
import me.vd.lib.videoplayer.main.player.call.IPlayerCallback
import me.vd.lib.videoplayer.main.player.intent.MediaIntentParser
import me.vd.lib.videoplayer.main.player.mode.MediaFileInfo
import me.vd.lib.videoplayer.utils.MoreChsPlayEvent
import org.greenrobot.eventbus.EventBus

/** Shows the playing video in a floating window over other apps (needs the overlay permission). */
class MediaPlayerWindowManager(private val context: Context) {

    class MediaPlayerWindowManagerInfo(
        val mediaId: String?, val mediaUrl: String?, val mediaHeaders: Map<String, String>?,
        val progress: Long?, val speed: Float?, val logoUrl: String?
    ) {
        fun getCover(): String? = logoUrl
    }

    interface MediaPlayerWindowManagerCallback {
        fun onPermission(success: Boolean)
    }

    private class Pending(val info: MediaPlayerWindowManagerInfo, val location: Rect, val pipCallback: IPIPlayerCallback?)

    /**
     * Set only while the permission screen is open, and used once by onActivityResult.
     */
    private var pending: Pending? = null

    fun showWindowManager(info: MediaPlayerWindowManagerInfo, location: Rect, callback: MediaPlayerWindowManagerCallback, pipCallback: IPIPlayerCallback?) {
        // The pip callback can veto the window; in that case the permission callback is not called
        // at all.
        if (pipCallback?.beforePip() == false) return
        val request = Pending(info, location, pipCallback)
        if (Settings.canDrawOverlays(context)) {
            show(request)
            callback.onPermission(true)
            return
        }
        // Only an Activity can open the permission screen for a result, so any other context
        // reports failure at once.
        val activity = context as? Activity
        if (activity == null) {
            callback.onPermission(false)
            return
        }
        // A second request made before the result arrives replaces this one.
        pending = request
        activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)), REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: MediaPlayerWindowManagerCallback) {
        if (requestCode != REQUEST_CODE) return
        // A result with no stored request is ignored. The request is cleared before it is shown,
        // so it is used only once.
        val request = pending ?: return
        pending = null
        // The permission is checked again here; resultCode is not used.
        if (Settings.canDrawOverlays(context)) {
            show(request)
            callback.onPermission(true)
        } else {
            callback.onPermission(false)
        }
    }

    fun destroyWindowManager() {
        // When no window is shown, this returns without touching the player.
        val view = windowView ?: return
        windowView = null
        try {
            // Removal errors are ignored so the view and the player are still torn down.
            windowManager(context).removeView(view.rootView)
        } catch (e: Exception) {
        }
        view.destroy()
        VideoPlayerFragment.popupMode = false
        // Closing the window destroys the shared player and clears the static, so later playback
        // needs a new player.
        VideoPlayerFragment.player?.destroy()
        VideoPlayerFragment.player = null
    }

    private fun show(request: Pending) {
        // Any existing window is removed first, so only one is attached at a time.
        windowView?.let { old ->
            windowView = null
            try {
                windowManager(context).removeView(old.rootView)
            } catch (e: Exception) {
            }
            old.destroy()
        }
        // Without a shared player nothing is shown, yet showWindowManager still reports permission
        // true.
        val player = VideoPlayerFragment.player ?: return
        val app = context.applicationContext
        val location = request.location
        VideoPlayerFragment.popupMode = true
        // Both window buttons send the tapped view and this request to onWindowClick.
        val view = MediaPlayerWindowManagerView(app, player.renderView, View.OnClickListener { v -> onWindowClick(v, request) })
        // Size and position come from location; for example, Rect(384, 1688, 1032, 2052) gives a
        // 648×364 window at x 384, y 1688. FLAG_NOT_FOCUSABLE leaves key input to the windows
        // behind.
        val params = WindowManager.LayoutParams(
            location.width(), location.height(), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply {
            // TOP|START gravity makes x and y offsets from the top-left corner.
            gravity = Gravity.TOP or Gravity.START
            x = location.left
            y = location.top
        }
        windowManager(context).addView(view.rootView, params)
        windowView = view
        view.bindPlayer(player, request.info)
        // A speed in the request overrides the player's speed, but only on MediaSystemPlayer.
        request.info.speed?.let { (player as? MediaSystemPlayer)?.setSpeed(it) }
        // The player's earlier callback is replaced: from now on reports go to the window view and
        // then only to pipCallback.
        player.playCallBack = WindowCallback(view, request.pipCallback)
        // If already playing, only the view's controls are synced; otherwise playback starts, or
        // waits for preparation.
        if (player.isPlaying) view.start() else player.start()
    }

    private fun onWindowClick(v: View?, request: Pending) {
        val player = VideoPlayerFragment.player
        // Read before destroyWindowManager destroys the player, so the event still carries its id,
        // URL, speed, name and author.
        val info: MediaFileInfo = player?.mediaFileInfo ?: MediaFileInfo()
        val full = v?.id == R.id.ivFull
        // The live position wins; the request's progress is used only when there is no player.
        val progress = player?.currentTime ?: request.info.progress
        if (full) {
            request.pipCallback?.fullPIP()
            // Full screen reopens only when the player has a parser, at the parser's current
            // index.
            player?.intentParser?.let { reopen(it.index, progress, it) }
        } else request.pipCallback?.closePIP()
        player?.pause()
        // The player is paused and then destroyed, whichever button was tapped.
        destroyWindowManager()
        // Id and URL fall back to the request; headers and logo always come from the request.
        EventBus.getDefault().post(
            MoreChsPlayEvent(
                if (full) MoreChooseEventType.PIP_FULL else MoreChooseEventType.PIP_CLOSE,
                info.mediaId ?: request.info.mediaId, info.mediaUrl ?: request.info.mediaUrl, request.info.mediaHeaders,
                progress, info.speedRate, request.info.logoUrl, info.mediaName, info.author
            )
        )
    }

    /** Opens the screen that started the window again on the same item, resuming at progress. */
    private fun reopen(index: Int, progress: Long?, parser: MediaIntentParser) {
        // Reopening needs an Activity context; otherwise nothing reopens.
        val activity = context as? Activity ?: return
        parser.playingItem?.defaultProgress = progress
        // A copy of the launching intent keeps its extras with the index replaced. NEW_TASK is
        // needed because the start goes through the application context.
        val intent = Intent(activity.intent).setClass(activity, activity.javaClass)
            .putExtra(VideoPlayerFragment.EXTRA_FILE_INDEX, index).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.applicationContext.startActivity(intent)
    }

    /** Keeps the window's controls in step with the player and passes the reports on. */
    private class WindowCallback(private val view: MediaPlayerWindowManagerView, private val next: IPlayerCallback?) : IPlayerCallback {
        /**
         * Each report first updates the window's controls, if it affects them, and is then passed
         * on to the pip callback.
         */
        override fun onPrepare(mediaData: MediaFileInfo?) { view.progress(true); next?.onPrepare(mediaData) }
        override fun onPrepared(mediaData: MediaFileInfo?) { view.progress(false); next?.onPrepared(mediaData) }
        override fun onReady(mediaData: MediaFileInfo?, isReady: Boolean) { next?.onReady(mediaData, isReady) }
        override fun onStart() { view.start(); next?.onStart() }
        override fun onPause() { view.stop(); next?.onPause() }
        override fun onStop() { view.stop(); next?.onStop() }
        override fun onSeekTo(pos: Long) { next?.onSeekTo(pos) }
        override fun onBuffStart() { view.progress(true); next?.onBuffStart() }
        override fun onBuffEnded() { view.progress(false); next?.onBuffEnded() }
        /**
         * Completion shows the ended state, while pause, stop and error show stopped.
         */
        override fun onCompletion(mediaData: MediaFileInfo?) { view.end(); next?.onCompletion(mediaData) }
        override fun onNext() { next?.onNext() }
        override fun onLast() { next?.onLast() }
        override fun onError(error: String?) { view.stop(); next?.onError(error) }
        override fun onVideoSizeChanged(mediaData: MediaFileInfo?) { next?.onVideoSizeChanged(mediaData) }
        override fun onPlaybackQualityChange(mediaData: String?) { next?.onPlaybackQualityChange(mediaData) }
    }

    companion object {
        const val REQUEST_CODE = 0x5150
        /**
         * Shared by every instance, so destroyWindowManager on any instance removes the current
         * window.
         */
        private var windowView: MediaPlayerWindowManagerView? = null

        /**
         * The same application-context WindowManager is used for adding and removing the window.
         */
        private fun windowManager(context: Context) = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
}
