/*
 * Performs file operations on local media: deleting, renaming, sharing through system share
 * intents, and telling the MediaStore to rescan changed paths. Deletes and renames act directly on
 * java.io.File and then start MediaScannerConnection so the media index follows the file system. A
 * rename also updates the given MediaModel in place. Sharing builds an ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent carrying FileProvider URIs on Android N and later, and file URIs on
 * earlier versions. Scans and rename toasts use the context held by ContextRef, while sharing uses
 * the context passed in.
 */
package me.vd.lib.file.manager.manager

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import java.io.File

import me.vd.lib.file.manager.ContextRef
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.log.glog.Logger
import me.vd.lib.vdutils.utils.TextUtil
import me.vd.lib.vdutils.utils.ToastUtil

class MediaFileImpl{

    fun shareFile(mediaModel: MediaModel): Boolean {
        return false
    }

    /**
     * 删除文件，并通知媒体库刷新数据
     * @param mediaModel 文件实体
     */
    fun deleteFile(mediaModel: MediaModel): Boolean {
        // A model without a path returns false without touching the file system.
        val localPath: String = mediaModel.mediaLocalPath ?: return false
        val file = File(localPath)
        if (file.exists()) {
            val delRes = file.delete()
            // The scanner is told only after a successful delete, so the MediaStore can drop the
            // entry. A missing file returns false and starts no scan.
            if (delRes) {
                notifyMediaScanner(ContextRef.getInstance().context, file.path)
            }
            return delRes
        }
        return false
    }

    /**
     * Same steps as the model overload, but for a raw path, so no model state changes.
     */
    fun deleteFile(filePath: String): Boolean {
        val file = File(filePath)
        if (file.exists()) {
            val delRes = file.delete()
            if (delRes) {
                notifyMediaScanner(ContextRef.getInstance().context, file.path)
            }
            return delRes
        }
        return false
    }

    /**
     * 重命名文件
     * @param mediaModel MediaModel
     * @return Boolean
     */
    fun renameFile(mediaModel: MediaModel, newFileName: String): Boolean {
        val oldFilePath = mediaModel.mediaLocalPath
        if (oldFilePath.isNullOrBlank() || newFileName.isBlank()) {
            return false
        }

        val oldFile: File = File(oldFilePath)
        // The new name is joined to the old parent directory, so the file stays in the same
        // folder. For example, /sdcard/Movies/a.mp4 renamed to b.mp4 becomes /sdcard/Movies/b.mp4.
        val newFilePath = oldFile.parentFile.path + '/' + newFileName
        val newFile = File(newFilePath)

        Logger.i("oldFilePath = $oldFilePath  newFilePath = $newFilePath")
        // An existing target is refused with a toast rather than overwritten.
        if (newFile.exists()) {
            ToastUtil.showMsg(ContextRef.getInstance().context, ContextRef.getInstance().context.getString(
                R.string.tip_the_file_is_already_exist
            ))
            return false
        }
        val renameRes = oldFile.renameTo(newFile)
        if (renameRes) {
            // The caller's model changes only when renameTo succeeds, which keeps it matching the
            // disk.
            mediaModel.mediaName = newFileName
            mediaModel.mediaLocalPath = newFilePath

            //scan 重命名后的文件
            scanFile(newFile.path)
            return true
        }
        return false
    }

    /**
     * 跳第三方分享媒体文件
     * @param mediaModel MediaModel
     * @return Boolean
     */
    fun repostFile(context: Context, mediaModel: MediaModel): Boolean {
        val localPath: String? = mediaModel.mediaLocalPath
        val file = File(localPath)
        if(!file.exists()){
            ToastUtil.showMsg(context, context.getString(R.string.tip_file_not_exist))
            return false
        }
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // Any mediaType other than these three leaves the intent without a MIME type.
        when (mediaModel.mediaType) {
            "TYPE_MEDIA_AUDIO" -> {
                intent.type = "audio/*"
            }
            "TYPE_MEDIA_VIDEO" -> {
                intent.type = "video/*"
            }
            "TYPE_MEDIA_PICTURE" -> {
                intent.type = "image/*"
            }
        }
        var uri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                FileLibApi.instance.fileProviderAuth,
                file)
        } else {
            uri = Uri.fromFile(file)
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // This grant lets the receiving app open the content URI without its own storage access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
        return true
    }

    /**
     * 跳第三方分享媒体文件
     * @param uriStr 文件Uri字符串
     * @return Boolean
     */
    fun repostLocalFile(context: Context, uriStr: String): Boolean {
        if(TextUtil.isNull(uriStr)){
            return false
        }
        val uri: Uri? = Uri.parse(uriStr)
        val localPath: String = uri?.path?:""
        if(TextUtil.isNull(localPath)){
            return false
        }
        val file = File(localPath)
        if(!file.exists()){
            ToastUtil.showMsg(context, context.getString(R.string.tip_file_not_exist))
            return false
        }
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        if (localPath.endsWith(".mp4") || localPath.endsWith(".avi") || localPath.endsWith(".m3u8")) {
            intent.type = "video/*"
        } else if(localPath.endsWith(".mp3") || localPath.endsWith(".m4a")) {
            intent.type = "audio/*"
        } else {
            intent.type = "image/*"
        }
        var shareUri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareUri = FileProvider.getUriForFile(context,
                FileLibApi.instance.fileProviderAuth,
                file)
        } else {
            shareUri = Uri.fromFile(file)
        }
        intent.putExtra(Intent.EXTRA_STREAM, shareUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
        return true
    }

    /**
     * 通过MediaScannerConnection#scanFile通知MediaStore更新数据
     * @param path 文件路径
     */
    fun scanFile(vararg path: String) {
        // The completion listener is empty and the call returns before scanning is done, so
        // callers cannot tell when the MediaStore has caught up.
        MediaScannerConnection.scanFile(
            ContextRef.getInstance().context,
            path,
            null,
            MediaScannerConnection.OnScanCompletedListener { _, _ -> }
        )
    }

    /**
     * 删除多个文件
     * @param files List<MediaModel>
     */
    fun deleteFiles(files: List<MediaModel>): Boolean {
        // Stops at the first failed deletion and returns false. Files earlier in the list stay
        // deleted and later ones are not attempted. An empty list returns true.
        files.forEach {
            val res = deleteFile(it)
            if (!res) {
                return false
            }
        }
        return true
    }

    /**
     * 跳第三方分享多个媒体文件
     * @param files List<MediaModel>
     * @return Boolean
     */
    fun repostFiles(context: Context, files: List<MediaModel>): Boolean {
        // Every file is checked before any URI is built, so one missing file aborts the whole
        // share with a toast that starts with its name.
        files.forEach {
            val file = File(it.mediaLocalPath)
            if(!file.exists()){
                ToastUtil.showMsg(context, file.name + context.getString(R.string.tip_file_not_exist))
                return false
            }
        }

        val uriList: ArrayList<Uri> = ArrayList()
        files.forEach {
            val file = File(it.mediaLocalPath)
            it.mediaType
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context,
                    FileLibApi.instance.fileProviderAuth,
                    file)
            } else {
                uri = Uri.fromFile(file)
            }
            uriList.add(uri)
        }
        val isSendMultiple = uriList.size > 1
        val intent = Intent(if (isSendMultiple) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND)

        if (isSendMultiple) {
            intent.type = "*/*"
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            context.startActivity(Intent.createChooser(intent, "Share"))
            return true
        } else {
            return repostFile(context, files[0])
        }
    }

    /**
     * 通知媒体库刷新
     * @param context Context
     * @param path String
     */
    private fun notifyMediaScanner(context: Context, path: String) {
        MediaScannerConnection.scanFile(
            context,
            arrayOf(path),
            null, MediaScannerConnection.OnScanCompletedListener { _, _ -> }
        )
    }
}
