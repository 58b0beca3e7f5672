/*
 * Shows a bottom dialog for a page's parsed video variants: a two-column grid of options, plus the
 * cover image, the website and the name of the selected variant. createContentView builds the
 * views and the adapter, then calls updateContent, which loads the stored data and selects the
 * first item. changeData replaces that data and calls updateContent again; both dereference
 * mAdapter and websiteTextView with !!, so they must run after createContentView. Selection flows
 * from the adapter's listener to tvName and selectEventListener. The buttons dismiss the dialog,
 * rename the selected item in place, or call listener.onDownloadClick.
 */
package me.vd.lib.browser.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.dt.imageloader.ImageLoader
import me.vd.lib.browser.R
import me.vd.lib.browser.util.ViewUtils
import me.vd.lib.browser.videoparse.urlparsor.LocalVideoInfo
import me.vd.lib.browser.videoparse.urlparsor.VideoInfoWrapper
import me.vd.lib.ui.widget.dialog.BottomFragmentDailog
import me.vd.lib.vdutils.utils.UiUtils

class VideoDetailDialog(
    website: String?,
    videoInfos: List<LocalVideoInfo>,
    videoImgUrl: String?,
    val mContext: Context
) : BottomFragmentDailog(), View.OnClickListener {
    /**
     * Constructor values are copied into mutable fields so that changeData can replace them and
     * updateContent can re-read them.
     */
    var videoInfos: List<LocalVideoInfo> = videoInfos
    var videoImgUrl: String? = videoImgUrl
    var website: String? = website
    private var tvName: TextView? = null
    private var websiteTextView: TextView? = null
    private var coverImageView: ImageView? = null
    /**
     * Null until createContentView runs.
     */
    private var mAdapter: VideoInfoAdapter? = null
    public var listener: OnDownloadClickListener? = null
    public var selectEventListener: OnVideoSelectEventListener? = null

    /**
     * One click handler serves the cancel, rename and fast-download views, dispatching on the view
     * id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvDownloadCancel -> dismiss()
            R.id.tv_rename -> {
                mAdapter?.apply {
                    // Rename does nothing until an item is selected.
                    if (selectlocalVideoInfo != null) {
                        val inputView = LayoutInflater.from(getContext())
                            .inflate(R.layout.lib_web_dialog_input, null)
                        val etInput = inputView.findViewById<EditText>(R.id.etInput)
                        etInput.setText(selectlocalVideoInfo!!.videoName)
                        // The AlertDialog is built from mContext, while the input layout is
                        // inflated from the fragment's own context.
                        AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.rename))
                            .setView(inputView)
                            .setNegativeButton(mContext.getString(R.string.cancel)) { p0, p1 ->
                                p0?.dismiss()
                            }
                            .setPositiveButton(mContext.getString(R.string.rename)) { p0, p1 ->
                                mAdapter!!.selectlocalVideoInfo!!.videoName = etInput.text.toString()
                                tvName?.text = mAdapter!!.selectlocalVideoInfo!!.videoName
                                p0?.dismiss()
                            }.create().show()
                    }
                }
            }

            R.id.btn_fast_download -> {
                mAdapter?.apply {
                    if (selectlocalVideoInfo != null) {
                        // The callback passes no argument; the current choice is available from
                        // selectEventListener notifications.
                        this@VideoDetailDialog.listener?.onDownloadClick()
                    }
                }
            }

            else -> {}
        }
    }

    override fun createContentView(): View {
        val contentView = LayoutInflater.from(getContext())
            .inflate(R.layout.dialog_video_info_detail, null)
        tvName = contentView.findViewById<TextView>(R.id.tvDialogContent)
        websiteTextView = contentView.findViewById<TextView>(R.id.tv_website)
        coverImageView = contentView.findViewById<ImageView>(R.id.iv_video_cover)
        contentView.findViewById<View>(R.id.btn_fast_download).setOnClickListener(this)
        contentView.findViewById<View>(R.id.tv_rename).setOnClickListener(this)
        contentView.findViewById<View>(R.id.tvDownloadCancel).setOnClickListener(this)

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.rv_video_info)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
        // Starts with no list; updateContent adds the items.
        mAdapter = VideoInfoAdapter(null, recyclerView.context)
        // Registered before updateContent runs, so selecting the first item also sets tvName and
        // notifies selectEventListener.
        mAdapter!!.selectedListener = object : VideoInfoAdapter.OnItemSelectedListener {
            override fun onItemSelected(localVideoInfo: LocalVideoInfo) {
                tvName?.text = localVideoInfo.videoName
                selectEventListener?.onVideoSelect(localVideoInfo)
            }
        }
        // Adds white spacing between grid cells: 8dp for the horizontal decoration and 16dp for
        // the vertical one.
        ViewUtils.addHorizonDecorationToRecyclerView(
            recyclerView,
            ContextCompat.getColor(getContext()!!, R.color.white),
            UiUtils.dp2px(getContext(), 8f)
        )
        ViewUtils.addVertialDecorationToRecyclerView(
            recyclerView,
            ContextCompat.getColor(getContext()!!, R.color.white),
            UiUtils.dp2px(getContext(), 16f)
        )
        recyclerView.adapter = mAdapter

        updateContent()
        return contentView
    }
    /**
     * Rebinds every cell. For example, an item whose videoSize changed from 0 swaps its spinner
     * for the size text.
     */
    fun notifyListChanged(){
        mAdapter?.notifyDataSetChanged()
    }

    fun changeData(website: String?, videoInfoWrapper: VideoInfoWrapper){
        this.website = website
        // A null list from the wrapper becomes an empty list, so updateContent adds nothing and
        // skips the first-item selection.
        this.videoInfos = videoInfoWrapper.videoInfos ?: listOf()
        this.videoImgUrl = videoInfoWrapper.videoImgUrl
        updateContent()
    }

    private fun updateContent() {
        mAdapter!!.clear()
        mAdapter!!.addAll(videoInfos)
        // If the first item equals the current selection, selectVideo returns early, so no
        // listener fires. With an empty list, the adapter keeps its earlier selection.
        if (videoInfos.isNotEmpty()) {
            mAdapter!!.selectVideo(videoInfos.get(0))
        }
        // A null URL leaves the previously loaded cover in the ImageView.
        if (videoImgUrl != null) {
            ImageLoader.load(mContext, videoImgUrl!!, coverImageView, null)
        }
        websiteTextView!!.text = website
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    public interface OnDownloadClickListener {
        fun onDownloadClick()
    }

    public interface OnVideoSelectEventListener {
        fun onVideoSelect(videoInfo: LocalVideoInfo)
    }
}
