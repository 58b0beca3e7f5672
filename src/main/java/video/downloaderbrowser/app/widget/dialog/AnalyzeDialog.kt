/*
 * Shows the loading layout as the content of a BaseFragmentDialog and turns off closing on a touch
 * outside, so a tap beside it does not dismiss it.
 */
package video.downloaderbrowser.app.widget.dialog

import android.view.LayoutInflater
import android.view.View
import video.downloaderbrowser.app.R

/** "Analyzing" progress dialog. */
class AnalyzeDialog : BaseFragmentDialog() {
    override fun createContentView(): View =
        LayoutInflater.from(requireContext()).inflate(R.layout.dialog_loading, null)

    override fun shouldCancelOnTouchOutside(): Boolean = false
}
