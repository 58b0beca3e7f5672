/*
 * Shows one tab's sites in a four-column grid. The tab is stored as JSON in the fragment
 * arguments, which the framework restores when it recreates the fragment through the no-argument
 * constructor.
 */
package me.vd.lib.site.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import me.vd.lib.site.center.adapter.GridItemAdapter
import me.vd.lib.site.center.model.WebsiteTabInfo
import me.vd.lib.site.center.view.BaseFragment

/** One site-centre tab: its sites in a grid. The tab travels in the arguments, so a recreated page keeps it. */
class WebsiteDataFragment() : BaseFragment() {

    constructor(tab: WebsiteTabInfo) : this() {
        arguments = Bundle().apply { putString(ARG_TAB, Gson().toJson(tab)) }
    }

    /**
     * Parsed once, on first use in onViewCreated; with no stored tab Gson returns null and the
     * grid gets an empty list.
     */
    private val tab: WebsiteTabInfo? by lazy { Gson().fromJson(arguments?.getString(ARG_TAB), WebsiteTabInfo::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_website_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<RecyclerView>(R.id.rvWebsites)
        // Each row holds four sites.
        rv.layoutManager = GridLayoutManager(view.context, 4)
        // The WebsiteTabInfo getters already turn a null title or list into empty values.
        rv.adapter = GridItemAdapter(tab?.websites ?: listOf(), tab?.title, view.context)
    }

    private companion object {
        const val ARG_TAB = "tab"
    }
}
