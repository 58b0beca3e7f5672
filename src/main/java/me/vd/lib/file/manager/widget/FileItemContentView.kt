/*
 * Shows one media file as a row: a thumbnail, the name, a source line, an optional duration and an
 * optional size in megabytes, all inflated from one fixed layout into this FrameLayout. Callers
 * pick the refresh method that matches the model type. Each one sets the thumbnail and the
 * duration visibility in its own way, then finishes in refreshCommonInfo, which fills the name,
 * source and size. The views are bound once in init, so every refresh method relies on that layout
 * holding the ids looked up there.
 */
package me.vd.lib.file.manager.widget

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import java.io.File
import java.io.IOException

import me.dt.imageloader.ImageLoadOptions
import me.dt.imageloader.ImageLoader
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.PictureModel
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.file.manager.util.image.AudioAlbumArtModelLoader
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.TextUtil
import me.vd.lib.vdutils.utils.TimeUtil

open class FileItemContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Bound in init and protected, so subclasses can restyle or refill the same views after
     * construction.
     */
    protected lateinit var ivMediaThumb: ImageView
    protected lateinit var tvMediaName: TextView
    protected lateinit var tvMediaTime: TextView
    protected lateinit var tvTotalSize: TextView

    init {
        val view = View.inflate(context, R.layout.lib_file_manager_view_file_item_content, this)
        ivMediaThumb = view.findViewById(R.id.ivMediaThumb)
        tvMediaName = view.findViewById(R.id.tvMediaName)
        tvMediaTime = view.findViewById(R.id.tvMediaTime)
        tvTotalSize = view.findViewById(R.id.tvMediaTotalSize)
    }

    /**
     * The duration stays hidden when videoPlayTime is zero or negative, so a video of unknown
     * length shows no time text.
     */
    fun refreshVideoInfo(videoInfo: VideoModel) {
        if (videoInfo.videoPlayTime <= 0) {
            tvMediaTime.visibility = View.GONE
        } else {
            tvMediaTime.visibility = View.VISIBLE
            tvMediaTime.text = TimeUtil.getMediaDurationHHMMSS(videoInfo.videoPlayTime)
        }

        val ctx = context

        // Thumbnail sources in order: cached frame, remote thumbnail, local thumbnail, the video file itself
        val cachePath = ctx.filesDir.absolutePath + File.separator + "download" + File.separator + "cache/" + videoInfo.mediaName + ".jpg"
        GLog.d("file path = " + videoInfo.getMediaLocalPath())
        // The cached frame is a .jpg named after mediaName, so a video named clip is looked for at
        // filesDir/download/cache/clip.jpg.
        if (!TextUtil.isNull(cachePath) && File(cachePath).exists()) {
            ImageLoader.load(ctx, cachePath, ivMediaThumb, ImageLoadOptions.Builder().apply {
                width = R.mipmap.lib_file_manager_icon_media_type_video
                height = R.mipmap.lib_file_manager_icon_media_type_video
            }.build())
        } else if (!TextUtil.isNull(videoInfo.thumbnailUrl)) {
            ImageLoader.load(ctx, videoInfo.thumbnailUrl, ivMediaThumb, ImageLoadOptions.Builder().apply {
                width = R.mipmap.lib_file_manager_icon_media_type_video
                height = R.mipmap.lib_file_manager_icon_media_type_video
            }.build())
        } else if (!TextUtil.isNull(videoInfo.videoThumbPath) && File(videoInfo.videoThumbPath).exists()) {
            ImageLoader.load(ctx, videoInfo.videoThumbPath, ivMediaThumb, ImageLoadOptions.Builder().apply {
                width = R.mipmap.lib_file_manager_icon_media_type_video
                height = R.mipmap.lib_file_manager_icon_media_type_video
            }.build())
        } else {
            // The last fallback passes a file Uri of the video itself and leaves the frame
            // decoding to ImageLoader.
            val u = Uri.fromFile(File(videoInfo.getMediaLocalPath()))
            ImageLoader.load(ctx, u, ivMediaThumb, ImageLoadOptions.Builder().apply {
                width = R.mipmap.lib_file_manager_icon_media_type_video
                height = R.mipmap.lib_file_manager_icon_media_type_video
            }.build())
        }

        refreshCommonInfo(videoInfo)
    }

    /**
     * Tries three sources in turn: the frame at time 80 with default options, then the closest
     * sync frame for time -1, then a MICRO_KIND thumbnail from ThumbnailUtils. The retriever is
     * released in finally, so it is freed even when setDataSource throws.
     */
    @Throws(IOException::class)
    fun getVideoThumbnail(filePath: String): Bitmap {
        val retriever = MediaMetadataRetriever()
        try {
        retriever.setDataSource(filePath)
        var bitmap = retriever.getFrameAtTime(80)
        if (bitmap == null) {
            bitmap = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        }
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND)
        }
        return bitmap
        } finally {
            retriever.release()
        }
    }

    /**
     * The thumbnail path is used only when it is non-empty and the file exists, otherwise the
     * original picture is loaded. If both are missing, nothing is loaded, so a reused row keeps
     * whatever image it showed before.
     */
    fun refressPictureInfo(pictureInfo: PictureModel) {
        tvMediaTime.visibility = View.GONE

        if (pictureInfo.getThumbPath() == null || pictureInfo.getThumbPath()!!.isEmpty() || !File(pictureInfo.getThumbPath()).exists()) {
            val imgFile = File(pictureInfo.getMediaLocalPath())
            if (imgFile.exists()) {
                ImageLoader.load(context, imgFile, ivMediaThumb, null)
            }
        } else {
            ImageLoader.load(context, pictureInfo.getThumbPath(), ivMediaThumb, null)
        }

        refreshCommonInfo(pictureInfo)
    }

    /**
     * Glide loads the cover through the model from AudioAlbumArtModelLoader. The audio icon serves
     * as both placeholder and error image, so a file without art shows the icon. The !! throws if
     * the local path is null.
     */
    fun refreshAudioInfo(audioInfo: AudioModel) {
        tvMediaTime.visibility = View.GONE
        tvMediaTime.text = TimeUtil.getMediaDurationHHMMSS(audioInfo.audioPlayTime)

        Glide.with(context).load(AudioAlbumArtModelLoader.getAudioCoverModel(audioInfo.getMediaLocalPath()!!)).placeholder(R.mipmap.lib_file_manager_icon_file_audio).error(R.mipmap.lib_file_manager_icon_file_audio).into(ivMediaThumb)

        refreshCommonInfo(audioInfo)
    }

    /**
     * Only shows a generic icon chosen by the mediaType string; a null or unmatched type loads
     * nothing and leaves the previous image.
     */
    fun refreshMediaInfo(mediaInfo: MediaModel) {
        tvMediaTime.visibility = View.GONE

        val mediaType = mediaInfo.mediaType
        if (mediaType != null) {
            when (mediaType) {
                "TYPE_MEDIA_AUDIO" -> ImageLoader.load(context, R.mipmap.lib_file_manager_icon_file_audio, ivMediaThumb, null)
                "TYPE_MEDIA_VIDEO" -> ImageLoader.load(context, R.mipmap.lib_file_manager_icon_media_type_video, ivMediaThumb, null)
                "TYPE_MEDIA_PICTURE" -> ImageLoader.load(context, android.R.color.white, ivMediaThumb, null)
                "TYPE_MEDIA_APK" -> ImageLoader.load(context, R.drawable.icon_file_apk, ivMediaThumb, null)
            }
        }
        refreshCommonInfo(mediaInfo)
    }

    /**
     * tvMediaFrom is looked up on each call instead of being stored in a field. A null size
     * becomes 0, which makes updateTotalSize leave the old size text in place.
     */
    private fun refreshCommonInfo(model: MediaModel) {
        tvMediaName.text = model.getMediaName()
        findViewById<TextView>(R.id.tvMediaFrom).text = model.getMediaAlbum()
        updateTotalSize(model.getMediaSize() ?: 0L)
    }

    /**
     * Open so subclasses can present the size differently.
     */
    open fun updateTotalSize(totalByte: Long) {
        // Returns without hiding tvTotalSize, so a row reused for a zero-size file keeps the
        // previous text and visibility.
        if (totalByte <= 0) {
            return
        }
        // For example, 1572864 bytes / 1024 / 1024 = 1.5, shown as "1.50 MB"; the format uses the
        // default locale, so the decimal separator can differ.
        val f = String.format("%.2f", totalByte.toDouble() / 1024.0 / 1024.0)
        tvTotalSize.text = "$f MB"
        tvTotalSize.visibility = View.VISIBLE
    }
}
