package video.downloaderbrowser.app.util

/** Told when the asked permissions are granted. */
interface OnPermissionCallback {
    fun onPermissionsGranted()
}
