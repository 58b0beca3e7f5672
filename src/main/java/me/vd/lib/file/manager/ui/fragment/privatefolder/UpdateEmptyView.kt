package me.vd.lib.file.manager.ui.fragment.privatefolder

import android.view.View
import android.widget.LinearLayout
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile

internal fun updateEmptyView(fragment: AllFragment, privateFiles: List<PrivateFile>?) {
    // Only fill the adapter when it has no data yet
    if (fragment.adapter?.getDataList().isNullOrEmpty()) {
        fragment.adapter?.clear()
        fragment.adapter?.addAll(privateFiles ?: emptyList())
    }
    // The empty view is left alone once the fragment's view is gone.
    val vgEmpty = fragment.view?.findViewById<LinearLayout>(R.id.vgEmpty) ?: return
    if (privateFiles == null || privateFiles.isEmpty()) {
        vgEmpty.visibility = View.VISIBLE
    } else {
        vgEmpty.visibility = View.GONE
    }
}
