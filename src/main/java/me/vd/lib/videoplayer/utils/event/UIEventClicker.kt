/*
 * Callbacks for player controls, where each click, menu display or menu check is reported through
 * one method.
 */
package me.vd.lib.videoplayer.utils.event

interface UIEventClicker {
    fun clickBackward()
    fun clickForward()
    fun clickLast()
    fun clickNext()
    fun clickPlay()
    fun clickPause()
    fun clickZoomIn()
    fun clickZoomOut()
    fun clickFinish()
    fun clickLock()
    fun clickUnLock()
    fun showTitleMore()
    fun showClarity()
    fun showRates()
    fun showTimedText()
    fun checkTitleMore(need: String?)
    fun checkClarity(need: String?)
    fun checkRates(need: String?)
    fun checkTimedText(need: String?)
    fun adjustBrightnessDone(old: Float)
    fun adjustVolumeDone(progress: Float)
    /**
     * The dialog callbacks have empty default bodies, so an implementer overrides only the ones it
     * handles.
     */
    fun clickDialogBackgroundPlay(needBackPlay:Boolean){

    }
    fun clickDialogPIP(){

    }
    fun clickDialogRates(){

    }
    fun clickDialogCaptions(){

    }
    fun clickDialogPlayAudioOnly(isAudioPlay:Boolean){

    }
}
