/*
 * Shows a bottom sheet that offers two downloads of one video: a plain URL and a watermark-free
 * URL. It also shows a thumbnail loaded from the plain URL. The host supplies both URLs through
 * updateDownloadUrls, and refreshDownloadState then enables or greys out the watermark-free button
 * on the main thread. A button tap sends an analytics event, and requestDownloadInfo fetches
 * response headers for the chosen URL behind a loading dialog. downloadVideo then passes the URL
 * and headers to an OnDownloadClickListener, or starts a DownloadManager task with this dialog as
 * the shared listener, which onDetach clears.
 */
package me.vd.lib.browser.widget.dialog

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import java.io.IOException
import me.dt.imageloader.ImageLoader
import me.dt.imageloader.LoadResultCallback
import me.vd.lib.browser.R
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.download.DownloadManager
import me.vd.lib.browser.util.MediaUtil
import me.vd.lib.download.utils.VideoDownloadUrlInfoExtractor
import me.vd.lib.ui.widget.dialog.BottomFragmentDailog
import me.vd.lib.vdutils.utils.DeviceUtil
import me.vd.lib.vdutils.utils.FileSizeUtil
import me.vd.lib.vdutils.utils.ToastUtil
import okhttp3.Call
import okhttp3.Headers

class WatermarkVideoDialog : BottomFragmentDailog(), View.OnClickListener,
    DownloadManager.DownloadListener {

    /**
     * Assigned in onAttach, so every later non-null assertion on it depends on the fragment having
     * been attached first.
     */
    var mContext: AppCompatActivity? = null
    private var watermarklessUrl: String? = null
    /**
     * Serves both as the plain download URL and as the source of the cover thumbnail.
     */
    private var url: String? = null
    private var tvDownloadWatermarkless: TextView? = null
    private var ivCover: ImageView? = null
    private var vAvailableWatermarkless : View?= null
    private var vNotAvailableWatermarkless : View?= null
    private var pbLoadingThumb: ProgressBar? = null
    var onDownloadClickListener: OnDownloadClickListener? = null
    private var rootView: View? = null
    /**
     * Set by downloadVideo through string equality with watermarklessUrl, so if both URLs are "a",
     * it becomes true whichever button was tapped.
     */
    var isDownloadWatermarkLessVideo = false

    /**
     * Both values go to DownloadManager.startDownloadTask, and the site name also builds the saved
     * file name through MediaUtil.onNameVideo.
     */
    private val baseUrl = "http://www.tiktok.com"
    private val siteName = "tiktok"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host context is an AppCompatActivity,
        // which later code needs for supportFragmentManager and runOnUiThread.
        this.mContext = context as AppCompatActivity
    }

    override fun createContentView(): View {
        rootView = LayoutInflater.from(mContext!!)
            .inflate(R.layout.dialog_download_watermark_video, null)
        rootView?.let {
            // Only the two download buttons get this click listener, and onClick tells them apart
            // by view id.
            it.findViewById<TextView>(R.id.tv_download_no_watermark)
                .setOnClickListener(this@WatermarkVideoDialog)
            it.findViewById<TextView>(R.id.tv_download_watermark)
                .setOnClickListener(this@WatermarkVideoDialog)
            tvDownloadWatermarkless = it.findViewById(R.id.tv_download_no_watermark)
            ivCover = it.findViewById(R.id.ivDownloadMediaType)
            vAvailableWatermarkless = it.findViewById(R.id.iv_available)
            vNotAvailableWatermarkless = it.findViewById(R.id.tv_not_available)
            pbLoadingThumb = it.findViewById(R.id.pbLoadingThumb)
            val adContainer = it.findViewById<LinearLayout>(R.id.vgAd)
            // The ad slot in this layout is always hidden here.
            adContainer.visibility = View.GONE
        }

        // The view fields above are bound before this call, because the posted refresh
        // dereferences them with non-null assertions.
        refreshDownloadState()
        return rootView!!
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_download_watermark -> {
                val map = mutableMapOf<String, String>()
                // A null URL is recorded as an empty string, and the download request still goes
                // ahead with the null value.
                map["item_ID"] = url.orEmpty()
                map["time"] = System.currentTimeMillis().toString()
                map["memory"] =
                    FileSizeUtil.formatFileSizeForM(DeviceUtil.getTotalMemory())
                WebViewManager.getInstance().localWebViewCallback?.onDT("tiktok_download_withwatermark", map)
                requestDownloadInfo(url)
                // With a listener set, the dialog stays open and the listener receives it so it
                // can close it itself; without one, it closes right after the request starts.
                if (onDownloadClickListener == null) {
                    this@WatermarkVideoDialog.dismiss()
                }
            }
            R.id.tv_download_no_watermark -> {
                val map = mutableMapOf<String, String>()
                map["item_ID"] = watermarklessUrl.orEmpty()
                map["time"] = System.currentTimeMillis().toString()
                map["memory"] =
                        FileSizeUtil.formatFileSizeForM(DeviceUtil.getTotalMemory())
                WebViewManager.getInstance().localWebViewCallback?.onDT("tiktok_download_withoutwatermark", map)
                requestDownloadInfo(watermarklessUrl)
                if (onDownloadClickListener == null) {
                    this@WatermarkVideoDialog.dismiss()
                }
            }
        }

    }

    /**
     * Before createContentView has bound the views, only the fields are stored; createContentView
     * later calls refreshDownloadState and picks them up.
     */
    fun updateDownloadUrls(watermarklessUrl: String?, url: String?) {
        this.watermarklessUrl = watermarklessUrl
        this.url = url
        if (tvDownloadWatermarkless != null) refreshDownloadState()
    }

    private fun refreshDownloadState() {
        // Posting to the main looper lets this be called from any thread, and it defers the UI
        // changes to a later main-loop turn.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // A null or empty watermark-free URL disables the button, greys it and shows the
            // not-available label. Otherwise the button is enabled and the available marker is
            // shown.
            if (watermarklessUrl.isNullOrEmpty()) {
                tvDownloadWatermarkless!!.setBackgroundResource(R.drawable.bg_corner_f2f2f4)
                tvDownloadWatermarkless!!.setTextColor(
                    ContextCompat.getColor(
                        mContext!!,
                        R.color.color_666666
                    )
                )
                tvDownloadWatermarkless!!.isEnabled = false
                vAvailableWatermarkless!!.visibility = View.GONE
                vNotAvailableWatermarkless!!.visibility = View.VISIBLE
            } else {
                tvDownloadWatermarkless!!.setBackgroundResource(R.drawable.bg_corner_3adaaf)
                tvDownloadWatermarkless!!.setTextColor(
                    ContextCompat.getColor(
                        mContext!!,
                        R.color.white
                    )
                )
                tvDownloadWatermarkless!!.isEnabled = true
                vAvailableWatermarkless!!.visibility = View.VISIBLE
                vNotAvailableWatermarkless!!.visibility = View.GONE
            }
            // Runs on every refresh, so calling updateDownloadUrls after the view exists reloads
            // the thumbnail. Both callbacks hide the progress bar, and a failure falls back to a
            // generic video icon.
            ImageLoader.loadImageAsBitmap(mContext!!, url,
                    object : LoadResultCallback<Bitmap> {
                        override fun onLoadFailed(e: java.lang.Exception?) {
                            pbLoadingThumb?.visibility = View.GONE
                            ivCover?.setImageResource(R.mipmap.icon_media_type_video)
                        }

                        override fun onLoadSuccess(resource: Bitmap?) {
                            ivCover?.setImageBitmap(resource)
                            pbLoadingThumb?.visibility = View.GONE
                        }
                    }, null)
        }
    }

    private fun requestDownloadInfo(url: String?) {
        val loadingDialog =
            LoadingDialogFragment(mContext!!, LoadingDialogFragment.LoadingStyle.STYLE_LOADING)
        loadingDialog.show(mContext!!.supportFragmentManager,"loading")
        VideoDownloadUrlInfoExtractor.requestUrlHeaderInfo(
            url,
            "",
            object : VideoDownloadUrlInfoExtractor.ResponseCallback {
                override fun onResponse(call: Call, headers: Headers) {
                    // The response can arrive after the activity is closing; in that case nothing
                    // is started and the loading dialog is left alone.
                    if (mContext != null && !mContext!!.isDestroyed && !mContext!!.isFinishing) {
                        downloadVideo(url, headers)
                        loadingDialog.dismiss()
                    }
                }

                override fun onFailure(call: Call, ex: IOException) {
                    // The toast and the dismissal are posted to the main looper, because this
                    // callback is not guaranteed to run there.
                    if (mContext != null && !mContext!!.isDestroyed && !mContext!!.isFinishing) {
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post {
                            ToastUtil.showMsg(mContext!!,mContext!!.getString(R.string.tip_download_failed))
                            loadingDialog.dismiss()
                        }
                    }
                }
            })
    }

    // Hands the download to the listener if one is set, otherwise starts it here.
    private fun downloadVideo(url: String?, headers: Headers) {
        isDownloadWatermarkLessVideo =
            url == watermarklessUrl
        if (onDownloadClickListener != null) {
            // The showAd flag is always false from this dialog.
            onDownloadClickListener!!.onWatermarkDialogDownloadClick(
                url,
                headers,false,
                this@WatermarkVideoDialog
            )
            return
        }
        // Registering before the task starts lets onStartDownload reach this dialog. The listener
        // lives on the shared DownloadManager instance, so the most recent registration is the one
        // that receives events.
        DownloadManager.instance.listener = this@WatermarkVideoDialog
        DownloadManager.instance.startDownloadTask(
            mContext!!, url!!,
            MediaUtil.onNameVideo(siteName),
            baseUrl,
            headers
        )
    }

    override fun onStartDownload() {
       // runOnUiThread runs the toast on the UI thread whichever thread DownloadManager reports
       // from.
       mContext!!.runOnUiThread {
           ToastUtil.showMsg(mContext!!, mContext!!.getString(R.string.download_start))
       }
    }

    /**
     * Lets the host take over the download with the resolved headers instead of this dialog
     * starting it through DownloadManager.
     */
    interface OnDownloadClickListener {
        fun onWatermarkDialogDownloadClick(
            url: String?, headers: Headers, showAd: Boolean,
            watermarkVideoDialog: WatermarkVideoDialog
        )
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // An IllegalStateException from the superclass is caught and ignored, so the call returns
        // without the dialog appearing.
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the shared listener stops DownloadManager from calling back into this fragment
        // after it loses its activity.
        DownloadManager.instance.listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
