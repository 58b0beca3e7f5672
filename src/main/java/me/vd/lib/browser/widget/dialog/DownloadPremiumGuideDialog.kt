/*
 * Shows a bottom-sheet dialog for a media item about to be downloaded and lets the user choose
 * between an ad-supported download option and a premium one. Callers fill in the public fields
 * before the view is built, because createContentView reads them only once. Both option views
 * share selectDownloadType: each tap sets it, repaints both views through refreshSelectStateView
 * and reports an event to WebViewManager's callback. The thumbnail comes from imgUrl, or else from
 * a video frame decoded off the main thread and possibly cached to disk. That coroutine is
 * cancelled in onDestroyView.
 */
package me.vd.lib.browser.widget.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.dt.imageloader.ImageLoadOptions
import me.dt.imageloader.ImageLoader
import me.vd.lib.browser.R
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.util.BitmapUtils
import me.vd.lib.browser.widget.PremiumDownloadTypeView
import me.vd.lib.browser.widget.PremiumDownloadTypeView.Companion.DOWNLOAD_TYPE_AD
import me.vd.lib.browser.widget.PremiumDownloadTypeView.Companion.DOWNLOAD_TYPE_PREMIUM
import me.vd.lib.log.glog.GLog
import me.vd.lib.ui.widget.dialog.BottomFragmentDailog
import me.vd.lib.vdutils.store.StorageManager
import me.vd.lib.vdutils.utils.BitmapUtil
import me.vd.lib.vdutils.utils.FileSizeUtil
import me.vd.lib.vdutils.utils.TextUtil

class DownloadPremiumGuideDialog : BottomFragmentDailog() {

    var onClickListener: OnClickListener? = null
    var mediaType: String = "" //下载的资源的type类型
    var mediaFrom: String = ""
    var mediaName : String = ""
    /**
     * Both option buttons show this label, so it must be set before the view is created to replace
     * the default.
     */
    var mediaResolution:String = "1080P"
    var mediaSize:Long = 0
    var ivDownloadType: ImageView? = null
    var downloadUrl:String = ""
    var imgUrl:String? = null
    private var thumbJob: Job? = null
    /**
     * Premium starts out selected, so isSelectPremuim returns true if the user never taps an
     * option.
     */
    var selectDownloadType = DOWNLOAD_TYPE_PREMIUM
    var tvAdBtn:PremiumDownloadTypeView? = null
    var tvPremiumDownloadBtn:PremiumDownloadTypeView? = null
    override fun createContentView(): View {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_download_premium_guide, null)
        contentView.findViewById<View>(R.id.tvDownloadCancel).setOnClickListener {
            dismiss()
            onClickListener?.onClickCancel()
        }
        // Unlike the Cancel handler, this one does not call dismiss(); the dialog stays open
        // unless the listener closes it.
        contentView.findViewById<View>(R.id.tvDownloadStart).setOnClickListener {
            onClickListener?.onClickDownload()
        }
        tvAdBtn = contentView.findViewById(R.id.tvAdBtn)
        tvPremiumDownloadBtn = contentView.findViewById(R.id.tvPremiumDownloadBtn)
        tvAdBtn?.setDownloadTextBtn(mediaResolution,FileSizeUtil.formatFileSizeForM(mediaSize))
        tvPremiumDownloadBtn?.setDownloadTextBtn(mediaResolution,FileSizeUtil.formatFileSizeForM(mediaSize))
        tvAdBtn?.setType(DOWNLOAD_TYPE_AD)
        tvPremiumDownloadBtn?.setType(DOWNLOAD_TYPE_PREMIUM)
        // Paints the starting selection so the default option already looks selected before any
        // tap.
        refreshSelectStateView()
        tvAdBtn?.setOnClickListener {
            selectDownloadType = DOWNLOAD_TYPE_AD
            refreshSelectStateView()
            WebViewManager.getInstance().localWebViewCallback?.onDT("download_ad",null)
        }
        tvPremiumDownloadBtn?.setOnClickListener {
            selectDownloadType = DOWNLOAD_TYPE_PREMIUM
            refreshSelectStateView()
            WebViewManager.getInstance().localWebViewCallback?.onDT("subscription_3",null)
        }
        contentView.findViewById<TextView>(R.id.tvDownloadMediaName).text = mediaName
        contentView.findViewById<TextView>(R.id.tvDownloadMediaFrom).text = mediaFrom
        // The size is shown only when it is known and the type mentions mp4. For example, a size
        // of 0 or a type of "m3u8" hides the row.
        if (mediaSize > 0 && mediaType.contains("mp4")) {
            contentView.findViewById<TextView>(R.id.tvDownloadMediaSize).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.tvDownloadMediaSize).text = FileSizeUtil.formatFileSizeForM(mediaSize)
        } else {
            contentView.findViewById<TextView>(R.id.tvDownloadMediaSize).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.tvDownloadMediaSize).text = context?.getString(R.string.unknown)
        }
        ivDownloadType = contentView.findViewById(R.id.ivDownloadMediaType)
        if(imgUrl.isNullOrBlank()) {
            // No thumbnail url: extract the first frame of the video in the background
            thumbJob = GlobalScope.launch(Dispatchers.Main) {
                val bitmap =
                    withContext(Dispatchers.IO) {
                        BitmapUtil.getFirstPicByVideoUrl(downloadUrl)
                    }
                // When no frame can be extracted, the loading spinner stays visible and the image
                // view keeps its layout content.
                if (bitmap == null) {
                    return@launch
                }
                 if (!TextUtil.isNull(mediaName)) {
                    val cacheDirPath: String = StorageManager.getInstance().getCacheDirPath()
                    // The cache file is named after mediaName, so items with the same name share
                    // one thumbnail file.
                    val thumbNailPath: String = cacheDirPath + mediaName + ".jpg"
                    GLog.d(
                        "thumbNailPath ="
                                + thumbNailPath
                                + ",  File(thumbNailPath).exists() = "
                                + File(thumbNailPath).exists()
                    )
                    try {
                        // Saving happens only if the resolved path stays inside the cache
                        // directory and no file exists there yet, so an existing thumbnail is
                        // never overwritten. A failed save is only logged, and the frame is still
                        // displayed below.
                        if (isInsideDir(cacheDirPath, thumbNailPath) && !File(thumbNailPath).exists()) {
                            BitmapUtils.saveFile(bitmap, thumbNailPath)
                        }
                    } catch (e: Exception) {
                        GLog.e("save video thumbnail to local error = " + e.toString())
                    }
                }
               // This runs on the main dispatcher the job was launched with, so touching views
               // here is allowed.
               contentView.findViewById<ProgressBar>(R.id.pbLoadingThumb).visibility = View.GONE
                ImageLoader.load(
                    context,
                    bitmap,
                    ivDownloadType,
                    ImageLoadOptions.Builder().setWidth(R.mipmap.icon_media_type_video)
                        .setHeight(R.mipmap.icon_media_type_video)
                        .build()
                )
            }
        }else{
            contentView.findViewById<ProgressBar>(R.id.pbLoadingThumb).visibility = View.GONE
            ImageLoader.load(
                context,
                imgUrl,
                ivDownloadType,
                ImageLoadOptions.Builder().setWidth(R.mipmap.icon_media_type_video)
                    .setHeight(R.mipmap.icon_media_type_video)
                    .build()
            )
        }
        return contentView
    }

    /**
     * Both paths are canonicalized, which resolves ".." segments, and then compared by prefix with
     * a trailing separator. For example, "/data/cache/../x.jpg" becomes "/data/x.jpg" and fails
     * against the base "/data/cache". Likewise "/data/cache2/a" fails because the prefix is
     * "/data/cache/". canonicalFile can throw IOException, which the caller's try block catches.
     */
    private fun isInsideDir(baseDir: String, path: String): Boolean {
        val base = File(baseDir).canonicalFile.path
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return File(path).canonicalFile.path.startsWith(prefix)
    }

    fun refreshSelectStateView(){
        tvAdBtn?.setSelectView(DOWNLOAD_TYPE_AD == selectDownloadType)
        tvPremiumDownloadBtn?.setSelectView(DOWNLOAD_TYPE_PREMIUM == selectDownloadType)
    }

    fun isSelectPremuim():Boolean{
        return DOWNLOAD_TYPE_PREMIUM == selectDownloadType
    }

    /**
     * The job is cancelled before the view is torn down, so a late frame does not try to update
     * views of a destroyed layout.
     */
    override fun onDestroyView() {
        thumbJob?.cancel()
        thumbJob = null
        super.onDestroyView()
    }

    interface OnClickListener {
        fun onClickCancel()
        fun onClickDownload()
    }
}
