/*
 * Player callback that measures how long a video is watched and reports it as an analytics event.
 * Playback events drive VideoWatchTimeHelper: onStart, buffer end and seeks open a segment with
 * setVideo, while pause, buffering, completion and errors close it with onPlayEnd, and
 * onPlayTimeCalculated turns a calculated time into an event. The player is re-read from
 * VideoPlayerFragment.player when an event needs it. A once-a-second Rx interval started at
 * construction calls restartTimer, which creates a WatchMovieTimer on first use and then saves its
 * segment every tick; release stops both.
 */
package video.downloaderbrowser.app.player

import android.util.Log

import com.vd.lib_pub_sdk.dt.DTHelper
import com.vd.lib_pub_sdk.dt.DTProperty
import com.vd.lib_pub_sdk.utils.TimeUtil
import com.vd.lib_pub_sdk.utils.VideoWatchTimeHelper

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import me.vd.lib.log.glog.GLog
import me.vd.lib.videoplayer.main.VideoPlayerFragment
import me.vd.lib.videoplayer.main.player.IPlayer
import me.vd.lib.videoplayer.main.player.call.IPIPlayerCallback
import me.vd.lib.videoplayer.main.player.mode.MediaFileInfo

class MediaLocalPlayCallBacks : IPIPlayerCallback {

    var watchTimeHelper: VideoWatchTimeHelper? = VideoWatchTimeHelper()
    private var player: IPlayer? = null
    private var subscription: Disposable? = null
    @Volatile
    private var watchTimer: WatchMovieTimer? = null
    /**
     * When true, reported events carry the current scene taken from DTProperty.
     */
    var watching: Boolean = false

    init {
        //记录视频观看时长
        watchTimeHelper?.listener =
            /**
             * 计算观看时长回调
             *
             * @param position
             * @param duration
             */
            object : VideoWatchTimeHelper.OnCalculatePlayTimeListener {
                override fun onPlayTimeCalculated(
                    position: Long,
                    duration: Long,
                    itemId: String,
                    url: String
                ) {
                    val scene = if (watching) DTProperty.getCurrentScene() else ""
                    // Non-positive watch times are only logged, so empty segments never become
                    // events.
                    if (position <= 0L) {
                        Log.d("DTHelper", "watch video time = 0")
                        return
                    }
                    // Each event is stamped with the UTC day, the watched time and item duration
                    // as strings, and fixed online, source and webview values.
                    val property = DTProperty()
                    property.day = TimeUtil.getUTCDay()
                    property.data = position.toString()
                    property.item_duration = duration.toString()
                    property.online = "false"
                    property.videoSource = "youtube"
                    property.fromWebView = "false"
                    if (scene.isNotEmpty()) {
                        property.scene = scene
                    }
                    DTHelper.applyItemInfo(itemId, property)
                    DTHelper.reportItemEvent(DTHelper.watchVideoTime, "video", itemId, url, property)
                }

            }

        // The interval runs on the io scheduler, so restartTimer writes watchTimer from a
        // background thread; it keeps ticking until release disposes it.
        try {
            //每秒计时器
            subscription = Flowable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .subscribe { restartTimer(this@MediaLocalPlayCallBacks) }
        } catch (e: Exception) {
            GLog.d("MovieDetailInfoActivity_uploadTime_fail")
        }
    }

    /**
     * Refreshes the cached player; getCurrentTime and getTotalTime read only this cache, which
     * onStart, onPrepare and onPrepared also refresh.
     */
    fun updatePlayer() {
        player = VideoPlayerFragment.player
    }

    override fun beforePip(): Boolean {
        return super.beforePip()
    }

    override fun closePIP() {
        release()
    }

    /**
     * Closes the current segment before disposing the interval and stopping the timer; an
     * exception from any step ends release quietly and skips the steps after it.
     */
    fun release() {
        try {
            watchTimeHelper?.finishPlay(getCurrentTime())
            subscription?.dispose()
            watchTimer?.stop()
        } catch (e: Exception) {
        }
    }

    //播放
    override fun onStart() {
        // Re-reads the player so the segment opens with the current item's id, name, total length
        // and position.
        player = VideoPlayerFragment.player
        watchTimeHelper?.setVideo(
            player?.intentParser?.playingItem?.mediaId?:"",
            player?.intentParser?.playingItem?.mediaName?:"",
            getTotalTime(),
            getCurrentTime()
        )
    }

    override fun onBuffStart() {
        // If the helper already tracks the playing item, buffering closes its segment at the
        // current position; otherwise a segment is opened for the new item. With watchTimeHelper
        // null, the check yields null and !! throws.
        if (watchTimeHelper?.let { it.videoId == player?.intentParser?.playingItem?.mediaId }!!) {
            watchTimeHelper?.onPlayEnd(getCurrentTime())
        } else {
            GLog.d("not same video")
            watchTimeHelper?.setVideo(
                player?.intentParser?.playingItem?.mediaId?:"",
                player?.intentParser?.playingItem?.mediaName?:"",
                getTotalTime(),
                getCurrentTime()
            )
        }
    }

    override fun onBuffEnded() {
        watchTimeHelper?.setVideo(
            player?.intentParser?.playingItem?.mediaId?:"",
            player?.intentParser?.playingItem?.mediaName?:"",
            getTotalTime(),
            getCurrentTime()
        )
    }

    /**
     * Pausing closes the open segment at the current position; onCompletion and onError do the
     * same.
     */
    override fun onPause() {
        watchTimeHelper?.onPlayEnd(getCurrentTime())
    }

    override fun onSeekTo(pos: Long) {
        // Ignores pos and restarts the segment at the time the player now reports.
        watchTimeHelper?.setVideo(
            player?.intentParser?.playingItem?.mediaId?:"",
            player?.intentParser?.playingItem?.mediaName?:"",
            getTotalTime(),
            getCurrentTime()
        )
    }

    override fun onStop() {

    }

    override fun onCompletion(mediaData: MediaFileInfo?) {
        watchTimeHelper?.onPlayEnd(getCurrentTime())
    }

    override fun onNext() {

    }

    override fun onLast() {

    }

    override fun onPrepare(mediaData: MediaFileInfo?) {
        player = VideoPlayerFragment.player
    }

    override fun onPrepared(mediaData: MediaFileInfo?) {
        player = VideoPlayerFragment.player
    }

    override fun onReady(mediaData: MediaFileInfo?, isReady: Boolean) {

    }

    override fun onError(error: String?) {
        watchTimeHelper?.onPlayEnd(getCurrentTime())
    }

    override fun fullPIP() {

    }

    override fun onPlaybackQualityChange(mediaData: String?) {
    }

    override fun onVideoSizeChanged(mediaData: MediaFileInfo?) {

    }

    /**
     * Returns -1 when no player is cached or reading currentTime throws.
     */
    fun getCurrentTime(): Long {
        var tmpTime: Long = -1
        try {
            if (player != null) {
                tmpTime = player!!.currentTime
            }
        } catch (e: Exception) {
        }
        return tmpTime
    }

    /**
     * Falls back to 0, not -1, when the length cannot be read.
     */
    private fun getTotalTime(): Long {
        var time: Long = 0
        try {
            if (player != null) {
                time = player!!.totalTime
            }
        } catch (e: Exception) {
        }
        return time
    }

    companion object {

        /**
         * On the first call, caches the player and starts a WatchMovieTimer scheduled every 1000
         * ms from now. Each call then saves the timer's segment, updates its total and resets
         * totalTime to 0.
         */
        @JvmStatic
        fun restartTimer(callBacks: MediaLocalPlayCallBacks) {
            if (callBacks.watchTimer == null) {
                callBacks.player = VideoPlayerFragment.player
                callBacks.watchTimer = WatchMovieTimer(VideoPlayerFragment.player)
                    .apply {
                        cancelled = false
                        timer.schedule(task, 0, 1000)
                    }
            }

            callBacks.watchTimer?.apply {
                saveSegment()
                updateTotalTime()
                totalTime = 0L
            }
        }
    }
}
