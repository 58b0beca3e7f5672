/*
 * Bottom-sheet dialog shown before a download, filled from public fields that the caller sets
 * before the view is created, since createContentView reads them only once. It shows the media
 * name, source and size, and passes button taps to OnClickListener. Without an image url, a
 * coroutine takes the first frame of downloadUrl on the IO dispatcher, caches it as a jpg in the
 * storage cache directory and shows it. onDestroyView cancels that coroutine.
 */
package me.vd.lib.browser.widget.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.dt.imageloader.ImageLoadOptions
import me.dt.imageloader.ImageLoader
import me.vd.lib.browser.R
import me.vd.lib.browser.util.BitmapUtils
import me.vd.lib.log.glog.GLog
import me.vd.lib.ui.widget.dialog.BottomFragmentDailog
import me.vd.lib.vdutils.store.StorageManager
import me.vd.lib.vdutils.utils.BitmapUtil
import me.vd.lib.vdutils.utils.FileSizeUtil
import me.vd.lib.vdutils.utils.TextUtil
import java.io.File

/**
 * [desc:下载前弹出的弹出框]
 */
class DownloadGuideDialog :BottomFragmentDailog() {

    var ivDownloadType: ImageView? = null
    var imgUrl: String? = null
    /**
     * Shown only when greater than zero and mediaType contains "mp4".
     */
    var mediaSize: Long = 0
    var mediaType = ""
    var mediaFrom: String = ""
    var mediaName: String = ""
    var downloadUrl = ""
    var onClickListener: OnClickListener? = null
    /**
     * Kept so onDestroyView can cancel the GlobalScope coroutine, which is not tied to the
     * dialog's lifecycle.
     */
    private var thumbJob: Job? = null


    override fun createContentView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_download_guide, null)
        // Cancel dismisses the dialog and then notifies the listener.
        view.findViewById<View>(R.id.tvDownloadCancel).setOnClickListener {
            dismiss()
            onClickListener?.onClickCancel()
        }
        // Download only notifies, so the listener decides whether the dialog closes.
        view.findViewById<View>(R.id.tvDownloadStart)
            .setOnClickListener {
                onClickListener?.onClickDownload()
            }

        val tvDownloadFileName = view.findViewById<TextView>(R.id.tvDownloadMediaName)
        tvDownloadFileName.text = mediaName
        val tvDownloadFileFrom = view.findViewById<TextView>(R.id.tvDownloadMediaFrom)
        tvDownloadFileFrom.text = mediaFrom

        // For example, mediaSize 0 or mediaType "m3u8" hides the size row.
        if (mediaSize > 0L && mediaType.contains("mp4")) {
            view.findViewById<TextView>(R.id.tvDownloadMediaSize).visibility =
                View.VISIBLE
            view.findViewById<TextView>(R.id.tvDownloadMediaSize).text =
                FileSizeUtil.formatFileSizeForM(mediaSize)
        } else {
            view.findViewById<TextView>(R.id.tvDownloadMediaSize).visibility =
                View.GONE
            view.findViewById<TextView>(R.id.tvDownloadMediaSize).text =
                context?.getString(
                    R.string.unknown
                )
        }
        ivDownloadType = view.findViewById<ImageView>(R.id.ivDownloadMediaType)

        // A blank url such as "  " fails isNullOrBlank and falls through to frame extraction.
        if (imgUrl != null && !imgUrl.isNullOrBlank()) {
            view.findViewById<View>(R.id.pbLoadingThumb).visibility = View.GONE
            ImageLoader.load(context,imgUrl,ivDownloadType, ImageLoadOptions.Builder()
                .setWidth(R.mipmap.icon_media_type_video)
                .setHeight(R.mipmap.icon_media_type_video)
                .build()
            )
        } else {
            // No thumbnail url: take the video's first frame in the background
            thumbJob = GlobalScope.launch(Dispatchers.Main){
                val bitmap = withContext(Dispatchers.IO) {
                    BitmapUtil.getFirstPicByVideoUrl(downloadUrl)
                }
                // With no frame, the loading indicator stays visible and nothing is cached.
                if (bitmap == null) return@launch
                // mediaName becomes the cache file name, so frames are cached only for named
                // media.
                if (!TextUtil.isNull(mediaName)) {
                    // Cache the frame as a local thumbnail file
                    val thumbNailPath = StorageManager.getInstance()
                        .cacheDirPath + mediaName + ".jpg"
                    GLog.d("thumbNailPath = $thumbNailPath")

                    try {
                        val cacheDir = File(StorageManager.getInstance().cacheDirPath).canonicalFile
                        val newFile = File(thumbNailPath).canonicalFile
                        // Canonical paths resolve ".." in mediaName, so a name like "../x" is
                        // rejected. The appended separator also stops a sibling directory whose
                        // name starts with the cache directory's name from passing the check.
                        if (!newFile.path.startsWith(cacheDir.path + File.separator)) {
                            GLog.e("thumbnail path is outside the cache directory: $thumbNailPath")
                        } else if (!newFile.exists()) {
                            BitmapUtils.saveFile(bitmap, newFile.path)
                        }
                    } catch (e: Exception) {
                        GLog.e("save video thumbnail to local error = " + e.toString())
                    }
                }
                // Runs on the main dispatcher and uses the view inflated above.
                view.findViewById<View>(R.id.pbLoadingThumb).visibility =
                    View.GONE
                ImageLoader.load(context,bitmap,ivDownloadType,ImageLoadOptions.Builder()
                    .setWidth(R.mipmap.icon_media_type_video)
                    .setHeight(R.mipmap.icon_media_type_video)
                    .build())
            }
        }

        return view
    }

    override fun onDestroyView() {
        // Cancelled before super so the coroutine cannot touch a destroyed view.
        thumbJob?.cancel()
        thumbJob = null
        super.onDestroyView()
    }

    interface OnClickListener {
        fun onClickCancel()
        fun onClickDownload()
    }


}
