/*
 * Bottom dialog that shows one line of text. The text is copied into the TextView only once, when
 * the view is created, so content must be set before the dialog is shown; later changes to it are
 * not displayed.
 */
package video.downloaderbrowser.app.widget.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import video.downloaderbrowser.app.R

class ParseVideoDialog : BottomFragmentDailog() {

    private var textView: TextView? = null

    var content: String = ""

    override fun createContentView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_parse_video, null, false)
        textView = view.findViewById(R.id.tv_content)
        textView!!.text = content
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
