/*
 * Bottom dialog that lists the recommended websites from the app config in a four-column grid. The
 * title, content and callback fields must be set before the view is created, because they are read
 * only in createContentView. Tapping an item passes the matching HomeWebsiteModel to the callback
 * and then dismisses.
 */
package video.downloaderbrowser.app.widget.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.model.home.HomeWebsiteModel
import video.downloaderbrowser.app.widget.dialog.adapter.WebSiteAdapter

class SuggestWebsiteDialog : BottomFragmentDailog() {

    @JvmField
    var title: String = ""
    @JvmField
    var content: String = ""
    private var rootView: View? = null
    @JvmField
    var callback: OnWebsiteCallback? = null

    interface OnWebsiteCallback {
        fun onWebsiteSelected(website: HomeWebsiteModel)
    }

    override fun createContentView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_suggest_website, null, false)
        rootView = view
        view.findViewById<TextView>(R.id.tvDialogTitle).text = title
        view.findViewById<TextView>(R.id.tvDialogContent).text = content
        view.findViewById<ImageView>(R.id.ivDialogClose).setOnClickListener { dismiss() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // The same list feeds the adapter and the click lookup, so adapter positions index
        // straight into it.
        val listRecommendApp = VDApplication.appConfig.listRecommendApp
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        // context!! throws if the dialog is not attached when the view is built.
        val listAdapter = WebSiteAdapter(context!!, listRecommendApp)
        listAdapter.itemClickListener = object : WebSiteAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // An out-of-range position skips the callback, but the dialog still closes.
                if (position in listRecommendApp.indices) {
                    callback?.onWebsiteSelected(listRecommendApp[position])
                }
                dismiss()
            }
        }
        recyclerView.adapter = listAdapter
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
