/*
 * Another empty PopupWindow subclass with no content or settings.
 */
package video.downloaderbrowser.app.widget.popupWindow

import android.widget.PopupWindow

class PermissionPW : PopupWindow()
