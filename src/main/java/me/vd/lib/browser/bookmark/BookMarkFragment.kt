/*
 * Shows the bookmark list. onViewCreated sets up the title, the close button and a vertical
 * RecyclerView, then builds a BookMarksViewModel from the database's bookmark DAO, with this
 * fragment as the lifecycle owner. Each emission from that model replaces the adapter's contents
 * and shows or hides the empty-state view. The adapter starts with no data, so the list stays
 * empty until the first emission.
 */
package me.vd.lib.browser.bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.dt.libbase.base.app.structure.BaseFragment
import me.vd.lib.browser.R
import me.vd.lib.browser.base.WebViewManager

class BookMarkFragment: BaseFragment() {

    var adapter: BookMarkListAdapter? = null

    var mViewModel: BookMarksViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_bookmark, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.title_bookmarks)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_bookmarks).layoutManager =
            LinearLayoutManager(
                requireView().findViewById<RecyclerView>(R.id.rv_bookmarks).context,
                LinearLayoutManager.VERTICAL,
                false
            )

        adapter = BookMarkListAdapter(
            null,
            requireView().findViewById<RecyclerView>(R.id.rv_bookmarks).context
        )
        requireView().findViewById<RecyclerView>(R.id.rv_bookmarks).adapter = adapter
        // A null db throws NullPointerException here, so WebViewManager must have set up its
        // database before this screen opens.
        val db = WebViewManager.getInstance().db!!
        mViewModel = BookMarksViewModel(
            db.bookMarkDao(),
            this@BookMarkFragment,
            Observer { bookmarks ->
                adapter?.clear()
                // Clearing before adding makes each emission a full replacement, so a bookmark
                // removed from the database drops out of the list instead of staying.
                adapter?.addAll(bookmarks)

                // Show the empty-state view only when there are no bookmarks
                requireView().findViewById<LinearLayout>(R.id.ll_no_data).visibility =
                    if(null == bookmarks || bookmarks.isEmpty()) View.VISIBLE
                    else View.GONE
            }
        )



    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
