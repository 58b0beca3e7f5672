/*
 * Hosts playback in a fragment: onCreate replaces any earlier static player with a new one built
 * from the arguments, and onViewCreated moves that player's render view into the surface container
 * and wires the buttons, the seek bar and the touch gestures to it. A main-thread ticker refreshes
 * the progress every second while the fragment is resumed. A seek runs onBeforeDropSeek, then
 * onDroppingSeek, then onAfterDropSeek, and the ticker stops in between. When the fragment is
 * destroyed, the player is released, left to the floating window, or kept playing in the
 * background with its events sent to BackPlayCallback.
 */
package me.vd.lib.videoplayer.main

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import me.vd.lib.videoplayer.R
import me.vd.lib.videoplayer.api.bean.MediaPlayItem
import me.vd.lib.videoplayer.main.background.music.MusicService
import me.vd.lib.videoplayer.main.controller.touch.call.IVideoTouchCallback
import me.vd.lib.videoplayer.main.dialog.type.SingleChooseType
import me.vd.lib.videoplayer.main.player.IPlayer
import me.vd.lib.videoplayer.main.player.MediaSystemPlayer
import me.vd.lib.videoplayer.main.player.audiofocuse.PlayerAudioFocusChangeListener
import me.vd.lib.videoplayer.main.player.call.IPIPlayerCallback
import me.vd.lib.videoplayer.main.player.call.IPlayerCallback
import me.vd.lib.videoplayer.main.player.intent.MediaIntentParser
import me.vd.lib.videoplayer.main.player.mode.MediaFileInfo
import me.vd.lib.videoplayer.main.player.view.MediaPlayerType
import me.vd.lib.videoplayer.main.player.view.windowmanager.MediaPlayerWindowManager
import me.vd.lib.videoplayer.main.simple.SimplePlayStateCallback
import me.vd.lib.videoplayer.main.simple.SimplePlayerShareCallback
import me.vd.lib.videoplayer.utils.MediaLogUtil
import me.vd.lib.videoplayer.utils.event.UIEventClicker
import kotlin.math.abs

/** Plays the list it is given (EXTRA_FILE_URLS) with controls, gestures and the "more" panels. */
class VideoPlayerFragment : Fragment() {

    /**
     * These values outlive any single fragment, so a new fragment finds and replaces the previous
     * one's player.
     */
    companion object {
        const val EXTRA_FILE_URLS = "extra_file_urls"
        const val EXTRA_FILE_INDEX = "extra_file_index"
        const val EXTRA_PLAYER_TYPE = "extra_player_type"
        const val EXTRA_PLAYER_AUTO_PLAY = "extra_player_auto_play"
        /**
         * Milliseconds between progress refreshes.
         */
        private const val TICK = 1000L

        /** The one player in use, shared with the floating window and the audio-only service. */
        var player: IPlayer? = null

        /** True while the floating window plays. */
        var popupMode: Boolean? = false

        /**
         * Host callbacks that get player events through BackPlayCallback after this screen is
         * gone. The list is static so it survives the fragment, and onDestroy clears it only when
         * it releases the player.
         */
        private val backCallBacks = ArrayList<IPIPlayerCallback>()

        /**
         * Matches with isInstance, so an instance of a subclass matches too; returns null when
         * none is registered.
         */
        fun getBackCallBackExist(cls: Class<*>): Any? = backCallBacks.firstOrNull { cls.isInstance(it) }

        fun addBackCallBack(callBack: IPIPlayerCallback) {
            // Adding an equal callback again is ignored, so each registered callback gets each
            // event once.
            if (!backCallBacks.contains(callBack)) backCallBacks.add(callBack)
        }
    }

    /**
     * Built in onCreate from the arguments; the player is given the same object.
     */
    var intentParser: MediaIntentParser? = null
    var playerType: MediaPlayerType? = null
    var mediaShareCallback: SimplePlayerShareCallback? = null
    var videoControlController: VideoControlController? = null
    var videoPlayerController: VideoPlayerController? = null
    var videoPlayerFunctions: VideoPlayerFunctions? = null
    private var playStateCallback: SimplePlayStateCallback? = null
    private val controlCallback = VideoPlayerFragmentControlCallback(this)
    /**
     * One listener instance, so abandonAudioFocus in onDestroy cancels the same request that
     * onStart made.
     */
    private val audioFocusListener = PlayerAudioFocusChangeListener()
    /**
     * Uses the main looper, so the ticker updates views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set while a seek drag is in progress; updateProgress then leaves the seek bar showing the
     * drag target.
     */
    private var dragging = false
    /**
     * Position in milliseconds to seek to when the drag ends.
     */
    private var dragTarget = 0L
    private var sdcardPermissionsGrand: Boolean by SdcardPermissionsObservable(false, this)

    val internalActivity: Activity? get() = activity

    /**
     * Gives an empty MediaFileInfo when there is no player, so callers never get null.
     */
    val playingMediaInfo: MediaFileInfo get() = player?.mediaFileInfo ?: MediaFileInfo()

    /**
     * Refreshes the progress and posts itself again, repeating until removed in onPause,
     * onBeforeDropSeek or onDestroyView.
     */
    private val ticker = object : Runnable {
        override fun run() {
            updateProgress()
            handler.postDelayed(this, TICK)
        }
    }

    fun log(msg: String) = MediaLogUtil.log("VideoPlayerFragment: $msg")

    fun registerPlayClickerEvent(clicker: UIEventClicker) {
        // The clicker goes into a static slot in MediaLogUtil; every UI action below reports to it
        // with a null-safe call, so leaving it unset only skips the reports.
        MediaLogUtil.UIEventClicker = clicker
    }

    fun registerPlayStateCallback(callback: SimplePlayStateCallback) {
        playStateCallback = callback
    }

    fun registerPlayShareCallback(callback: SimplePlayerShareCallback) {
        mediaShareCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument, or one of the wrong type, falls back to PLAYER_STYLE_1.
        playerType = arguments?.getSerializable(EXTRA_PLAYER_TYPE) as? MediaPlayerType ?: MediaPlayerType.PLAYER_STYLE_1
        // The floating window is torn down, then the old player is destroyed and the music service
        // closed, all before the static player is overwritten, so the old player is released while
        // it can still be reached.
        if (popupMode == true) MediaPlayerWindowManager(requireContext()).destroyWindowManager()
        player?.destroy()
        MusicService.closeAll(requireContext())
        val parser = MediaIntentParser(arguments)
        intentParser = parser
        // Built on the application context, so the static player holds no reference to this
        // activity.
        player = MediaSystemPlayer(requireContext().applicationContext).also {
            it.setIntentParser(parser)
            // Reports go to this screen for now; onDestroy switches them to BackPlayCallback when
            // playback goes on in the background.
            it.playCallBack = FragmentPlayerCallback()
        }
        // Created here because onViewCreated already uses videoControlController.
        videoControlController = VideoControlController()
        videoPlayerController = VideoPlayerController()
        videoPlayerFunctions = VideoPlayerFunctions()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.lib_media_player_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val surface = view.findViewById<ViewGroup>(R.id.surface_container)
        // A view can have only one parent and addView throws if the view is still attached
        // somewhere, so it is detached first; -1 by -1 means match parent.
        player?.renderView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            surface.addView(it, ViewGroup.LayoutParams(-1, -1))
        }
        val touch = VideoTouchCallback()
        val detector = GestureDetector(view.context, touch)
        // Every event goes to the detector, and returning true keeps the rest of the gesture
        // coming to this listener.
        surface.setOnTouchListener { _, e ->
            detector.onTouchEvent(e)
            // GestureDetector reports no end for a scroll, so a lift or cancel ends a horizontal
            // drag here. The dragging check keeps plain taps from seeking.
            if ((e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) && dragging) touch.onAfterDropSeek()
            true
        }
        view.findViewById<View>(R.id.ivPlay).setOnClickListener { togglePlay() }
        view.findViewById<View>(R.id.ivLast).setOnClickListener {
            controlCallback.last()
            MediaLogUtil.UIEventClicker?.clickLast()
        }
        view.findViewById<View>(R.id.ivNext).setOnClickListener {
            controlCallback.next()
            MediaLogUtil.UIEventClicker?.clickNext()
        }
        // The share button opens the share dialog through the control callback.
        view.findViewById<View>(R.id.ivShare).setOnClickListener { controlCallback.showDialog(SingleChooseType.SHARE, true) }
        view.findViewById<View>(R.id.ivMore).setOnClickListener {
            controlCallback.showMore(true)
            MediaLogUtil.UIEventClicker?.showTitleMore()
        }
        view.findViewById<View>(R.id.ivRotate).setOnClickListener {
            // The current configuration decides the direction: landscape goes back to portrait,
            // any other orientation goes to landscape.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                controlCallback.portrait()
                MediaLogUtil.UIEventClicker?.clickZoomOut()
            } else {
                controlCallback.landscape()
                MediaLogUtil.UIEventClicker?.clickZoomIn()
            }
        }
        view.findViewById<View>(R.id.ivBack).setOnClickListener {
            MediaLogUtil.UIEventClicker?.clickFinish()
            // Back goes through the activity's own back handling rather than finishing it
            // directly.
            activity?.onBackPressed()
        }
        view.findViewById<View>(R.id.tvReturnVideo).setOnClickListener { controlCallback.returnVideo() }
        view.findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user moves count; the ticker's own progress writes come with fromUser false
                // and are ignored.
                if (fromUser) controlCallback.onDroppingSeek(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = controlCallback.onBeforeDropSeek()

            override fun onStopTrackingTouch(seekBar: SeekBar) = controlCallback.onAfterDropSeek()
        })
        sdcardPermissionsGrand = true
        updateTitle()
        // The controls start out visible.
        videoControlController?.toggleVisible(true)
    }

    override fun onResume() {
        super.onResume()
        // The ticker runs only while the fragment is resumed.
        handler.post(ticker)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(ticker)
        // Pauses when the screen is left, unless playback goes on elsewhere: in the floating
        // window, in audio-only or background mode, or across a configuration change such as a
        // rotation.
        if (popupMode != true && !MusicService.isAudioPlayer && !MusicService.needBackPlayer && activity?.isChangingConfigurations != true) {
            player?.takeIf { it.isPlaying }?.pause()
        }
    }

    override fun onDestroyView() {
        // Removes every pending post, the ticker included, so nothing touches views after they are
        // released.
        handler.removeCallbacksAndMessages(null)
        // In floating mode the render view is left where it is; otherwise it is detached from this
        // fragment's surface.
        player?.renderView?.let { r -> if (popupMode != true) (r.parent as? ViewGroup)?.removeView(r) }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        val current = player ?: return
        // The floating window keeps the player, so nothing is released.
        if (popupMode == true) return
        // In audio-only or background mode the player keeps running. FragmentPlayerCallback works
        // on this fragment's views, so events are sent to the parked host callbacks instead.
        if (MusicService.isAudioPlayer || MusicService.needBackPlayer) {
            current.playCallBack = BackPlayCallback()
            return
        }
        (context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.abandonAudioFocus(audioFocusListener)
        // The position is saved as defaultProgress, the item's starting point, so a later play of
        // it resumes there.
        intentParser?.playingItem?.defaultProgress = current.currentTime
        current.destroy()
        // The static slot is cleared only if it still holds this player, because a newer
        // fragment's onCreate may already have put its own player there.
        if (player === current) player = null
        // Background callbacks go away together with the player they were listening to.
        backCallBacks.clear()
    }

    fun onBeforeDropSeek(showControl: Boolean) {
        dragging = true
        // The target starts at the current position, so a drag that never moves seeks to where
        // playback already is.
        dragTarget = player?.currentTime ?: 0L
        // The ticker is stopped as well as held off by dragging; onAfterDropSeek starts it again.
        handler.removeCallbacks(ticker)
        // Gesture drags pass false, so the controls keep whatever visibility they had.
        if (showControl) videoControlController?.toggleVisible(true)
    }

    fun onDroppingSeek(progress: Long) {
        // Clamped to the range 0 to the total time: a total of 90000 with a progress of 95000
        // gives 90000. With no player the total is 0, so every target becomes 0.
        dragTarget = progress.coerceIn(0L, player?.totalTime ?: 0L)
        // The seek bar counts in milliseconds; toInt holds values up to about 24 days.
        view?.findViewById<SeekBar>(R.id.seekBar)?.progress = dragTarget.toInt()
        view?.findViewById<TextView>(R.id.tvCurrentTime)?.text = formatTime(dragTarget)
    }

    fun onAfterDropSeek() {
        // A second call with no new drag in between does nothing.
        if (!dragging) return
        dragging = false
        // autoPlay is set to the current playing state, so a paused player is not asked to start.
        player?.seekTo(dragTarget, player?.isPlaying ?: false)
        // Removing the ticker before posting it keeps a single ticker chain running.
        handler.removeCallbacks(ticker)
        handler.post(ticker)
    }

    private fun togglePlay() {
        val p = player ?: return
        if (p.isPlaying) {
            p.pause()
            MediaLogUtil.UIEventClicker?.clickPause()
        } else {
            p.start()
            MediaLogUtil.UIEventClicker?.clickPlay()
        }
    }

    private fun updateProgress() {
        val root = view ?: return
        // While dragging, the seek bar keeps the drag target instead of the play position.
        if (dragging) return
        val total = player?.totalTime ?: 0L
        val current = player?.currentTime ?: 0L
        // max is set before progress, because progress is clamped to max.
        root.findViewById<SeekBar>(R.id.seekBar).apply { max = total.toInt(); progress = current.toInt() }
        root.findViewById<TextView>(R.id.tvCurrentTime).text = formatTime(current)
        root.findViewById<TextView>(R.id.tvTotalTime).text = formatTime(total)
    }

    private fun updatePlayButton() {
        view?.findViewById<ImageView>(R.id.ivPlay)?.setImageResource(
            if (player?.isPlaying == true) R.drawable.icon_video_player_wm_pause else R.drawable.icon_video_player_wm_play
        )
    }

    private fun updateTitle() {
        // The title is blank when there is no item.
        view?.findViewById<TextView>(R.id.tvTitle)?.text = intentParser?.playingItem?.mediaName ?: ""
    }

    /**
     * From one hour up, the hours are not padded: 3725000 ms gives 1:02:05, and 65000 ms gives
     * 01:05.
     */
    private fun formatTime(ms: Long): String {
        val s = ms / 1000
        return if (s >= 3600) String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) else String.format("%02d:%02d", s / 60, s % 60)
    }

    inner class VideoControlController {
        /**
         * Flips the controls based on their current visibility; with no view it does nothing.
         */
        fun toggleVisible() {
            val control = view?.findViewById<View>(R.id.layoutControl) ?: return
            toggleVisible(control.visibility != View.VISIBLE)
        }

        fun toggleVisible(show: Boolean) {
            val root = view ?: return
            root.findViewById<View>(R.id.layoutControl).visibility = if (show) View.VISIBLE else View.GONE
            // Audio-only mode shows the audio panel and makes the picture INVISIBLE, which keeps
            // its place in the layout, unlike GONE.
            root.findViewById<View>(R.id.layoutAudioOnly).visibility = if (MusicService.isAudioPlayer) View.VISIBLE else View.GONE
            player?.renderView?.visibility = if (MusicService.isAudioPlayer) View.INVISIBLE else View.VISIBLE
        }

        fun showSingleDialog(type: SingleChooseType, show: Boolean) {
            controlCallback.showDialog(type, show)
            // Only opening the speed or quality dialog is reported; closing it is not.
            if (show && type == SingleChooseType.RATES) MediaLogUtil.UIEventClicker?.showRates()
            if (show && type == SingleChooseType.CLARITY) MediaLogUtil.UIEventClicker?.showClarity()
        }
    }

    inner class VideoPlayerController {
        /**
         * Both values are null when there is no player.
         */
        val totalTime: Long? get() = player?.totalTime
        val currentTime: Long? get() = player?.currentTime

        fun seekTo(progress: Long, autoPlay: Boolean) {
            player?.seekTo(progress, autoPlay)
        }
    }

    inner class VideoPlayerFunctions {
        /**
         * All three read the parser's current item and return null when there is no parser.
         */
        fun fileName(): String? = intentParser?.playingItem?.mediaName

        fun playingItemInfo(): MediaPlayItem? = intentParser?.playingItem

        fun playingItem(): MediaPlayItem? = intentParser?.playingItem
    }

    /** Taps, double taps and drags on the picture. */
    private inner class VideoTouchCallback : GestureDetector.SimpleOnGestureListener(), IVideoTouchCallback {
        /**
         * Null until a drag's direction is decided; onDown resets it at the start of each gesture.
         */
        private var vertical: Boolean? = null
        /**
         * Volume and brightness as fractions from 0 to 1, taken when a vertical drag starts; the
         * drag's offset is added to these starting values, not to the live ones.
         */
        private var startVolume = 0f
        private var startBrightness = 0.5f

        override fun onDown(e: MotionEvent): Boolean {
            vertical = null
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTap()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val start = e1 ?: return false
            val root = view ?: return false
            // Offsets are measured from the first touch of the gesture, not from the last step. dy
            // is positive upward because screen y grows downward.
            val dx = e2.x - start.x
            val dy = start.y - e2.y
            if (vertical == null) {
                // The first scroll event decides the direction for the whole gesture: more
                // vertical than horizontal means volume or brightness, otherwise seeking.
                vertical = abs(dy) > abs(dx)
                if (vertical == false) onBeforeDropSeek() else {
                    val am = audioManager()
                    // Volume as a fraction of the maximum, for example 6 of 15 is 0.4;
                    // coerceAtLeast(1) prevents a division by zero.
                    startVolume = am?.let { it.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / it.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1) } ?: 0f
                    // A negative screenBrightness means the window follows the system setting, so
                    // 0.5 is used as the start.
                    startBrightness = activity?.window?.attributes?.screenBrightness?.takeIf { it >= 0 } ?: 0.5f
                }
            }
            if (vertical == true) {
                // Dragging the full view height changes the value by 1: on a 1000-pixel view, 250
                // px up from 0.4 gives 0.65. The right half of the view sets volume, the left half
                // brightness.
                val ratio = dy / root.height.coerceAtLeast(1)
                if (start.x > root.width / 2) onVolumeChanged((startVolume + ratio).coerceIn(0f, 1f))
                else onBrightnessChanged((startBrightness + ratio).coerceIn(0f, 1f))
            } else {
                val total = player?.totalTime ?: 0L
                // A full-width swipe covers at most two minutes, or the whole length if it is
                // shorter. On a 1080-px view with a 10-minute video, 540 px to the right adds
                // 60000 ms to the live position. onDroppingSeek then clamps the result.
                onDroppingSeek((player?.currentTime ?: 0L) + (dx / root.width.coerceAtLeast(1) * minOf(total, 120_000L)).toLong())
            }
            return true
        }

        /**
         * The elvis turns a missing controller into Unit so the return type still matches.
         */
        override fun onSingleTap() = videoControlController?.toggleVisible() ?: Unit

        override fun onDoubleTap() = togglePlay()

        override fun onBeforeDropSeek() = this@VideoPlayerFragment.onBeforeDropSeek(false)

        override fun onDroppingSeek(progress: Long) = this@VideoPlayerFragment.onDroppingSeek(progress)

        override fun onAfterDropSeek() {
            // A vertical drag ends without seeking; clearing the direction makes the next gesture
            // decide again.
            if (vertical == true) {
                vertical = null
                return
            }
            this@VideoPlayerFragment.onAfterDropSeek()
        }

        override fun onVolumeChanged(ratio: Float) {
            val am = audioManager() ?: return
            // The ratio is scaled to the stream's steps and truncated, so 0.65 of 15 gives 9;
            // flags 0 set the volume without showing the system volume UI.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, (ratio * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).toInt(), 0)
            MediaLogUtil.UIEventClicker?.adjustVolumeDone(ratio)
        }

        override fun onBrightnessChanged(ratio: Float) {
            val window = activity?.window ?: return
            // The attributes are assigned back because changing the returned object alone does not
            // update the window.
            window.attributes = window.attributes.apply { screenBrightness = ratio }
            MediaLogUtil.UIEventClicker?.adjustBrightnessDone(ratio)
        }

        private fun audioManager() = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    /** Updates the screen and tells the host what the player does. */
    private inner class FragmentPlayerCallback : IPlayerCallback {
        override fun onPrepare(mediaData: MediaFileInfo?) {
            // The spinner shows while the item loads, and the title is refreshed for the new item.
            view?.findViewById<View>(R.id.pbLoading)?.visibility = View.VISIBLE
            updateTitle()
        }

        override fun onPrepared(mediaData: MediaFileInfo?) {
            view?.findViewById<View>(R.id.pbLoading)?.visibility = View.GONE
            // The spinner is hidden and the seek bar refreshed right away instead of waiting for
            // the next tick.
            updateProgress()
            playStateCallback?.onPrepared()
        }

        override fun onReady(mediaData: MediaFileInfo?, isReady: Boolean) {}

        override fun onStart() {
            (context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)
                ?.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            updatePlayButton()
            playStateCallback?.onStart()
        }

        override fun onPause() {
            updatePlayButton()
            // The host is told the position at which playback paused.
            playStateCallback?.onPause(player?.currentTime)
        }

        override fun onStop() {
            updatePlayButton()
            playStateCallback?.onStop()
        }

        override fun onSeekTo(pos: Long) {
            updateProgress()
            playStateCallback?.onSeekTo(pos)
        }

        override fun onBuffStart() {
            playStateCallback?.onBuffStart()
        }

        override fun onBuffEnded() {
            view?.findViewById<View>(R.id.pbLoading)?.visibility = View.GONE
        }

        override fun onCompletion(mediaData: MediaFileInfo?) {
            updatePlayButton()
            playStateCallback?.onCompletion()
            // The controls are shown when playback completes, so the user can replay or move on.
            videoControlController?.toggleVisible(true)
        }

        override fun onNext() {}

        override fun onLast() {}

        override fun onError(error: String?) {
            // The spinner is hidden, and the error text goes to the host unchanged.
            view?.findViewById<View>(R.id.pbLoading)?.visibility = View.GONE
            playStateCallback?.onError(error)
        }

        override fun onVideoSizeChanged(mediaData: MediaFileInfo?) {
            // The size is reported only when the player is a MediaSystemPlayer, because the width
            // and height are read from that class.
            val p = player as? MediaSystemPlayer ?: return
            playStateCallback?.onSized(p.videoWidth, p.videoHeight)
        }

        override fun onPlaybackQualityChange(mediaData: String?) {}
    }

    /** After the screen is gone in background play, the parked host callbacks get the reports. */
    private class BackPlayCallback : IPlayerCallback {
        /**
         * Each event goes to every parked callback in the order they were added; with an empty
         * list the event is dropped.
         */
        override fun onPrepare(mediaData: MediaFileInfo?) = backCallBacks.forEach { it.onPrepare(mediaData) }
        override fun onPrepared(mediaData: MediaFileInfo?) = backCallBacks.forEach { it.onPrepared(mediaData) }
        override fun onReady(mediaData: MediaFileInfo?, isReady: Boolean) = backCallBacks.forEach { it.onReady(mediaData, isReady) }
        override fun onStart() = backCallBacks.forEach { it.onStart() }
        override fun onPause() = backCallBacks.forEach { it.onPause() }
        override fun onStop() = backCallBacks.forEach { it.onStop() }
        override fun onSeekTo(pos: Long) = backCallBacks.forEach { it.onSeekTo(pos) }
        override fun onBuffStart() = backCallBacks.forEach { it.onBuffStart() }
        override fun onBuffEnded() = backCallBacks.forEach { it.onBuffEnded() }
        override fun onCompletion(mediaData: MediaFileInfo?) = backCallBacks.forEach { it.onCompletion(mediaData) }
        override fun onNext() = backCallBacks.forEach { it.onNext() }
        override fun onLast() = backCallBacks.forEach { it.onLast() }
        override fun onError(error: String?) = backCallBacks.forEach { it.onError(error) }
        override fun onVideoSizeChanged(mediaData: MediaFileInfo?) = backCallBacks.forEach { it.onVideoSizeChanged(mediaData) }
        override fun onPlaybackQualityChange(mediaData: String?) = backCallBacks.forEach { it.onPlaybackQualityChange(mediaData) }
    }
}
