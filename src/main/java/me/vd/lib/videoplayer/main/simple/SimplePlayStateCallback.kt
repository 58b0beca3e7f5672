package me.vd.lib.videoplayer.main.simple

/** Plain player-state listener for the host; override what is needed. */
open class SimplePlayStateCallback {
    open fun onStart() {}
    open fun onPrepared() {}
    open fun onBuffStart() {}
    open fun onError(errorMessage: String?) {}
    open fun onSized(videoWidth: Int?, videoHeight: Int?) {}
    open fun onCompletion() {}
    open fun onStop() {}
    open fun onPause(progress: Long?) {}
    open fun onSeekTo(progress: Long?) {}
}
