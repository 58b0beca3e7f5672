/*
 * Shows the video file list in a fragment, either as a vertical list or a two-column grid chosen
 * from a stored view-type setting, and shows or hides a premium bar based on the billing state.
 * initAdapter builds the adapter and layout manager and records its choice in linearLayout.
 * notifyAdapter reads that flag to pick how to refresh, so initAdapter must run first. loadData
 * starts a video load through FileManager when load state 0 is unset, and otherwise updates the
 * adapter at once. The premium bar is refreshed once on view creation and again on each
 * premium-state callback.
 */
package video.downloaderbrowser.app.file

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.ui.adapter.FileAdapter
import me.vd.lib.file.manager.ui.fragment.BaseFileFragment
import me.vd.lib.file.manager.ui.fragment.VideoListFragment
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.UiUtils
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.gpbilling.GooglePlayBillingSdkUtil
import video.downloaderbrowser.app.gpbilling.SubscribeIntroActivity
import video.downloaderbrowser.app.listener.PremiumStateChangeListener
import video.downloaderbrowser.app.widget.PrimiumBarView

class GP3VideoListFragment(inSelect: Boolean = false) : BaseFileFragment(inSelect), PremiumStateChangeListener {

    companion object

    private var isPremium = false

    // 1 = list view, anything else = grid view
    var viewType = MMKVManager.getInstance().getInt(null, "KEY_VIDEO_VIEW_TYPE", VideoListFragment.VIEW_TYPE_LIST)
    /**
     * Stays true unless initAdapter's grid branch gets a custom adapter; the list branch through
     * super.initAdapter never changes it.
     */
    private var linearLayout = true

    /**
     * Passed as the tag to onCreateGridFileAdapter, so the callback can tell which fragment asks
     * for a grid adapter.
     */
    override val fragmentTag: Int get() {
        return 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after super so the premium bar views inside view can be found.
        onPremiumStateChanged()
    }

    public override fun initAdapter() {
        if (viewType == VideoListFragment.VIEW_TYPE_LIST) {
            super.initAdapter()
        } else {
            // Without a context no adapter or layout manager is set, and fileAdapter keeps its
            // previous value.
            if (context == null) {
                return
            }
            // Select mode always uses the plain FileAdapter in a vertical list, even when the grid
            // view type is stored.
            fileAdapter = if (inSelectModel) {
                linearLayout = true
                FileAdapter(mediaList, context!!).apply {
                    this.selectModel = inSelectModel
                }
            } else {
                val callback = FileLibApi.instance.fileActionCallback
                val customAdapter = callback?.onCreateGridFileAdapter(mediaList, context!!, fragmentTag)
                // A null callback or a null adapter from it falls back to the plain adapter with a
                // linear layout.
                if (customAdapter == null) {
                    linearLayout = true
                    FileAdapter(mediaList, context!!)
                } else {
                    linearLayout = false
                    customAdapter
                }
            }
            val layoutManager = if (linearLayout) {
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            } else {

                val layoutManager =GridLayoutManager(context, 2).apply {
                    // the last item (footer) takes the whole row
                    spanSizeLookup =  object: GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // With 9 items, position 8 spans both columns and positions 0 to 7
                            // span one each, so the last item sits alone on a full row.
                            return if(fileAdapter!!.itemCount-1==position){
                                2
                            }else{
                                1
                            }
                        }
                    }
                }
                layoutManager
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = layoutManager
            view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = fileAdapter
        }
    }

    override fun onPremiumStateChanged() {
       isPremium =  GooglePlayBillingSdkUtil.isPremium2();
        GLog.d( "setPremiumView isPremium = $isPremium")
        view?.findViewById<FrameLayout>(R.id.primiumBarFl)?.apply {
            // Premium users never see the bar; everyone else always does.
            this.visibility = if (isPremium) View.GONE else View.VISIBLE
        }
        view?.findViewById<FrameLayout>(R.id.primiumBarFl)?.findViewById<PrimiumBarView>(R.id.premiumVar)?.updateLayoutParams()

        // Sets 16dp left and right, 0dp top and 2dp bottom, converted to pixels for the display
        // density.
        view?.findViewById<FrameLayout>(R.id.primiumBarFl)?.findViewById<PrimiumBarView>(R.id.premiumVar)?.setPadding(
            UiUtils.dp2px(context,16f),
            UiUtils.dp2px(context,0f),
            UiUtils.dp2px(context,16f),
            UiUtils.dp2px(context,2f)
        )

        view?.findViewById<PrimiumBarView>(R.id.premiumVar)?.setClickBarListener(object :
            PrimiumBarView.ClickBarListener {
            override fun onBarClick() {
                // Opens the subscription intro, then reports the "subscription_4" event.
                SubscribeIntroActivity.start(activity!!)
                VDDTUtil.onDT("subscription_4", null)
            }
        })

    }
    override fun loadData() {
        // When the load state is false, a progress view is shown while the load runs. The hosting
        // activity must be an AppCompatActivity, or the cast throws.
        if (!FileManager.getInstance().getLoadState(0)) {
            progressView!!.visibility = View.VISIBLE
            FileManager.getInstance().startLoadVideo(activity as AppCompatActivity)
        } else {
            updateAdapter()
        }
    }

    override fun notifyAdapter() {
        if (linearLayout) {
            super.notifyAdapter()
        } else {
            // The grid adapter's items are replaced with mediaList, followed by a full data-set
            // refresh.
            fileAdapter?.run {
                replaceAll(mediaList)
            }
            fileAdapter?.notifyDataSetChanged()
        }
    }

    override fun onLoadFail(msg: String) {
        GLog.w(msg)
        hideLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
