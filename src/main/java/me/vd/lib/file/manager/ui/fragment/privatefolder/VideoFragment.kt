/*
 * Shows the private-folder files whose type is video. The list is read on the IO dispatcher and
 * then put into the inherited adapter on the main thread.
 */
package me.vd.lib.file.manager.ui.fragment.privatefolder

import android.view.View
import android.widget.LinearLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile

/**
 * Private-folder tab of the videos moved in.
 */
class VideoFragment : BasePrivateFragment() {

    override fun loadData() = reloadData()

    override fun reloadData() {
        GlobalScope.launch(Dispatchers.Main) {
            val privateFiles: List<PrivateFile>? = withContext(Dispatchers.IO) {
                loadPrivateFiles()
            }?.filter { it.mediaType == "TYPE_MEDIA_VIDEO" }
            // A null load leaves the adapter's rows as they are, but the empty view still shows,
            // because isNullOrEmpty is true for null.
            if (privateFiles != null) {
                adapter?.clear()
                adapter?.addAll(privateFiles)
            }
            // Skipped when the fragment no longer has a view by the time the load ends.
            view?.findViewById<LinearLayout>(R.id.vgEmpty)?.visibility =
                if (privateFiles.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    override val fragmentTag: Int
        get() = 0
}
