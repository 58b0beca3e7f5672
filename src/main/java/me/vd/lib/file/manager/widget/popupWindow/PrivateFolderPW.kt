/*
 * Shows a bottom-sheet menu for the private folder and routes each tap on its two rows to an
 * action. The change-password row starts ModifyPrivateFolderActivity. The edit row reports an
 * analytics event and posts a PrivateFolderEditState on the default EventBus for subscribers to
 * handle. After any tap the menu dismisses itself.
 */
package me.vd.lib.file.manager.widget.popupWindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.vd.lib_pub_sdk.dt.DTHelper
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.eventbus.event.PrivateFolderEditState
import me.vd.lib.file.manager.ui.activity.ModifyPrivateFolderActivity
import me.vd.lib.ui.widget.dialog.BottomFragmentDailog
import org.greenrobot.eventbus.EventBus

class PrivateFolderPW(private val hostContext: Context? = null) : BottomFragmentDailog() {

    /** The activity that opened the menu; once the system has recreated the menu, the one it is attached to. */
    val mContext: Context get() = hostContext ?: requireActivity()

    /**
     * The view argument is never read. When mContext is not an AppCompatActivity the call returns
     * without showing anything, because only that type provides the support fragment manager used
     * here.
     */
    fun show(v: View) {
        val context = mContext
        if (context is AppCompatActivity) {
            val supportFragmentManager = context.supportFragmentManager
            show(supportFragmentManager, "private_file_folder_menu")
        }
    }

    private var contentView: View? = null

    override fun createContentView(): View {
        contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.lib_file_manager_popup_window_private_folder_menu, null)
        // Both rows share one listener, which tells them apart by view id.
        contentView!!.findViewById<View>(R.id.fl_change_password).setOnClickListener(clickListener)
        contentView!!.findViewById<View>(R.id.fl_edit).setOnClickListener(clickListener)
        return contentView!!
    }


    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.fl_change_password -> {
                ModifyPrivateFolderActivity.start(mContext)
            }

            R.id.fl_edit -> {
                DTHelper.reportEvent("privatefile_edit", null)
                EventBus.getDefault().post(PrivateFolderEditState())
            }
        }
        dismiss()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
