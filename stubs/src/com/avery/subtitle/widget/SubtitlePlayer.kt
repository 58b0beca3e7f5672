// Stand-in for the subtitle library's player contract (com.avery.subtitle.widget.SubtitlePlayer): the clock a subtitle view reads.
package com.avery.subtitle.widget

interface SubtitlePlayer {
    val currentPosition: Long
    val totalDuration: Long
    val isPlaying: Boolean
}
