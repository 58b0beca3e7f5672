package video.downloaderbrowser.app.update

/** Told when the update dialog has gone. */
interface VersionCallback {
    fun onDialogDismiss()
}
