/*
 * A bottom-sheet menu for a single media file that offers rename, share, delete, show path and
 * move to the private folder. The caller sets mediaModel, and optionally onFileMenuClickCallback,
 * then calls show. createContentView inflates the rows, hides the private-folder row for audio and
 * APK files, and points all five rows at one click listener. Each tap reports an analytics event,
 * runs its action, then dismisses the menu. The action dialogs are built on mContext, not on the
 * menu's view. The private-folder move continues in a coroutine after the menu has closed.
 */
package me.vd.lib.file.manager.widget.popupWindow

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.vd.lib_pub_sdk.dt.DTHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.ui.activity.CreatePrivateFolderActivity
import me.vd.lib.file.manager.ui.fragment.FileListFragment
import me.vd.lib.file.manager.widget.alertDialog.setColors
import me.vd.lib.log.glog.GLog
import me.vd.lib.ui.widget.dialog.BottomFragmentDailog
import me.vd.lib.vdutils.utils.AppManager
import me.vd.lib.vdutils.utils.ToastUtil

/**
 * Built with a null hostContext, mContext falls back to requireActivity, which only works while
 * the fragment is attached.
 */
class FileMenuPW(private val hostContext: Context?) : BottomFragmentDailog() {

    /** The activity that opened the menu, or the one it is attached to when none is current. */
    val mContext: Context get() = hostContext ?: requireActivity()

    /**
     * Stays null until createContentView runs, so visibility and listener changes made earlier do
     * nothing.
     */
    private var contentView: View? = null
    /**
     * Must be set before the menu is shown; the share and rename-callback paths expect it to be
     * non-null.
     */
    var mediaModel: MediaModel? = null
    var onFileMenuClickCallback: OnFileMenuClickCallback? = null

    companion object {
        /**
         * Static, so every instance shares it and it outlives the menu; it holds the file picked
         * for moving when no private folder exists yet.
         */
        var selectMediaModel: MediaModel? = null
    }

    /**
     * The no-argument form is what the fragment framework uses when it recreates the menu; the
     * current activity from AppManager may be null, which leaves mContext to fall back to the host
     * activity.
     */
    constructor() : this(AppManager.getAppManager().currentActivity())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A menu recreated by the system has lost its file, so it closes unseen.
        if (savedInstanceState != null) {
            // Clearing showsDialog before dismiss stops the recreated fragment from putting up an
            // empty dialog window.
            showsDialog = false
            dismiss()
        }
    }

    override fun createContentView(): View {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.lib_file_manager_popup_window_file_menu, null)
        // Visibility is applied here as well as in show, because on the first show contentView
        // does not exist yet.
        updateMenuVisibility()
        setOnMenuItemClickListener(menuItemClickListener)
        return contentView!!
    }

    private val menuItemClickListener = View.OnClickListener {
        // Tracking runs for every click, before the action.
        trackEvent(it)
        when (it.id) {
            R.id.vgFileRename -> {
                showRenameDialog()
            }
            R.id.vgFileShare -> {
                FileManager.getInstance().rePostMediaModel(mContext, mediaModel!!)
            }
            R.id.vgFileDelete -> {
                showDeleteTip()
            }
            R.id.vgFileDir -> {
                showFileDir()
            }
            R.id.vgMoveToPrivate -> {
                moveToPrivate()
            }
            else -> {
                // do nothing
            }
        }
        // The menu closes after every click; any dialog started above has already been shown in
        // its own window.
        dismiss()
    }

    fun setOnMenuItemClickListener(listener: View.OnClickListener?) {
        if (contentView != null) {
            contentView!!.findViewById<View>(R.id.vgFileRename).setOnClickListener(listener)
            contentView!!.findViewById<View>(R.id.vgFileShare).setOnClickListener(listener)
            contentView!!.findViewById<View>(R.id.vgMoveToPrivate).setOnClickListener(listener)
            contentView!!.findViewById<View>(R.id.vgFileDir).setOnClickListener(listener)
            contentView!!.findViewById<View>(R.id.vgFileDelete).setOnClickListener(listener)
        }
    }

    /**
     * Nothing is shown unless mContext is an AppCompatActivity; the fragment is added under the
     * tag "file_menu".
     */
    fun show(v: View) {
        updateMenuVisibility()
        val context = mContext
        if (context is AppCompatActivity) {
            this.show(context.supportFragmentManager, "file_menu")
        }
    }

    private fun updateMenuVisibility() {
        // With no model the type counts as unknown and every row stays visible; for example, an
        // APK model hides only the move-to-private row.
        val mediaType = mediaModel?.mediaType ?: "TYPE_MEDIA_UNKNOWN"
        if (mediaType == "TYPE_MEDIA_AUDIO") {//music no support move to private
            contentView?.findViewById<View>(R.id.vgMoveToPrivate)?.visibility = View.GONE
        } else if (mediaType == "TYPE_MEDIA_APK") {
            contentView?.findViewById<View>(R.id.vgMoveToPrivate)?.visibility = View.GONE
        }
    }

    private fun gotoCreatePrivateFolder() {
        selectMediaModel = mediaModel
        // Throws ClassCastException when the context is not an AppCompatActivity. A shown file list
        // starts it itself, so its onActivityResult gets the 1002 result.
        val activity = mContext as AppCompatActivity
        // Only the first visible FileListFragment is used; if none is visible, the activity itself
        // starts the creation screen.
        val fileList = activity.supportFragmentManager.fragments.firstOrNull { it is FileListFragment && it.isVisible }
        if (fileList != null) {
            fileList.startActivityForResult(Intent(activity, CreatePrivateFolderActivity::class.java)
                .putExtra(FileListFragment.CREATE_PRIVATE_FOLDER_FOR_MOVE, true), 1002)
        } else {
            CreatePrivateFolderActivity.startForeResult(activity, 1002)
        }
    }

    private fun trackEvent(view: View){
        // Share is the only event that carries a parameter.
        val params: MutableMap<String, String> = LinkedHashMap()
        var s = ""
        if (view.id == R.id.vgFileRename) {
            s = "file_rename"
        } else if (view.id == R.id.vgFileShare) {
            s = "file_share"
            params["play_state"] = "list"
        } else if (view.id == R.id.vgFileDelete) {
            s = "file_delete"
        } else if (view.id == R.id.vgFileDir) {
            s = "file_address"
        } else if (view.id == R.id.vgMoveToPrivate) {
            s = "file_movetoprivacy"
        }
        // A click on any other id leaves the name empty, so no event is reported.
        if(s.isNotEmpty()) {
            DTHelper
                .reportEvent(s, params)
        }
    }

    private fun showRenameDialog() {
        if (mediaModel == null) return
        val editTextLayout = LayoutInflater.from(mContext).inflate(R.layout.lib_file_manager_dialog_input, null)
        val editText = editTextLayout.findViewById<EditText>(R.id.etInput)
        editText.requestFocus()
        val dialog = AlertDialog.Builder(
            mContext,
            R.style.lib_file_manager_AlertDialogButtonAppearance
        ).setTitle(mContext.getString(R.string.title_dialog_input)).setView(editTextLayout).setNegativeButton(
            mContext.getString(R.string.no)
        ) { dialog1, _ ->
            dialog1?.dismiss()
        }.setPositiveButton(
            mContext.getString(R.string.yes)
        ) { dialog1, _ ->
            val newName = editText.text.toString().trim()
            // The callback fires only when renameMediaModel returns true, and the path it passes
            // is read from mediaModel after that call.
            if (FileManager.getInstance().renameMediaModel(mediaModel!!, newName)) {
                onFileMenuClickCallback?.onFileRenameSuccess(mediaModel!!, newName, mediaModel!!.mediaLocalPath!!)
            }
            dialog1?.dismiss()
        }.create()
        // Asks for the soft keyboard to open as soon as the dialog appears.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        val path = mediaModel?.mediaLocalPath ?: ""
        GLog.d("name origin is = $path")
        // Worked example: the path "/sdcard/Music/song.mp3" yields "song.mp3" with its last dot at
        // index 4, so only "song" is preselected.
        val index = path.lastIndexOf(File.separator).takeIf { it != -1 } ?: 0
        path.substring(index + 1).apply {
            editText.setText(this)
            val lastDotIndex = this.lastIndexOf(".")
            GLog.d("set rename . name=$this, lastDotIndex = $lastDotIndex")
            // A name such as ".nomedia" has its dot at index 0, so the whole name is selected
            // rather than an empty range.
            if (lastDotIndex > 0) {
                editText.setSelection(0, lastDotIndex)
            } else {
                editText.setSelection(0, this.length)
            }
        }
        // An AlertDialog's buttons exist only after show, which is why they are coloured
        // afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            ?.setTextColor(ContextCompat.getColor(mContext, R.color.txt_orange))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            ?.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))
    }

    private fun showDeleteTip() {
        val dialog = AlertDialog.Builder(mContext, R.style.lib_file_manager_AlertDialogButtonAppearance)
            .setTitle(mContext.getString(R.string.title_dialog_warning))
            .setMessage(mContext.getString(R.string.tip_delete_file))
            .setPositiveButton(mContext.getString(R.string.file_delete_confirm)) { dialog1, _ ->
                mediaModel?.let {
                    // Deletion is handed to the library-wide fileActionCallback; if none is
                    // registered, confirming just closes the dialog.
                    FileLibApi.instance.fileActionCallback?.let { callback ->
                        callback.handleDeleteFiles(listOf<String>(mediaModel!!.mediaLocalPath!!))
                    }
                }
                dialog1?.dismiss()
            }.setNegativeButton(
                mContext.getString(R.string.file_delete_cancel)
            ) { dialog1, _ ->
                dialog1?.dismiss()
            }.create()
        dialog.show()
        // Called after show for the same reason: the buttons must already exist.
        dialog.setColors(ContextCompat.getColor(mContext, R.color.color_999999),
            ContextCompat.getColor(mContext, R.color.txt_orange),
            ContextCompat.getColor(mContext, R.color.color_999999),
        )
    }

    private fun showFileDir() {
        val alertDialog = AlertDialog.Builder(mContext).setTitle(
            mContext.getString(R.string.private_folder_file_dir_dialog_title)
        ).setMessage(mediaModel?.mediaLocalPath)
            .setPositiveButton(
                mContext.getString(R.string.copy)
            ) { dialog, _ ->
                val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard gets the full path as plain text; the label is not shown to the
                // user.
                val clip = ClipData.newPlainText("Label", mediaModel?.mediaLocalPath)
                clipboard.setPrimaryClip(clip)
                dialog?.dismiss()
            }
            .setNegativeButton(
                mContext.getString(R.string.private_folder_determine)
            ) { dialog, _ ->
                dialog?.dismiss()
            }
            .create()
        alertDialog.show()
        alertDialog.setColors(
            ContextCompat.getColor(mContext, R.color.color_999999),
            ContextCompat.getColor(mContext, R.color.txt_orange),
            ContextCompat.getColor(mContext, R.color.color_999999),
        )
    }

    /**
     * 迁移文件
     */
    private fun moveToPrivate() {
        val mediaModel = mediaModel
        // Without a model or a local path the action does nothing.
        if (mediaModel == null || mediaModel.mediaLocalPath == null) return
        // Audio is rejected with a toast here as well as being hidden in the menu.
        if (mediaModel is AudioModel) {
            ToastUtil.showMsg(activity, context!!.getString(R.string.tip_audio_is_not_supported))
            return
        }
        // GlobalScope ties the work to no lifecycle, so it keeps running after the menu is
        // dismissed, which happens right after this method returns.
        GlobalScope.launch {
            var privateFolderPassword = ""
            withContext(Dispatchers.IO) {
                try {
                    // If reading the password throws, it stays empty and is treated like a missing
                    // folder, leading to folder creation.
                    privateFolderPassword = PrivateFolderManager.instant.getPrivateFolderPassword()
                } catch (e: Exception) {
                    GLog.d(e.message)
                }
            }
            if (privateFolderPassword.isEmpty()) {
                withContext(Dispatchers.Main) {
                    // Switches to the main thread because this starts an activity.
                    gotoCreatePrivateFolder()
                }
            } else {
                var privateFile: PrivateFile? = null
                withContext(Dispatchers.IO) {
                    // A null PrivateFile counts as failure and produces the failure toast below.
                    privateFile = PrivateFolderManager.instant.addPrivateFile(this@FileMenuPW.mediaModel!!)
                }
                withContext(Dispatchers.Main) {
                    if (privateFile != null) {
                        ToastUtil.showMsg(mContext, mContext.getString(R.string.private_folder_file_lock_success_tip))
                    } else {
                        ToastUtil.showMsg(mContext, mContext.getString(R.string.private_folder_file_lock_failed_tip))
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lets the host learn when a rename has been applied, with the model, the new name and the
     * model's path.
     */
    interface OnFileMenuClickCallback {
        fun onFileRenameSuccess(mediaModel: MediaModel?, newName: String?, newFilePath: String?)
    }
}
