/*
 * Tracks whether the app's external storage read and write permissions are granted, and once they
 * are, updates the device's unique id and registers the current user. State lives in the companion
 * object, so every PermissionController instance shares it.
 */
package video.downloaderbrowser.app.util

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.user.CurrentUserHelper
import video.downloaderbrowser.app.widget.popupWindow.PermissionGuideDialog
import video.downloaderbrowser.app.widget.popupWindow.PermissionPW

class PermissionController {

    var permissionPw: PermissionPW? = null
    var permissionGuideDialog: PermissionGuideDialog? = null

    companion object {
        /**
         * Volatile, so a grant made on one thread is seen by reads on other threads.
         */
        @Volatile
        private var permissionGranted: Boolean = false
        private var permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fun setPermissionGranted(isGranted: Boolean) {
            permissionGranted = isGranted
        }

        fun isPermissionGranted(): Boolean {
            return permissionGranted
        }

        fun getPermissions(): Array<String> {
            return permissions
        }

        /** Registers the device when the storage permissions are granted. */
        fun checkPermissions() {
            val app = VDApplication.getInstance()
            // If any permission is still denied, nothing happens and the flag keeps its previous
            // value.
            if (permissions.all { ContextCompat.checkSelfPermission(app, it) == PackageManager.PERMISSION_GRANTED }) onPermissionsGranted()
        }

        /**
         * Each call repeats the device-id update and user registration, and it always returns
         * true.
         */
        fun onPermissionsGranted(): Boolean {
            permissionGranted = true
            VDApplication.getInstance().deviceModel.updateDeviceUniqueId()
            CurrentUserHelper.instance.register()
            return true
        }
    }
}
