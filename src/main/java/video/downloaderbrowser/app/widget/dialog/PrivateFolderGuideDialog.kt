/*
 * Centered guide dialog with a single submit button. Tapping it logs the adult_private_gotit event
 * and closes the dialog with dismissAllowingStateLoss. That dismiss only proceeds while the
 * fragment still has a fragment manager.
 */
package video.downloaderbrowser.app.widget.dialog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil

class PrivateFolderGuideDialog : BottomFragmentDailog(), View.OnClickListener {

    override fun createContentView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_private_folder_guide, null, false)
        view.findViewById<View>(R.id.tv_submit).setOnClickListener(this)
        return view
    }

    override fun onClick(v: View?) {
        // A null view returns early without logging.
        val id = v?.id ?: return
        when(id) {
            R.id.tv_submit -> {
                VDDTUtil.instance.onDT("adult_private_gotit", null)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun dismissAllowingStateLoss() {
        // Skips the dismiss when the fragment is not attached to a fragment manager.
        if (fragmentManager != null) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
