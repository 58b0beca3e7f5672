/*
 * Loads the whole private-folder cache list. Both loaders read it on the IO dispatcher, then
 * update the shared adapter and the empty-state view on the main thread.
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

class AllFragment : BasePrivateFragment() {
    /**
     * This is the first load. updateEmptyView fills the adapter only when it has no data yet, so
     * items already there are kept.
     */
    override fun loadData() {
        GlobalScope.launch {
            val privateFiles: List<PrivateFile>? = withContext(Dispatchers.IO) {
                loadPrivateFiles()
            }
            withContext(Dispatchers.Main) {
                updateEmptyView(this@AllFragment, privateFiles)
            }
        }
    }

    /**
     * This runs after move or delete events. Unlike loadData, it replaces the adapter's contents
     * whenever loading succeeds.
     */
    override fun reloadData() {
        GlobalScope.launch(Dispatchers.Main) {
            val privateFiles: List<PrivateFile>? = withContext(Dispatchers.IO) {
                loadPrivateFiles()
            }
            // A null result means loading failed, so the old items stay, but the empty view is
            // still shown.
            if (privateFiles != null) {
                adapter?.clear()
                adapter?.addAll(privateFiles)
            }
            val vgEmpty = view?.findViewById<LinearLayout>(R.id.vgEmpty)
            if (privateFiles == null || privateFiles.isEmpty()) {
                vgEmpty?.visibility = View.VISIBLE
            } else {
                vgEmpty?.visibility = View.GONE
            }
        }
    }

    override val fragmentTag: Int
        get() = 4
}
