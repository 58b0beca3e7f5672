/*
 * Popup under the file list title bar. Its private-folder item decides between creating the folder
 * and entering its PIN: the stored password is read on the IO dispatcher, and an empty one opens
 * the create screen.
 */
package me.vd.lib.file.manager.widget.popupWindow

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.ui.activity.CreatePrivateFolderActivity
import me.vd.lib.file.manager.ui.activity.InputPinCodeActivity

/**
 * Drop-down menu of the file list title bar; its one item opens the private folder (create it
 * first when it has no PIN yet).
 */
class HomeMenuPW(private val activity: Activity) : PopupWindow(
    LayoutInflater.from(activity).inflate(R.layout.lib_file_manager_popup_window_home_menu, null),
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {
    init {
        isOutsideTouchable = true
        contentView.findViewById<View>(R.id.fl_private_folder).setOnClickListener {
            // Dismisses before the coroutine starts, so the popup is already gone while the
            // password is read.
            dismiss()
            GlobalScope.launch(Dispatchers.Main) {
                val pwd = withContext(Dispatchers.IO) { PrivateFolderManager.instant.getPrivateFolderPassword() }
                if (pwd.isEmpty()) CreatePrivateFolderActivity.start(activity) else InputPinCodeActivity.start(activity)
            }
        }
    }

    fun show(anchor: View) {
        // Shows nothing once the activity is finishing, so no popup window is attached to it.
        if (!activity.isFinishing) showAsDropDown(anchor)
    }
}
