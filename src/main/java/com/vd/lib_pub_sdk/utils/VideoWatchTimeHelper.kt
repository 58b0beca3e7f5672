/*
 * Accumulates how long one video is watched and reports the total, with its start position, id and
 * title, to a listener. setVideo starts a timing segment, and onPlayEnd closes it and adds its
 * length. finishPlay, or a setVideo call with a different id, reports the total and resets it. A
 * segment is measured from player positions when basePosition and the end position are both known,
 * and otherwise from wall-clock time since setVideo.
 */
package com.vd.lib_pub_sdk.utils

import android.util.Log

class VideoWatchTimeHelper {
    private var totalWatchTime: Long = 0L//总播放时长
    private var playStartTime: Long = 0L//播放开始时间
    private var startPosition: Long = 0L//首次(起始入点)播放位置
    private var basePosition: Long = -1L;
    var listener: OnCalculatePlayTimeListener? = null
    var videoId: String = ""  // 当前视频ID
    private var videoTitle: String = ""  // 视频标题

    // 切换视频时先结算上一个视频的播放时长
    fun setVideo(videoId: String, videoTitle: String, startPosition: Long, basePosition: Long) {
        if (this.videoId != videoId) {
            if (this.videoId.isNotEmpty()) {
                //当前有正在播放的视频
                this.onPlayEnd(-1)
                listener?.onPlayTimeCalculated(
                    totalWatchTime, this.startPosition, this.videoId, this.videoTitle
                )
            }
            totalWatchTime = 0L
            this.videoId = videoId
            this.videoTitle = videoTitle
        }
        this.startPosition = startPosition.coerceAtLeast(0L);  //有可能是-1
        if (videoId.isEmpty()) {
            this.playStartTime = 0L
        } else {
            this.playStartTime = System.currentTimeMillis()
        }
        this.basePosition = basePosition;
    }

    fun onPlayEnd(playDuration: Long) {
        Log.d("VideoWatchTimeHelper", "onPlayEnd playDuration = " + playDuration)
        // Example: basePosition 10000 and playDuration 25000 add 15000, while an end position
        // before the base adds 0.
        if (basePosition != -1L && playDuration != -1L) {
            totalWatchTime += (playDuration - basePosition).coerceAtLeast(0L)
            Log.d("VideoWatchTimeHelper", "totalTime 1 = " + totalWatchTime)
        } else if (playStartTime != 0L) {
            totalWatchTime += (System.currentTimeMillis() - playStartTime)
            Log.d("VideoWatchTimeHelper", "totalTime 2 = " + totalWatchTime)
        }
        // Clearing both makes a second onPlayEnd add nothing until setVideo starts a new segment.
        playStartTime = 0L;
        basePosition = -1L;
    }

    fun finishPlay(playDuration: Long) {
        onPlayEnd(playDuration)
        listener?.onPlayTimeCalculated(totalWatchTime, startPosition, videoId, videoTitle)
        totalWatchTime = 0L;
    }

    interface OnCalculatePlayTimeListener {
        fun onPlayTimeCalculated(
            totalPlayTime: Long,
            startPosition: Long,
            videoId: String,
            videoTitle: String
        )
    }
}
