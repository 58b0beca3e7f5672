/*
 * A frame layout that inflates the file download tip layout into itself, so that layout's views
 * become its children.
 */
package video.downloaderbrowser.app.widget.toast

import android.content.Context
import android.widget.FrameLayout
import video.downloaderbrowser.app.R

class FileTipView(context: Context) : FrameLayout(context) {


    init {
        inflate(context, R.layout.toast_file_download_tip,this)
    }
}
