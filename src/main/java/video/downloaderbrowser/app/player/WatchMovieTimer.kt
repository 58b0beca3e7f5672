/*
 * Counts watching time in timer ticks, not milliseconds. Each run of the task either adds one to
 * the open segment or closes that segment into durations, and then folds every closed segment into
 * totalTime. When playing is true, the player's isPlaying flag decides which happens; otherwise a
 * change in currentTime since the last tick decides. The counter methods are synchronized because
 * the task runs on the Timer's own thread, and once stop is called, run returns at once.
 */
package video.downloaderbrowser.app.player

import me.vd.lib.videoplayer.main.player.IPlayer
import java.util.Timer
import java.util.TimerTask

class WatchMovieTimer(var player: IPlayer?) {
    private val tag: String = "WatchMovieTimer"

    var timer: Timer = Timer()
    var task: TimerTask = object : TimerTask() {
        override fun run() {
            if (cancelled) return
            if (playing) {
                //未在播放时直接保存当前段
                if (player?.isPlaying != true) {
                    saveSegment()
                } else {
                    countRight()
                    tickCount++
                    //每计数5次保存一段
                    if (tickCount % 5 != 0) return
                    saveSegment()
                }
            } else {
                //根据进度是否变化判断是否在播放
                var progress: Long? = player?.currentTime
                // A null or non-positive position skips the tick, and totalTime is not updated.
                if (progress == null || progress <= 0) return
                "progress: $lastProgress $progress"
                doNothing()
                // An unchanged position closes the open segment; if that segment was empty, a zero
                // is added.
                if (lastProgress != progress) {
                    //进度变化，说明在播放，计数
                    countRight()
                    lastProgress = progress
                } else {
                    saveSegment()
                }
            }
            updateTotalTime()
        }
    }

    //观看时长
    var totalTime: Long = 0

    //是否开始播放
    private var playing = false
    private var tickCount = 0
    private var lastProgress: Long = 0
    private var saveCount = 0

    //一段的计数
    private var segmentStart: Long = 0
    private var segmentCount: Long = 0

    //段的集合
    private var durations: MutableList<Long> = ArrayList()
    @Synchronized
    fun saveSegment() {
        //一段结束了，组合成一段
        durations.add(segmentCount - segmentStart)
        "save: " + (segmentCount - segmentStart)
        segmentStart = 0
        segmentCount = 0
        saveCount++
    }

    private fun doNothing() {}

    @Synchronized
    fun countRight() {
        segmentCount += 1
        "right: " + segmentCount
    }

    @Synchronized
    private fun drainDurations(): Long {
        var drain = 0L
        //计算结束时长
        if (durations.isNotEmpty()) {
            val size = durations.size
            for (i in 0 until size) {
                drain += durations.get(i)
            }
            durations.clear()
        }
        return drain
    }

    @Synchronized
    fun updateTotalTime() {
        //计算时长
        val longs = drainDurations()
        if (longs > 0) totalTime += longs
        "target:" + totalTime
        "totalTime:" + totalTime
    }

    var cancelled = false

    /**
     * After this, any later run returns on the flag, and timer.cancel ends the timer; a run
     * already past the check still finishes.
     */
    fun stop() {
        cancelled = true
        task.cancel()
        timer.cancel()
    }
}
