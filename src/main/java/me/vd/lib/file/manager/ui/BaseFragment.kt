/*
 * Base fragment that gives a toast helper, a loading dialog that is reused, and a confirm dialog
 * like BaseActivity's with a different orange. Its loading dialog is shown from a GlobalScope
 * coroutine, so showing it is not tied to the fragment's lifecycle.
 */
package me.vd.lib.file.manager.ui

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.dt.util.ui.tips.ToastUtil
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.widget.alertDialog.setColors
import me.vd.lib.ui.widget.dialog.LoadingDialog

abstract class BaseFragment : Fragment() {

    private var loadingDialog: LoadingDialog? = null

    /**
     * Member extension: inside subclasses, toast uses the activity of the receiving fragment.
     */
    fun Fragment.toast(msg: String) {
        ToastUtil.show(activity, msg)
    }

    /**
     * This is dispatched to Main on GlobalScope, so it runs later even when called on the main
     * thread. If the fragment has been detached by then, activity!! throws. cancelable applies
     * only when the dialog is first built.
     */
    fun showLoading(content: String = "", cancelable: Boolean = true) {
        GlobalScope.launch(Dispatchers.Main) {
            if (null == loadingDialog) {
                loadingDialog = LoadingDialog(activity!!, LoadingDialog.LoadingStyle.STYLE_LOADING)
                loadingDialog!!.setCancelable(cancelable)
            }
            loadingDialog!!.setLoadingContent(content)
            loadingDialog!!.show()
        }
    }

    /**
     * This runs at once on the caller's thread. A showLoading called just before on the main
     * thread may not have run yet, so nothing is dismissed and the dialog appears afterwards.
     */
    fun dissMissLoading() {
        if (null != loadingDialog) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    /**
     * Each context!! throws if the fragment isn't attached. The runnable runs only on confirm.
     */
    fun showDeleteDialog(runnable: Runnable, msg: String) {
        val dialog = AlertDialog.Builder(context!!, R.style.lib_file_manager_AlertDialogButtonAppearance)
            .setTitle(context!!.getString(R.string.title_dialog_warning))
            .setMessage(msg)
            .setPositiveButton(
                context!!.getString(R.string.file_confirm)
            ) { _, _ -> runnable.run() }
            .setNegativeButton(context!!.getString(R.string.file_cancel)) { dialogInterface, _ -> dialogInterface.dismiss() }
            .create()
        dialog.show()
        dialog.setColors(
            ContextCompat.getColor(context!!, R.color.color_999999),
            ContextCompat.getColor(context!!, R.color.txt_orange),
            ContextCompat.getColor(context!!, R.color.color_999999)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
