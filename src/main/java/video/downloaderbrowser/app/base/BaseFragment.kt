/*
 * Gives fragments a view lookup cache scoped to the current view hierarchy: lookups go through the
 * fragment's root view and are cached by id, and the cache is emptied in onDestroyView so a
 * recreated view never returns references from the old one.
 */
package video.downloaderbrowser.app.base

import android.view.View
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    private var viewCache: HashMap<Int, View?>? = null
    open fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Before the view exists or after it is destroyed there is no root, so nothing is
            // looked up or cached.
            if (getView() == null) return null
            view = getView()!!.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
