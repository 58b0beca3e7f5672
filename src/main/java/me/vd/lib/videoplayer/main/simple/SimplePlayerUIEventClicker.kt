/*
 * Implements every UIEventClicker callback by writing one log line that starts with a fixed tag.
 * It keeps no state and calls nothing else, so it can serve as a default handler. The class is
 * open, so a subclass can override only the events it needs. The window view reports clickPause
 * and clickPlay through MediaLogUtil.UIEventClicker; when that holds an instance of this class,
 * those calls end up as log lines here.
 */
package me.vd.lib.videoplayer.main.simple

import me.vd.lib.videoplayer.utils.MediaLogUtil
import me.vd.lib.videoplayer.utils.event.UIEventClicker

/**
 * Simple实现
 */
open class SimplePlayerUIEventClicker : UIEventClicker {

    /**
     * Prefix for every log line, so this class's output can be filtered.
     */
    private val tag = "SimpleEventClicker"


    override fun clickFinish() {
        MediaLogUtil.log("$tag  clickFinish")
    }

    override fun clickBackward() {
        MediaLogUtil.log("$tag  clickBackward")
    }

    override fun clickPause() {
        MediaLogUtil.log("$tag  clickPause")
    }

    override fun clickPlay() {
        MediaLogUtil.log("$tag  clickPlay")
    }

    override fun clickForward() {
        MediaLogUtil.log("$tag  clickForward")
    }

    override fun clickZoomIn() {
        MediaLogUtil.log("$tag  clickZoomIn")
    }

    override fun clickZoomOut() {
        MediaLogUtil.log("$tag  clickerZoomOut")
    }

    override fun clickLock() {
        MediaLogUtil.log("$tag  clickLock")
    }

    override fun clickUnLock() {
        MediaLogUtil.log("$tag  clickUnLock")
    }

    override fun showClarity() {
        MediaLogUtil.log("$tag  showClarity")
    }

    /**
     * The selected clarity name is included in the log, and null is printed as "null".
     */
    override fun checkClarity(name: String?) {
        MediaLogUtil.log("$tag  checkClarity:$name")
    }

    override fun showRates() {
        MediaLogUtil.log("$tag  showRates")
    }


    /**
     * Logs the chosen rate name as given, with no parsing.
     */
    override fun checkRates(name: String?) {
        MediaLogUtil.log("$tag  checkRates:$name")
    }


    override fun showTimedText() {
        MediaLogUtil.log("$tag  showTimedText")
    }

    /**
     * Logs the chosen timed-text name as given.
     */
    override fun checkTimedText(name: String?) {
        MediaLogUtil.log("$tag  checkTimedText:$name")
    }

    override fun showTitleMore() {
        MediaLogUtil.log("$tag  showTitleMore")
    }


    override fun checkTitleMore(name: String?) {
        MediaLogUtil.log("$tag  checkTitleMore")
    }

    override fun clickLast() {
        MediaLogUtil.log("$tag  clickLast")
    }

    override fun clickNext() {
        MediaLogUtil.log("$tag  clickNext")
    }

    /**
     * Only the event is logged; the volume percent is not.
     */
    override fun adjustVolumeDone(volumePercent: Float) {
        MediaLogUtil.log("$tag  adjustVolume")
    }

    /**
     * Only the event is logged; the brightness percent is not.
     */
    override fun adjustBrightnessDone(brightnessPercent: Float) {
        MediaLogUtil.log("$tag  adjustBrightness")
    }

    override fun clickDialogRates() {
        MediaLogUtil.log("$tag  clickDialogRates")
    }

    override fun clickDialogPIP() {
        MediaLogUtil.log("$tag  clickDialogPIP")
    }

    override fun clickDialogCaptions() {
        MediaLogUtil.log("$tag  clickDialogCaptions")
    }

    /**
     * The needBackPlay flag does not appear in the log.
     */
    override fun clickDialogBackgroundPlay(needBackPlay: Boolean) {
        MediaLogUtil.log("$tag  clickDialogBackgroundPlay")
    }

    /**
     * The isAudioPlay flag is not logged either.
     */
    override fun clickDialogPlayAudioOnly(isAudioPlay: Boolean) {
        MediaLogUtil.log("$tag  clickDialogPlayAudioOnly")
    }


}
