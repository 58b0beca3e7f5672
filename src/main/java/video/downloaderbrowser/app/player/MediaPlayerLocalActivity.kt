/*
 * Plays local video files in the shared VideoPlayerFragment and remembers where each file was left
 * off. launch turns file paths into play items in a static list, and putPlayerExtras passes that
 * list to the fragment. Positions are saved in MMKV under "local-player" plus the hash of the
 * playing URL, and they are written on pause, seek, completion and stop. Those saved positions are
 * read back as each item's starting progress. UI clicks and player states are reported as
 * analytics events. Picture-in-picture requests arrive through EventBus and are handed to a
 * MediaPlayerWindowManager.
 */
package video.downloaderbrowser.app.player

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.vd.lib_pub_sdk.dt.DTHelper
import com.vd.lib_pub_sdk.utils.TimeUtil
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.log.glog.GLog
import me.vd.lib.videoplayer.api.bean.MediaClarity
import me.vd.lib.videoplayer.api.bean.MediaPlayItem
import me.vd.lib.videoplayer.api.bean.MediaRate
import me.vd.lib.videoplayer.api.bean.MediaShareType
import me.vd.lib.videoplayer.main.VideoPlayerFragment
import me.vd.lib.videoplayer.main.background.music.MusicService
import me.vd.lib.videoplayer.main.dialog.MoreChooseEventType
import me.vd.lib.videoplayer.main.player.view.MediaPlayerType
import me.vd.lib.videoplayer.main.player.view.windowmanager.MediaPlayerWindowManager
import me.vd.lib.videoplayer.main.player.view.windowmanager.PIPLocationUtils
import me.vd.lib.videoplayer.main.simple.SimplePlayStateCallback
import me.vd.lib.videoplayer.main.simple.SimplePlayerShareCallback
import me.vd.lib.videoplayer.main.simple.SimplePlayerUIEventClicker
import me.vd.lib.videoplayer.utils.MediaScreenUtils
import me.vd.lib.videoplayer.utils.MoreChsPlayEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import java.io.File
import java.io.Serializable

/**
 * The activity is registered on the default EventBus from onCreate until onDestroy, so
 * MoreChsPlayEvent posts reach onMessageEvent only during that span.
 */
class MediaPlayerLocalActivity : MediaPlayerActivity() {

    internal var playCallbacks: MediaLocalPlayCallBacks

    init {
        // onStop hands the callbacks to VideoPlayerFragment when background audio is active. If an
        // instance is stored there, the next activity reuses it and keeps its state; otherwise a
        // fresh MediaLocalPlayCallBacks is created.
        playCallbacks = (VideoPlayerFragment.getBackCallBackExist(MediaLocalPlayCallBacks::class.java)
            ?: MediaLocalPlayCallBacks()) as MediaLocalPlayCallBacks
    }

    /**
     * A single instance is both registered with the fragment and read by onStop for its completed
     * flag and current position.
     */
    private val playStateCallback = SimplePlayStateCallbackImpl()

    /**
     * Set by the first onSized call that has both dimensions, after which later size reports leave
     * the orientation alone; onCompletion does not clear it.
     */
    private var orientationSet = false

    /**
     * Read from the "fromPage" extra and sent as "page" in the back and error analytics events. It
     * is null when the extra is absent and is reported as "" in that case.
     */
    private var pageSource : String? = ""

    override fun putPlayerExtras(bundle: Bundle): Bundle {
        // playList is the static list built by the most recent launch call, so the fragment
        // receives whatever that call produced.
        bundle.putParcelableArrayList(VideoPlayerFragment.EXTRA_FILE_URLS, playList)
        return super.putPlayerExtras(bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens right after super.onCreate so PIP events posted while the player is
        // on screen are received.
        EventBus.getDefault().register(this)

        pageSource = intent.getStringExtra(fromPageKey)

        // videoWindowManager is lateinit, so it has to be assigned here before onActivityResult or
        // a PIP_SHOW event uses it.
        videoWindowManager = MediaPlayerWindowManager(this)
        playerFragment?.registerPlayClickerEvent(SimpleUIEventClicker())
        playerFragment?.registerPlayStateCallback(playStateCallback)
        playerFragment?.registerPlayShareCallback(SimplePlayerShareEventCallback())
        // Handler() binds to the main looper here; the static player is started 800 ms after
        // creation rather than at once.
        Handler().postDelayed({
            VideoPlayerFragment.player?.start()
            VideoPlayerFragment.player?.mediaFileInfo?.mediaId
        }, 800)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing windowManagerPermission routes the outcome of the overlay permission request
        // into onPermission below.
        videoWindowManager.onActivityResult(requestCode, resultCode, data,
            windowManagerPermission
        )
    }

    /**
     * Shared by onActivityResult and the PIP_SHOW branch, so both paths handle the permission
     * result the same way.
     */
    private val windowManagerPermission = object: MediaPlayerWindowManager.MediaPlayerWindowManagerCallback {

        override fun onPermission(success: Boolean) {
            // When permission is granted, this screen closes and "allow" is reported. When it is
            // refused, only "cancel" is reported and playback stays here.
            if (success) {
                this@MediaPlayerLocalActivity.finish()
                DTHelper.reportMoviePlay(
                    DTHelper.EVENT.videoPipAllow, "", 0L, ""
                )
                return
            }
            DTHelper.reportMoviePlay(
                DTHelper.EVENT.videoPipCancel, "", 0L, ""
            )
        }
    }

    private lateinit var videoWindowManager : MediaPlayerWindowManager

    override fun onBackPressed() {
        // The back event is reported with the current file name and source page before
        // super.onBackPressed runs.
        VDDTUtil.instance.onDT("file_video_back",
            mutableMapOf(
                "video_name" to (playerFragment?.videoPlayerFunctions?.fileName() ?: ""),
                "page" to (pageSource ?: "")
            )
        )
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // While finishing, the watch state is left as is; finish and onDestroy deal with the
        // callbacks instead.
        if (isFinishing) {
            return
        }
        playCallbacks.watching = false
        // The watch-time helper, when present, is closed with the current playback time each time
        // the screen goes to the background.
        playCallbacks.watchTimeHelper?.let {
            it.finishPlay(playCallbacks.getCurrentTime())
        }
    }

    override fun onResume() {
        super.onResume()
        playCallbacks.watching = true
    }

    override fun finish() {
        // !isFinishing makes this release happen only on the first finish call. Popup mode and
        // background audio both keep playback alive beyond this screen, so the shared callbacks
        // are not released in those cases.
        if (!isFinishing && VideoPlayerFragment.popupMode != true && !MusicService.isAudioPlayer && !MusicService.needBackPlayer) {
            playCallbacks.release()
        }
        val playingMediaUrl = getPlayingMediaUrl() ?: ""
        GLog.d("lastMediaPlayPath = $playingMediaUrl")
        // startTime is still 0 if onStart never ran; the end timestamp is taken at the moment of
        // finishing.
        EventBus.getDefault().post(
            FinishPlayerEvent(
                lastMediaPlayPath = playingMediaUrl,
                startPlayTimestamp = startTime,
                endPlayTimestamp = TimeUtil.getUTCTimestampLong()
            )
        )
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This repeats finish's condition but without the isFinishing check, so it also covers a
        // destroy that did not go through finish.
        if (VideoPlayerFragment.popupMode != true && !MusicService.isAudioPlayer && !MusicService.needBackPlayer) {
            playCallbacks.release()
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns 0 when the fragment or controller is missing, or when reading the duration throws.
     */
    private fun getTotalTime() : Long {
        return try {
            playerFragment?.videoPlayerController?.totalTime ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    private fun getPlayingMediaUrl() : String? {
        // Null when any link in the chain is missing; callers then use 0 as the key's hash part.
        return playerFragment?.videoPlayerFunctions?.playingItemInfo()?.mediaClarity?.mediaUrl
    }

    override fun onStop() {
        super.onStop()
        // Storing the callbacks in the fragment lets the player carry on in the background and
        // lets the next instance's init pick them up.
        if (MusicService.isAudioPlayer || MusicService.needBackPlayer) {
            // Let the service get the callfor background music
            VideoPlayerFragment.addBackCallBack(playCallbacks)
        }

        // Remember the playback position of the current file, or reset it once playback has completed
        if (playStateCallback.completed) {
            MMKVManager.getInstance().put(null, "$localPlayerTag${getPlayingMediaUrl()?.hashCode() ?: 0}", 0L)
        } else {
            MMKVManager.getInstance().put(null, "$localPlayerTag${getPlayingMediaUrl()?.hashCode() ?: 0}", playStateCallback.getCurrentTime())
        }
    }


    /**
     * The handler runs on the main thread because it seeks the controller and opens a window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(effect: MoreChsPlayEvent?) {
        effect ?: return
        GLog.d("MoreChooseEventBus-Local", "${effect.mediaId}, ${effect.mediaUrl}, ${effect.progress}")
        when (effect.eventType){
            // PIP_FULL and PIP_CLOSE both seek this player to the progress reported by the
            // floating window, or to 0 when none is given.
            MoreChooseEventType.PIP_FULL -> {
                playerFragment?.videoPlayerController?.seekTo(effect.progress ?: 0L, true)
                return;
            }
            MoreChooseEventType.PIP_CLOSE -> {
                playerFragment?.videoPlayerController?.seekTo(effect.progress ?: 0L, true)
            }
            MoreChooseEventType.PIP_SHOW -> {
                val screenWidth = MediaScreenUtils.getScreenWidth(this)
                val screenHeight = MediaScreenUtils.getScreenHeight(this)
                Math.min(screenWidth.toFloat(), screenHeight.toFloat())
                Math.max(screenWidth.toFloat(), screenHeight.toFloat())
                // Opens the floating player at the default location with the event's media data.
                // windowManagerPermission finishes this screen once permission is granted, and the
                // shared playCallbacks are passed along with it.
                videoWindowManager.showWindowManager(
                    MediaPlayerWindowManager.MediaPlayerWindowManagerInfo(
                        mediaId = effect.mediaId,
                        mediaUrl = effect.mediaUrl,
                        mediaHeaders = effect.mediaHeader,
                        progress = effect.progress,
                        speed = effect.speed,
                        logoUrl = effect.cover
                    ),
                    PIPLocationUtils.getDefaultLocation(this),
                    windowManagerPermission, playCallbacks
                )
            }
            // PIP_ERROR and any other event type are ignored.
            MoreChooseEventType.PIP_ERROR -> return
            else -> {
            }
        }
    }

    /**
     * Posted from finish with the URL that was playing and the start and end timestamps from
     * TimeUtil.getUTCTimestampLong.
     */
    open class FinishPlayerEvent(
        private val lastMediaPlayPath : String,
        private val startPlayTimestamp : Long,
        private val endPlayTimestamp : Long
    )

    companion object {

        /**
         * Static, so it outlives launch and is read by the activity instance that launch starts
         * and by findPlayIndex.
         */
        private var playList : ArrayList<MediaPlayItem>? = null

        private var localPlayerTag = "local-player"

        private var fromPageKey = "fromPage"

        /**
         * A null context is ignored. playList is replaced before the intent is sent, and index is
         * passed through unchanged as the starting item.
         */
        fun launch(context: Context?, ss: Array<String>?, index: Int) {
            context ?: return
            val intent = Intent(context, MediaPlayerLocalActivity::class.java)
            playList = buildPlayItems(ss)
            intent.putExtra(VideoPlayerFragment.EXTRA_FILE_INDEX, index)
            intent.putExtra(VideoPlayerFragment.EXTRA_PLAYER_TYPE, MediaPlayerType.PLAYER_STYLE_1 as Serializable)
            intent.putExtra(VideoPlayerFragment.EXTRA_PLAYER_AUTO_PLAY, true)
            context.startActivity(intent)
        }

        /**
         * A null array gives an empty list. Each path gets one clarity entry and eight speed
         * choices, with 1.0X checked.
         */
        private fun buildPlayItems(ss: Array<String>?) : ArrayList<MediaPlayItem> {
            val items = ArrayList<MediaPlayItem>()
            ss ?: return items
            for (s in ss) {
                val file = File(s)
                // A missing file is not skipped; its item simply gets an empty name.
                val name = if (file.exists()) file.name ?: "" else ""
                val path = "file://" + s.replace("#", "%23")
                // The key hashes the encoded path, the same string placed in the clarity entry,
                // which is the URL that onStop and the state callbacks hash when they save.
                val updateKey = "$localPlayerTag${path.hashCode()}"
                // Defaults to 0, so files never played start at the beginning.
                val recordTime = MMKVManager.getInstance().getLong(null, updateKey, 0L)
                GLog.d("mediaUrl = $path, mmkey = $updateKey, recordTime = $recordTime")

                val clarity: MutableList<MediaClarity> = arrayListOf(MediaClarity("", path))
                val rate: MutableList<MediaRate> = arrayListOf(
                    MediaRate("0.25X", 0.25F),
                    MediaRate("0.5X", 0.5F),
                    MediaRate("0.75X", 0.75F),
                    MediaRate("1.0X", 1.0F).checked(),
                    MediaRate("1.25X", 1.25F),
                    MediaRate("1.5X", 1.5F),
                    MediaRate("1.75X", 1.75F),
                    MediaRate("2X", 2F)
                )
                // The name fills the first two fields, the raw path the third, and the saved
                // position goes last.
                items.add(
                    MediaPlayItem(
                        name,
                        name,
                        s,
                        "",
                        clarity,
                        rate,
                        mutableListOf(),
                        recordTime
                    )
                )
            }
            return items
        }

        /**
         * Scans playList for the first item whose mediaId equals airBlur; TextUtils.equals counts
         * two nulls as equal. On a match, recordTime becomes that item's default progress and the
         * item's index is returned. A null or empty list, or no match, gives 0.
         */
        fun findPlayIndex(airBlur : String?, recordTime: Long?) : Int{
            if (playList.isNullOrEmpty()) {
                return 0
            }
            for (item in playList!!.indices) {
                val mediaItem = playList!![item]
                if (TextUtils.equals(mediaItem?.mediaId, airBlur)) {
                    mediaItem.defaultProgress = recordTime
                    return item
                }
            }
            return 0
        }

        /**
         * These companion helpers let the inner callback classes read activity state through an
         * explicit activity argument.
         */
        private fun getTotalTimeOf(activity: MediaPlayerLocalActivity) : Long {
            return activity.getTotalTime()
        }

        private fun getFileName(activity: MediaPlayerLocalActivity) : String? {
            return activity.playerFragment
                ?.videoPlayerFunctions
                ?.fileName()
        }

        private fun getPlayingMediaUrlOf(activity: MediaPlayerLocalActivity) : String? {
            return activity.getPlayingMediaUrl()
        }

        /**
         * Missing name, page or message are each sent as "" in the "file_video_error" event.
         */
        private fun reportError(activity: MediaPlayerLocalActivity, error: String?) {
            val place = mutableMapOf<String, String>()
            place["video_name"] = activity.playerFragment
                ?.videoPlayerFunctions
                ?.fileName() ?: ""
            place["page"] = activity.pageSource ?: ""
            place["error"] = error ?: ""
            VDDTUtil.instance.onDT("file_video_error",place)
        }

    }

    /**
     * These fixed values fill the tag, source id and source type fields of every report below.
     */
    private val playerTag = "local-player"
    private val sourceId = ""
    private val sourceType = ""

    /**
     * Set by the first onStart and never reset afterward, so it marks when playback first began on
     * this screen.
     */
    private var startTime = 0L

    inner class SimplePlayerShareEventCallback : SimplePlayerShareCallback() {
        /**
         * Shares the currently playing file's URL ("" when none) through FileManager and reports a
         * fullscreen share event.
         */
        override fun onShowSharePanel(): Boolean {
            GLog.d("onShowSharePanel + onShowSharePanel")
            val localFileUri = playerFragment?.videoPlayerFunctions
                ?.playingItemInfo()
                ?.mediaClarity
                ?.mediaUrl ?: ""
            GLog.d("onFireShareItem,localFileUri = $localFileUri ")
            FileManager.getInstance().rePostLocalFile(this@MediaPlayerLocalActivity, localFileUri)
            DTHelper.reportEvent(DTHelper.fileShare, mutableMapOf("play_state" to "fullscreen"))
            return true
        }

        override fun onFireShareItem(
            shareType: MediaShareType?
        ) {
            super.onFireShareItem(shareType)
        }
    }

    /**
     * Each handler sends an analytics event with the tag, the total duration (0 when unknown) and
     * the file name ("" when unknown).
     */
    inner class SimpleUIEventClicker : SimplePlayerUIEventClicker() {

        override fun clickFinish() {
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoPlayBack,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun clickPlay() {
            GLog.d("SimpleEventClicker  clickPlay")
            DTHelper.reportMoviePlay(DTHelper.videoPlaying,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }
        override fun clickPause() {
            GLog.d("SimpleEventClicker clickPause")
            DTHelper.reportMoviePlay(DTHelper.videoOutplay,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "")
        }

        override fun clickBackward() {
            GLog.d("SimpleEventClicker clickBackward")
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoSlowplay,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun clickForward() {
            GLog.d("SimpleEventClicker  clickForward")
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoFastplay,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun clickZoomIn() {
            GLog.d("SimpleEventClicker clickZoomIn")
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoPlayChange,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun clickZoomOut() {
            GLog.d("SimpleEventClicker clickerZoomOut")
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoPlayChange,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }


        override fun clickLock() {
            GLog.d("SimpleEventClicker clickLock")
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoPlayLock,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun clickUnLock() {
            GLog.d("SimpleEventClicker clickUnLock")
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoPlayUnlock,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun clickLast() {
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoPlayBefore,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun clickNext() {
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoPlayNext,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun showClarity() {
            GLog.d("SimpleEventClicker clickClarity")
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoResolution,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun checkClarity(text: String?) {
            GLog.d("SimpleEventClicker clickClarityItem text = $text")
            DTHelper.reportVideoResolution(
                playerTag,
                text ?: "",
                sourceId,
                getFileName(this@MediaPlayerLocalActivity) ?: "",
                sourceType
            )
        }

        /**
         * The last field is "fullscreen" here and "smallscreen" in clickDialogRates, where other
         * handlers pass sourceType.
         */
        override fun showRates() {
            GLog.d("SimpleEventClicker  showRates")
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoSpeed,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", "fullscreen")
        }

        override fun clickDialogRates() {
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoSpeed,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", "smallscreen")
        }

        override fun checkRates(text: String?) {
            GLog.d("SimpleEventClicker  checkRates text = $text")
            DTHelper.reportVideoSpeed(playerTag, text.toString(),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun showTimedText() {
            GLog.d("clickTimedText")
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoCc, playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun checkTimedText(text: String?) {
            GLog.d("SimpleEventClicker  checkTimedText text = $text")
            DTHelper.reportVideoCc(playerTag, text.toString(),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun adjustVolumeDone(ratio: Float) {
            GLog.d("adjustVolumeDone.. ratio = $ratio")
            DTHelper.reportVideoSound(playerTag, ratio.toString(),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun adjustBrightnessDone(ratio: Float) {
            GLog.d("adjustBrightnessDone...ratio = $ratio")
            DTHelper.reportVideoLight(playerTag, ratio.toString(),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun showTitleMore() {
            DTHelper.reportMoviePlay(DTHelper.EVENT.videoPlayMore,playerTag, getTotalTimeOf(
                this@MediaPlayerLocalActivity
            ),sourceId, getFileName(
                this@MediaPlayerLocalActivity
            ) ?: "", sourceType)
        }

        override fun checkTitleMore(text: String?) {
            // Only the "PIP Mode" option, matched ignoring case, is reported; every other option
            // does nothing.
            if (text.equals("PIP Mode", true)) {
                DTHelper.reportMoviePlay(DTHelper.EVENT.videoPlayPip,playerTag, getTotalTimeOf(
                    this@MediaPlayerLocalActivity
                ),sourceId, getFileName(
                    this@MediaPlayerLocalActivity
                ) ?: "", sourceType)
                return
            }
        }
    }


    /**
     * Turns player state changes into saved resume positions and forwards them to the shared
     * playCallbacks.
     */
    inner class SimplePlayStateCallbackImpl : SimplePlayStateCallback() {

        private fun getTotalTime() : Long {
            return try {
                playerFragment?.videoPlayerController?.totalTime ?: 0L
            } catch (e: Exception) {
                0L
            }
        }

        /**
         * Returns 0 when the controller is missing or reading the position throws.
         */
        fun getCurrentTime() : Long {
            return try {
                playerFragment?.videoPlayerController?.currentTime ?: 0L
            } catch (e: Exception) {
                0L
            }
        }

        /**
         * True from completion until the next onStart; while it is set, pauses and onStop store 0
         * instead of the position.
         */
        var completed = false

        private var restartPending = false

        /**
         * Clearing completed here means a replay after the end saves positions again.
         */
        override fun onStart() {
            GLog.d("onStart")
            super.onStart()
            playCallbacks.updatePlayer()
            completed = false
            // Only the first start sets the timestamp, so replays and item changes keep the
            // original value.
            if (startTime == 0L) startTime = TimeUtil.getUTCTimestampLong()
            playerFragment?.videoPlayerFunctions?.playingItem()
            playCallbacks.onStart()
        }

        override fun onPrepared() {
            super.onPrepared()
            GLog.d("onPrepared")
            // Resumed within the last second: start over from the beginning
            restartPending = getCurrentTime() > getTotalTime() - 999;
            if (restartPending) {
                MMKVManager.getInstance().put(null, "$localPlayerTag${getPlayingMediaUrlOf(this@MediaPlayerLocalActivity)?.hashCode() ?: 0}", 0L)
                playerFragment?.videoPlayerController?.seekTo(0L, true)
                restartPending = false
            }
            playCallbacks.updatePlayer()
        }

        override fun onBuffStart() {
            GLog.d("onBuffStart")
            super.onBuffStart()
            playCallbacks.onBuffStart()
        }

        override fun onError(errorMessage: String?) {
            super.onError(errorMessage)
            GLog.d("onError ,error = $errorMessage")
            // Errors are reported to analytics before the shared callbacks are told.
            reportError(this@MediaPlayerLocalActivity, errorMessage)
            playCallbacks.onError(errorMessage)
        }

        override fun onSized(videoWidth: Int?, videoHeight: Int?) {
            super.onSized(videoWidth, videoHeight)
            // Only the first size report with both dimensions decides the orientation.
            if (orientationSet) return;
            if (videoWidth != null && videoHeight != null) {
                // Wider than tall gives landscape. Square or taller gives portrait: 1920x1080 is
                // landscape, and 1080x1080 is portrait.
                requestedOrientation = if (videoWidth > videoHeight) {
                    orientationSet = true;
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientationSet = true;
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
        }

        /**
         * The saved position goes back to 0 and the screen returns to portrait. orientationSet
         * stays true, so later sizes do not rotate it again.
         */
        override fun onCompletion() {
            completed = true
            MMKVManager.getInstance().put(null, "$localPlayerTag${getPlayingMediaUrlOf(this@MediaPlayerLocalActivity)?.hashCode() ?: 0}", 0L)
            playCallbacks.onCompletion(null)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        override fun onStop() {
            super.onStop()
            GLog.d("onStop")
            playCallbacks.onStop()
        }

        override fun onPause(progress: Long?) {
            super.onPause(progress)
            GLog.d("onPause")
            // Otherwise the progress reported by the player is saved, or 0 when it is null.
            if (completed) {
                MMKVManager.getInstance().put(null, "$localPlayerTag${getPlayingMediaUrlOf(this@MediaPlayerLocalActivity)?.hashCode() ?: 0}", 0L)
            } else {
                MMKVManager.getInstance().put(null, "$localPlayerTag${getPlayingMediaUrlOf(this@MediaPlayerLocalActivity)?.hashCode() ?: 0}", progress ?: 0L)
            }
            playCallbacks.onPause()
        }

        override fun onSeekTo(progress: Long?) {
            super.onSeekTo(progress)
            GLog.d("onSeekTo")
            // The seek target becomes the new resume point straight away, so it survives even if
            // no pause follows.
            MMKVManager.getInstance().put(null, "$localPlayerTag${getPlayingMediaUrlOf(this@MediaPlayerLocalActivity)?.hashCode() ?: 0}", progress ?: 0L)
        }
    }
}
