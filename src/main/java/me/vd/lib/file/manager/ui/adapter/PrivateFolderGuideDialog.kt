/*
 * Shows a centered bottom-style guide dialog whose submit button reports an event and dismisses
 * it. It can be shown and dismissed after the host's state is saved, because it uses commit and
 * dismiss calls that allow state loss.
 */
package me.vd.lib.file.manager.ui.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.vd.lib_pub_sdk.dt.DTHelper
import me.vd.lib.file.manager.R
import me.vd.lib.ui.widget.dialog.BottomFragmentDailog

class PrivateFolderGuideDialog : BottomFragmentDailog() , View.OnClickListener{

    override fun createContentView(): View {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_private_folder_guide, null, false)
        root.findViewById<View>(R.id.tv_submit).setOnClickListener(this)
        return root
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_submit -> {
                DTHelper.reportEvent("adult_private_gotit", null)
                dismissAllowingStateLoss()
            }
        }
    }


    fun showAllowingLoss(manager: FragmentManager, tag: String?) {
        // Mark the dialog as shown via reflection so it can be committed allowing state loss
        try {
            // Sets the same two DialogFragment fields that show() sets, so the fragment treats the
            // add below as its own show; if either field is not found, the plain show() is used
            // instead.
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.isAccessible = true
            dismissed[this] = false
            val shown = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shown.isAccessible = true
            shown[this] = true
        } catch (e: Exception) {
            this.show(manager, tag)
            return
        }
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // Returns early when the dialog is not attached to a FragmentManager.
        if (fragmentManager == null) {
            return
        }
        super.dismissAllowingStateLoss()
    }

    override fun getWindowGravity(): Int {
        return Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
