/*
 * A bottom-sheet menu for one private file, with two actions: move the file back to normal
 * storage, or delete it after the user confirms. createContentView inflates the layout and wires
 * both items to one click handler, which starts the chosen action and then closes the menu. Each
 * action runs its file operation on the IO dispatcher in GlobalScope, then switches to the main
 * thread to notify onFileMoveListener. Callers must set privateFile before an item is clicked.
 */
package me.vd.lib.file.manager.widget.popupWindow

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.widget.alertDialog.setColors
import me.vd.lib.ui.widget.dialog.BottomFragmentDailog

/**
 * When hostContext is null, mContext falls back to the activity the fragment is attached to.
 */
class PrivateFileMenuPW(private val hostContext: Context? = null) : BottomFragmentDailog() {

    /** The activity that opened the menu; once the system has recreated the menu, the one it is attached to. */
    val mContext: Context get() = hostContext ?: requireActivity()

    /**
     * createContentView sets this field, so setOnMenuItemClickListener only works after that call.
     */
    private var contentView: View? = null
    /**
     * When this is null, moving does nothing and the delete confirmation just closes.
     */
    var privateFile: PrivateFile? = null
    var onFileMoveListener: OnFileHandledListener? = null

    /**
     * Any click dismisses the menu right after dispatch, so the delete action only opens the
     * confirmation dialog and the real deletion waits for its positive button.
     */
    private val menuClickListener = View.OnClickListener { v ->
        if (v.id == R.id.fl_move) {
            moveToNormalFile()
        } else if (v.id == R.id.fl_delete) {
            showDeleteTip()
        }
        dismiss()
    }

    /**
     * Replaces the listeners on both items, and throws a NullPointerException if called before
     * createContentView.
     */
    fun setOnMenuItemClickListener(listener: View.OnClickListener) {
        contentView!!.findViewById<View>(R.id.fl_move).setOnClickListener(listener)
        contentView!!.findViewById<View>(R.id.fl_delete).setOnClickListener(listener)
    }

    /**
     * Shows the sheet only when mContext is an AppCompatActivity, and silently does nothing
     * otherwise.
     */
    fun show(v: View) {
        val context = mContext
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, "private_file_folder_menu")
        }
    }

    override fun createContentView(): View {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.lib_file_manager_popup_window_private_file_menu, null)
        setOnMenuItemClickListener(menuClickListener)
        return contentView!!
    }

    /**
     * GlobalScope lets the move finish after the menu is dismissed, and the listener hears about
     * it only once the IO work returns.
     */
    private fun moveToNormalFile() {
        if (privateFile != null) {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    PrivateFolderManager.instant.movePrivateFileToNormal(privateFile!!)
                }

                withContext(Dispatchers.Main) {
                    onFileMoveListener?.onFileMovedToNormal(privateFile!!)
                }
            }
        }
    }

    /**
     * The positive button deletes on the IO dispatcher, then notifies the listener and closes the
     * dialog on the main thread. Cancel only closes it.
     */
    private fun showDeleteTip() {
        val dialog: AlertDialog = AlertDialog.Builder(mContext, R.style.lib_file_manager_AlertDialogButtonAppearance)
                .setTitle(mContext.getString(R.string.title_dialog_warning))
                .setMessage(mContext.getString(R.string.tip_delete_file))
                .setPositiveButton(mContext.getString(R.string.delete), DialogInterface.OnClickListener { dialog, which ->
                    if (privateFile == null) {
                        dialog?.dismiss()
                        return@OnClickListener
                    }
                    GlobalScope.launch {
                        withContext(Dispatchers.IO) {
                            PrivateFolderManager.instant.deletePrivateFile(privateFile!!)
                        }

                        withContext(Dispatchers.Main) {
                            onFileMoveListener?.onFileDelete(privateFile!!)
                            dialog?.dismiss()
                        }
                    }
                }).setNegativeButton(mContext.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                }).create()
        dialog.show()
        dialog.setColors(
                ContextCompat.getColor(mContext, R.color.color_999999),
                ContextCompat.getColor(mContext, R.color.txt_orange),
                ContextCompat.getColor(mContext, R.color.color_999999)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Both callbacks run on the main thread, after the file operation has finished.
     */
    interface OnFileHandledListener {
        fun onFileMovedToNormal(privateFile: PrivateFile)
        fun onFileDelete(privateFile: PrivateFile)
    }
}
