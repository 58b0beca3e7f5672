/*
 * Decides from a server VersionVo whether to show the update dialog, comparing its version codes
 * with this build's. checkVersion is the entry point: a forced update always shows, and a newer
 * version shows unless the user already dismissed that same code. The dialog reads its text
 * through a controller backed by the VersionVo. Its listener saves dismissed versions in MMKV and
 * clears the showing flag when it detaches.
 */
package video.downloaderbrowser.app.update

import androidx.fragment.app.FragmentActivity
import me.dt.libbase.mmkv.MMKVManager
import video.downloaderbrowser.app.model.vo.VersionVo
import video.downloaderbrowser.app.widget.dialog.UpdateDialog
import video.downloaderbrowser.app.widget.dialog.UpdateDialogController

object VersionHelper {

    /**
     * Set to true right after the dialog is shown and reset in onDetached.
     */
    private var showing = false
    var dialog: UpdateDialog? = null //临时弹窗


    fun resetShowing() {
        showing = false
    }

    fun isForceUpdate(vo: VersionVo): Boolean {
        return checkForceVersion(vo)
    }

    fun isNewVersion(vo: VersionVo): Boolean {
        return checkCurVersion(vo)
    }


    fun show(versionVo: VersionVo, activity: FragmentActivity, callback: VersionCallback?) {
        val curDialog = UpdateDialog()
        dialog = curDialog
        curDialog.controller = object : UpdateDialogController {
            override fun getLogoUrl(): String {
                return versionVo.dialogIcon ?: ""
            }

            override fun getTitle(): String {
                return versionVo.dialogTitle ?: ""
            }

            override fun getSubTitle(): String {
                return versionVo.dialogSubTitle ?: ""
            }

            override fun getContent(): String {
                return versionVo.dialogContent ?: ""
            }

            override fun getActionText(): String {
                return versionVo.buttonText ?: ""
            }

            override fun getActionLink(): String {
                return versionVo.buttonTask ?: ""
            }

            override fun isCancelable(): Boolean {
                //后台配置可以关闭 否则如果是强制升级不允许关闭
                return if (versionVo.showDialog) true else !isForceUpdate(versionVo)
            }

        }
        curDialog.listener = object : UpdateDialog.OnUpdateDialogListener {
            override fun onCancelled() {
                //后台配置可以关闭 否则如果是强制升级不允许关闭
                if (!versionVo.showDialog && !isForceUpdate(versionVo) && isNewVersion(versionVo)) {

                    // Saving the code makes checkVersion skip this version until the server sends
                    // a different curVersionCode: dismissing 20 stores 20, and a later 21 shows
                    // again.
                    MMKVManager.getInstance().put(null, "KEY_IGNORE_VERSION", versionVo.curVersionCode)
                }
            }

            override fun onDetached() {
                callback?.onDialogDismiss()
                // Clearing the flag here, not in onCancelled, also covers dismissals that are not
                // cancels.
                resetShowing()
            }
        }
        curDialog.show(activity.supportFragmentManager, "updateDialog")
        showing = true
    }

    /** Shows the dialog for a forced update, or for a newer version the user has not ignored. */
    fun checkVersion(activity: FragmentActivity, vo: VersionVo, callback: VersionCallback?) {
        // The default of 0 never equals a code above 18, so nothing counts as ignored until a
        // dismissal is saved.
        val ignored = MMKVManager.getInstance().getInt(null, "KEY_IGNORE_VERSION", 0) == vo.curVersionCode
        if (isForceUpdate(vo) || (isNewVersion(vo) && !ignored)) show(vo, activity, callback)
    }

    fun isShowing(): Boolean {
        return showing
    }

    // 18: version code of this build
    fun checkForceVersion(vo: VersionVo): Boolean {
        // A null code counts as 0, so missing fields mean no update; for example, forceVersionCode
        // 19 forces an update and 18 does not.
        return 18 < (vo.forceVersionCode ?: 0)
    }

    fun checkCurVersion(vo: VersionVo): Boolean {
        return 18 < (vo.curVersionCode ?: 0)
    }

}
