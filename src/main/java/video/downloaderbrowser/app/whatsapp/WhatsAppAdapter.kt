/*
 * Lists files in a RecyclerView, with one row per file showing its name, size and thumbnail, plus
 * buttons to copy the file into the app's download folders, send it to WhatsApp, or open it. While
 * a row is bound, the code checks whether a file with the same name already sits in the target
 * folder and enables the download button only if it does not. Clicks on a row go to
 * MyClickListener, which picks an action by view id. A download copies the file on the IO
 * dispatcher. Back on the main thread it shows a toast, rebinds the row so its icon flips to the
 * downloaded state, and registers the copy with FileManager.
 */
package video.downloaderbrowser.app.whatsapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.dt.imageloader.ImageLoader
import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter
import me.vd.lib.download.core.GDownload
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.manager.MediaFileImpl
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.PictureModel
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.vdutils.utils.FileSizeUtil
import me.vd.lib.vdutils.utils.ToastUtil

import video.downloaderbrowser.app.MainActivity
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.file.browse.ImageBrowseActivity
import video.downloaderbrowser.app.file.browse.VideoActivity
import video.downloaderbrowser.app.home.search.download.DownloadActivity
import video.downloaderbrowser.app.player.MediaHelper
import video.downloaderbrowser.app.util.MediaFactory

/**
 * The context is used to inflate rows, load thumbnails, show toasts and start activities.
 */
class WhatsAppAdapter(listData: List<File>?, private val context: Context) :
    EasySingleRvAdapter(listData) {
    /**
     * These fields hold the views of whichever row was bound last and are overwritten on every
     * bind. Click handling does not read them and uses the view passed to onClick instead.
     */
    private var itemGroup: ViewGroup? = null
    private var fileNameText: TextView? = null
    private var fileFromText: TextView? = null
    private var fileSizeText: TextView? = null
    private var thumbImage: ImageView? = null
    private var downloadIcon: ImageView? = null
    private var sendIcon: ImageView? = null


    /**
     * If data is null or the file no longer exists, none of the row's views are set or given
     * listeners.
     */
    override fun onBindData(holder: EasyRViewHolder?, data: Any?, position: Int) {
        val fileItem = data as File?
        itemGroup = holder?.itemView?.findViewById(R.id.vgItem)
        fileNameText = holder?.itemView?.findViewById(R.id.tvFileName)
        fileFromText = holder?.itemView?.findViewById(R.id.tvFileFrom)
        fileSizeText = holder?.itemView?.findViewById(R.id.tvFileSize)
        thumbImage = holder?.itemView?.findViewById(R.id.ivFileThumb)
        downloadIcon = holder?.itemView?.findViewById(R.id.ivWhatsAppDownload)
        sendIcon = holder?.itemView?.findViewById(R.id.ivWhatsAppSend)
        if (fileItem?.exists() == true) {
            fileNameText?.text = fileItem.name
            fileSizeText?.text = FileSizeUtil.formatFileSizeForM(fileItem.length())
            ImageLoader.load(context, fileItem, thumbImage, null)
            // The target folder depends on the extension. ".mp4" is matched case-insensitively and
            // ".jpg" only in lowercase, and any other name goes to the audio path. For example,
            // "a.JPG" resolves to the audio folder. copyFileToDownloads repeats this same choice,
            // so both must stay in step.
            var path = if (fileItem.name.endsWith(".mp4", true)) {
                GDownload.getVideoDownloadPath()
            } else if (fileItem.name.endsWith(".jpg")) {
                GDownload.getFileDownloadPath()
            }else{
                GDownload.getAudioDownloadPath()
            }
            // The file name is appended straight to the folder path without adding a separator.
            path = path + fileItem.name
            val file = File(path)
            // This is the same existence test that copyFileToDownloads uses to refuse a copy, so a
            // disabled icon matches a copy that would fail anyway.
            if (file.exists()) {
                downloadIcon?.setImageResource(R.mipmap.icon_has_download)
                downloadIcon?.isClickable = false
                downloadIcon?.isEnabled = false
            } else {
                downloadIcon?.setImageResource(R.mipmap.icon_download_2)
                downloadIcon?.isClickable = true
                downloadIcon?.isEnabled = true
            }
            // Each view gets its own listener, which carries the file and the adapter position
            // from this bind.
            downloadIcon?.setOnClickListener(MyClickListener(fileItem, position))
            sendIcon?.setOnClickListener(MyClickListener(fileItem, position))
            itemGroup?.setOnClickListener(MyClickListener(fileItem, position))
        }

    }

    /**
     * The row is inflated without being attached to parent, because the RecyclerView attaches it
     * itself.
     */
    override fun createItemView(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.holder_whatsapp_file, parent, false)
    }

    /**
     * The position is captured at bind time and is used later to refresh this row once a copy
     * finishes.
     */
    inner class MyClickListener internal constructor(
        private val file: File,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.ivWhatsAppDownload -> {
                    VDDTUtil.instance.onDT("whatsapp_download", null)
                    onWhatsAppDownload(this@WhatsAppAdapter, file, position)
                }
                R.id.ivWhatsAppSend -> {
                    VDDTUtil.instance.onDT("send_whatsapp", null)
                    shareFile(context, file)
                }
                // Tapping the row opens ".mp4" files in the player and lowercase ".jpg" files in
                // the image browser. Any other file does nothing.
                R.id.vgItem -> {
                    if (file.name.endsWith(".mp4", true)) {
                        VideoActivity.startPlayback(context, file.path)
                    } else if (file.name.endsWith(".jpg")) {
                        val path = file.path
                        context.let {
                            // The shared static list on ImageBrowseActivity is reset before a
                            // single path is passed through the "image_path" extra.
                            ImageBrowseActivity.mediaList = emptyList()
                            val intent = Intent(it, ImageBrowseActivity::class.java).apply {
                                putExtra(
                                    "image_path",
                                    path
                                )
                                // "is_from" names the calling screen: the current tab name for
                                // MainActivity, "download_page" for DownloadActivity, and an empty
                                // string otherwise.
                                putExtra(
                                    "is_from",
                                    when (context) {
                                        is MainActivity -> context.getCurrentFileTabName()
                                        is DownloadActivity -> "download_page"
                                        else -> ""
                                    }
                                )
                            }
                            context.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Sends the file with ACTION_SEND, limited to the package "com.whatsapp". The MIME type is
         * set only for ".mp4" and ".jpg" files. The method returns false on both paths.
         */
        private fun shareFile(context: Context, file: File): Boolean {
            if (!file.exists()) {
                ToastUtil.showMsg(context, context.getString(R.string.tip_file_not_exist))
                return false
            }
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            if (file.name.endsWith(".mp4", true)) {
                intent.type = "video/*"
            } else if (file.name.endsWith(".jpg")) {
                intent.type = "image/*"
            }
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    context, "video.downloaderbrowser.app.fileProvider.vidnow",
                    file
                )
            } else {
                Uri.fromFile(file)
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // This flag lets the receiving app read the content URI without holding storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setPackage("com.whatsapp")
            context.startActivity(intent)
            return false
        }

        /**
         * Returns the path of the new copy, or null if the source is missing, is not a readable
         * file, or already exists at the target, or if any exception occurs.
         */
        private fun copyFileToDownloads(file: File): String? {
            try {
                if (!file.exists() || !file.isFile || !file.canRead()) {
                    return null
                }
                var newPath = if (file.name.endsWith(".mp4", true)) {
                    GDownload.getVideoDownloadPath()
                } else if (file.name.endsWith(".jpg")) {
                    GDownload.getFileDownloadPath()
                }else{
                    GDownload.getAudioDownloadPath()
                }
                newPath += file.name
                val newFile = File(newPath)
                // An existing target is never overwritten. The null returned here makes
                // onWhatsAppDownload show the failure toast.
                if (newFile.exists()) {
                    return null
                }
                // Creates any missing folders so that FileOutputStream can create the file.
                if (!newFile.parentFile.exists()) {
                    newFile.parentFile.mkdirs()
                }
                // use closes both streams even when the copy throws. Data moves in 1024-byte
                // chunks until read returns -1.
                FileInputStream(file).use { input ->
                FileOutputStream(newFile).use { output ->
                val buffer = ByteArray(1024)
                var byteCount = 0
                while (-1 != input.read(buffer).also { byteCount = it }) {
                    output.write(buffer, 0, byteCount)
                }
                // need flush and close
                output.flush()
                }
                }
                // Scanning the new path lets the system media index and gallery apps pick up the
                // copy.
                MediaFileImpl()
                    .scanFile(*arrayOf(newPath))
                return newPath
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Runs on GlobalScope with Dispatchers.Main so the toast and adapter refresh happen on the
         * UI thread, and only the copy is moved to IO. The coroutine is not tied to any lifecycle.
         */
        private fun onWhatsAppDownload(whatsAppAdapter: WhatsAppAdapter, file: File, position: Int) {
            GlobalScope.launch(Dispatchers.Main) {
                val isCopySuccess = withContext(Dispatchers.IO) {
                    copyFileToDownloads(file)
                }
                // Despite its name, isCopySuccess holds the new file path, or null.
                if (!isCopySuccess.isNullOrEmpty()) {
                    ToastUtil.showMsg(
                        whatsAppAdapter.context,
                        whatsAppAdapter.context.getString(R.string.tip_download_success)
                    )
                    // Rebinding this position re-runs the existence check in onBindData, which now
                    // finds the copy and disables the download icon.
                    whatsAppAdapter.notifyItemChanged(position)

                    //新增到文件管理
                    val manager = MediaFactory()
                    val newFile = File(isCopySuccess)
                    var mediaModel: MediaModel? = null
                    if (newFile.exists()) {
                        // Every copy that is not ".mp4" is registered as a PictureModel, including
                        // files copied to the audio folder.
                        mediaModel = if (newFile.name.endsWith(".mp4", true)) {
                            VideoModel()
                        } else {
                            PictureModel()
                        }
                        // The id is the current time in milliseconds written as a string.
                        mediaModel.mediaId = System.currentTimeMillis().toString()
                        mediaModel.mediaSize = newFile.length()
                        mediaModel.mediaName = newFile.name
                        mediaModel.mediaAlbum = newFile.parentFile.name
                        mediaModel.mediaLocalPath = newFile.path
                        mediaModel.mediaCreateTime = System.currentTimeMillis()
                        if (mediaModel is VideoModel) {
                            // The duration is read from the copied file at its new path.
                            mediaModel.videoPlayTime =
                                MediaHelper.getDuration(mediaModel.mediaLocalPath)
                        }
                    }
                    mediaModel?.let {
                        FileManager.getInstance().addMediaFile(it)
                    }
                } else {
                    ToastUtil.showMsg(
                        whatsAppAdapter.context,
                        whatsAppAdapter.context.getString(R.string.tip_download_failed)
                    )
                }
            }
        }
    }
}
