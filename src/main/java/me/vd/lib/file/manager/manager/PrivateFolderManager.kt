/*
 * Keeps a device's private folder of media files, locally and on a server. A 4-digit password is
 * checked against a stored encoded copy, with a short lockout after repeated misses. Media are
 * moved in by renaming them to an extension-less path, recorded in a Room-style DAO and an
 * optional in-memory cache, and moved back out by renaming to their original path. Each row
 * carries needSync and delete flags, so syncPrivateFile can later push additions and deletions and
 * then settle the rows. Callers reach the single instance through instant, and the cache is filled
 * lazily by getCacheList.
 */
package me.vd.lib.file.manager.manager

import android.media.MediaScannerConnection
import android.text.TextUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.file.manager.ContextRef
import me.vd.lib.file.manager.db.AppDataBase
import me.vd.lib.file.manager.eventbus.event.PrivateFolderPicPositionChangeEvent
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.PictureModel
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.network.api.PrivateFolderHttpService
import me.vd.lib.file.manager.network.api.PrivateFolderHttpService.Companion.PrivateFolderRequestBody
import me.vd.lib.file.manager.util.MediaFileInfoUtils
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.StringUtils
import me.vd.lib.vdutils.utils.TimeUtil
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException

/**
 * Singleton, created only through the lazy instant accessor in the companion.
 */
class PrivateFolderManager private constructor() {

    /**
     * Shared helper for physical deletes and media scans of single files.
     */
    private val mediaFileHelper = MediaFileImpl()

    @Volatile
    private var privateFolderChanged = false

    var isDebug = false
    private var inPrivateModel = false
    /**
     * Null until getCacheList loads it; every mutation uses ?. so edits made before loading touch
     * only the DB and show up on the next load.
     */
    private var privateFileCache: ArrayList<PrivateFile>? = null

    /**
     * Reflects only the last findPrivateFolderPwd call, which resets it to 0 before sending and
     * stores the server's errorCode on failure.
     */
    val errorCode: Int
        get() = lastErrorCode

    /**
     * Returns the stored password in its encoded form, or "" when none is saved; debug mode
     * returns a fixed value.
     */
    suspend fun getPrivateFolderPassword(): String {
        if (isDebug)
            return "1234"
        return MMKVManager.getInstance().getString(null, KEY_PRIVATE_FOLDER_PWD, "")
    }

    /**
     * Both entering and leaving launch a fire-and-forget sync on GlobalScope; failures are only
     * logged and the flag is set before the sync starts.
     */
    fun enterPrivateModel() {
        inPrivateModel = true
        GlobalScope.launch {
            try {
                instant.syncPrivateFile()
            } catch (e: Exception) {
                GLog.e(e.message)
            }
        }
    }

    fun leavePrivateModel() {
        inPrivateModel = false
        GlobalScope.launch {
            try {
                instant.syncPrivateFile()
            } catch (e: Exception) {
                GLog.e(e.message)
            }
        }
    }

    @Synchronized
    fun isPrivateFolderChange(): Boolean {
        return privateFolderChanged
    }

    fun checkEnterPrivateModel(): Boolean {
        return inPrivateModel
    }

    //当输错密码超过5次会锁住
    suspend fun checkPrivateFolderPasswordInErrorTime(): Boolean {
        return System.currentTimeMillis() < MMKVManager.getInstance()
            .getLong(null, KEY_PRIVATE_FOLDER_PWD_ERROR_END_TIME, 0L)
    }

    /**
     * The input is encoded the same way as in createPrivateFolder before comparison, since only
     * the encoded form is saved; if the callback is absent or returns null, the raw input is
     * compared.
     */
    suspend fun checkPrivateFolderPasswordLocal(password: String): Boolean {
        var privateFolderPwd = MMKVManager.getInstance().getString(null, KEY_PRIVATE_FOLDER_PWD, "")
        if (isDebug)
            privateFolderPwd = "1234"
        var inputPwd = password
        val callback = FileLibApi.instance.fileActionCallback
        inputPwd = if (callback != null) callback.encode(inputPwd) ?: inputPwd else inputPwd
        val checked = privateFolderPwd == inputPwd
        if (!checked) {
            // The stored count wraps through 1..6: stored 0 becomes 1, stored 5 becomes 6 and sets
            // a lock until now plus one minute, and stored 6 becomes 1 again, so every sixth
            // consecutive miss starts a new lock.
            val times = MMKVManager.getInstance()
                .getInt(null, KEY_PRIVATE_FOLDER_PWD_ERROR_TIMES, 0) % 6 + 1
            MMKVManager.getInstance().put(null, KEY_PRIVATE_FOLDER_PWD_ERROR_TIMES, times)
            if (times == 6) {
                MMKVManager.getInstance().put(
                    null, KEY_PRIVATE_FOLDER_PWD_ERROR_END_TIME,
                    System.currentTimeMillis() + PASSWORD_ERROR_TIME_LIMIT
                )
            }
        } else {
            // A correct password clears both the miss count and the lock end time.
            MMKVManager.getInstance().put(null, KEY_PRIVATE_FOLDER_PWD_ERROR_TIMES, 0)
            MMKVManager.getInstance().put(null, KEY_PRIVATE_FOLDER_PWD_ERROR_END_TIME, 0)
        }

        return checked
    }

    /**
     * Format checks run on the raw password before encoding; debug mode skips the server call and
     * saves nothing.
     */
    suspend fun createPrivateFolder(password: String, email: String): Boolean {
        if (!checkPasswordFormat(password)) return false
        if (!checkEmailFormat(email)) return false

        if (isDebug)
            return true
        val request = PrivateFolderRequestBody()
        request.deviceId = FileLibApi.instance.deviceId
        request.userId = FileLibApi.instance.userId
        val callback = FileLibApi.instance.fileActionCallback
        request.passWord =
            if (callback != null) callback.encode(password) ?: password else password
        request.email = email

        GLog.d("createPrivateFolder request.deviceId = ${request.deviceId}," +
                "  request.email = ${request.email}, requset.userId = ${request.userId}")
        // The encoded password is saved locally only after the server accepts the request, so a
        // failed call leaves the old local password.
        val result = PrivateFolderHttpService.instant.createPrivateFolder(request)
        return if (result.isSuccess()) {
            savePassword(request.passWord!!)
            true
        } else false
    }

    /**
     * Asks the server to recover the password for this device and email; on success the returned
     * data, or "" if none, becomes the local password.
     */
    suspend fun findPrivateFolderPwd(email: String?): Boolean {
        if (!checkEmailFormat(email)) return false

        if (isDebug)
            return "1234@gmail.com" == email
        val request = PrivateFolderRequestBody()
        request.deviceId = FileLibApi.instance.deviceId
        request.email = email ?: ""
        lastErrorCode = 0
        val result = PrivateFolderHttpService.instant.findPrivateFolderPwd(request)
        return if (result.isSuccess()) {
            savePassword(result.data ?: "")
            true
        } else {
            lastErrorCode = result.errorCode
            false
        }
    }

    /**
     * Both passwords must be 4 digits; on success the encoded new password replaces the local one,
     * with no local check of the old one first.
     */
    suspend fun resetPrivateFolderPwd(oldPwd: String, newPwd: String): Boolean {
        if (!checkPasswordFormat(oldPwd)) return false
        if (!checkPasswordFormat(newPwd)) return false
        if (isDebug)
            return "1234" == oldPwd
        val request = PrivateFolderRequestBody()
        request.deviceId = FileLibApi.instance.deviceId
        val callback = FileLibApi.instance.fileActionCallback
        request.oldPwd =
            if (callback != null) callback.encode(oldPwd) ?: oldPwd else oldPwd
        request.newPwd =
            if (callback != null) callback.encode(newPwd) ?: newPwd else newPwd
        val result = PrivateFolderHttpService.instant.resetPrivateFolderPwd(request)
        return if (result.isSuccess()) {
            savePassword(request.newPwd!!)
            true
        } else {
            false
        }
    }

    /**
     * Moves one media file into the folder; the final true is passed to renameMediaModel, unlike
     * addPrivateFiles which passes false. convertToPrivateFile has already returned null for a
     * missing path.
     */
    fun addPrivateFile(mediaModel: MediaModel): PrivateFile? {
        val privateFile = convertToPrivateFile(mediaModel) ?: return null
        val newPath = FileManager.getInstance().renameMediaModel(
            mediaModel,
            mediaModel.mediaLocalPath ?: throw NullPointerException(),
            privateFile.filePathName, true
        )
        // A null path from the rename means nothing moved, so no cache or DB entry is made.
        if (newPath == null) return null
        privateFile.filePathName = newPath
        // New files go to the front of the cache, the same place addPrivateFiles puts them.
        privateFileCache?.add(0, privateFile)
        AppDataBase.instant.privateFileDao().insertPrivateFile(privateFile)
        return privateFile
    }

    /**
     * Renames the file back first; if that fails, the DB and cache are left untouched and false is
     * returned.
     */
    suspend fun movePrivateFileToNormal(privateFile: PrivateFile): Boolean {
        var result = false
        val oriFilePath = renameToOriginal(privateFile)
        if (oriFilePath != null) {
            val dbPrivateFile =
                AppDataBase.instant.privateFileDao().getPrivateFile(privateFile.filePathName)
            // A row already synced must stay as a pending deletion for the server, while an
            // unsynced row is simply dropped because the server never received it.
            if (dbPrivateFile != null && dbPrivateFile.needSync == SYNC_NO_NEED) {
                //已经同步过云端 只需要更新数据库本地删除标志
                privateFile.delete = 1
                privateFile.needSync = SYNC_NEED
                val privateFiles =
                    privateFileCache?.firstOrNull { it.filePathName == privateFile.filePathName }
                privateFileCache?.remove(privateFiles)
                AppDataBase.instant.privateFileDao().updatePrivateFile(privateFile)
            } else {
                val privateFiles =
                    privateFileCache?.firstOrNull { it.filePathName == privateFile.filePathName }
                privateFileCache?.remove(privateFiles)
                AppDataBase.instant.privateFileDao().deletePrivateFile(privateFile)
            }
            // The restored media model points at the path actually used, which may carry a
            // timestamp suffix when the original name was taken.
            val file = convertToMediaFile(privateFile)
            if (file != null) {
                file.mediaLocalPath = oriFilePath
                FileManager.getInstance().addMediaFile(file)
                mediaFileHelper.scanFile(oriFilePath) //更新一下到媒体库
            }
            result = true
        }
        return result
    }

    /**
     * paths is index-aligned with privateFiles and holds null where the rename failed, so later
     * steps can pick out only the files that moved.
     */
    suspend fun movePrivateFilesToNormal(privateFiles: List<PrivateFile>) {
        val list = ArrayList<MediaModel>()
        val paths = arrayOfNulls<String>(privateFiles.size)
        privateFiles.forEachIndexed { index, privateFile ->
            val mediaFile = convertToMediaFile(privateFile)
            val filePath = renameToOriginal(privateFile)
            if (filePath != null) {
                paths[index] = filePath
                mediaFile?.mediaLocalPath = filePath
                if (mediaFile != null)
                    list.add(mediaFile)
            }
        }
        // Only moved files are looked up in the DB; rows not found there are neither updated nor
        // deleted.
        val movedFiles = privateFiles.filterIndexed { index, _ -> paths[index] != null }
        val filePaths = ArrayList<String>(movedFiles.size)
        movedFiles.forEach { filePaths.add(it.filePathName) }
        val dbPrivateFileList =
            AppDataBase.instant.privateFileDao().getPrivateFilesByFileNames(filePaths)
        val needUpdateList =
            dbPrivateFileList.filter { it.needSync == SYNC_NO_NEED }//已经同步过云端 只需要更新数据库本地删除标志
        val needDeleteList =
            dbPrivateFileList.filter { it.needSync == SYNC_NEED }
                .toList()//do not sync to cloud , delete it
        if (needUpdateList.isNotEmpty()) {
            needUpdateList.forEach {
                it.needSync = SYNC_NEED
                it.delete = 1
            }
            AppDataBase.instant.privateFileDao().updatePrivateFileList(needUpdateList)
        }
        if (needDeleteList.isNotEmpty()) {
            AppDataBase.instant.privateFileDao().deletePrivateFileList(needDeleteList)
        }
        privateFileCache?.removeAll(movedFiles)

        FileManager.getInstance().addMediaFiles(list)
        // Rescans every restored path in one batch so the system media library lists them again;
        // the listener does nothing.
        MediaScannerConnection.scanFile(
            ContextRef.getInstance().getContext(), paths.filterNotNull().toTypedArray(), null,
            MediaScannerConnection.OnScanCompletedListener { _, _ -> }
        ) //更新一下到媒体库
    }

    /**
     * The DB and cache are updated before the file on disk is deleted from its private path.
     */
    suspend fun deletePrivateFile(privateFile: PrivateFile) {
        val dbPrivateFile =
            AppDataBase.instant.privateFileDao().getPrivateFile(privateFile.filePathName)
        if (dbPrivateFile != null && dbPrivateFile.needSync == SYNC_NO_NEED) {
            //已经同步过云端 只需要更新数据库本地删除标志
            privateFile.delete = 1
            privateFile.needSync = SYNC_NEED
            privateFileCache?.remove(privateFile)
            AppDataBase.instant.privateFileDao().updatePrivateFile(privateFile)
        } else {
            privateFileCache?.remove(privateFile)
            AppDataBase.instant.privateFileDao().deletePrivateFile(privateFile)
        }
        mediaFileHelper.deleteFile(privateFile.filePathName)
    }

    /**
     * Batch form of deletePrivateFile: one DB lookup by private path, a split by sync state, then
     * deletion of every given file on disk, including ones with no DB row.
     */
    suspend fun deletePrivateFiles(privateFiles: List<PrivateFile>) {
        val filePaths = ArrayList<String>(privateFiles.size)
        privateFiles.forEach { filePaths.add(it.filePathName) }
        val dbPrivateFileList =
            AppDataBase.instant.privateFileDao().getPrivateFilesByFileNames(filePaths)
        val needUpdateList =
            dbPrivateFileList.filter { it.needSync == SYNC_NO_NEED }
        val needDeleteList =
            dbPrivateFileList.filter { it.needSync == SYNC_NEED }.toList()//do not sync to cloud , delete it
        if (needUpdateList.isNotEmpty()) {
            needUpdateList.forEach {
                it.delete = 1
                it.needSync = SYNC_NEED
            }
            AppDataBase.instant.privateFileDao().updatePrivateFileList(needUpdateList)
        }
        if (needDeleteList.isNotEmpty()) {
            AppDataBase.instant.privateFileDao().deletePrivateFileList(needDeleteList)
        }
        privateFileCache?.removeAll(privateFiles)
        privateFiles.forEach { MediaFileImpl().deleteFile(it.filePathName) }
    }

    /**
     * Sends every pending row for this device in one request: delete==1 rows as a list of paths,
     * delete==0 rows as full entries. With nothing pending it returns without a call.
     */
    suspend fun syncPrivateFile() {
        val needSyncList =
            AppDataBase.instant.privateFileDao()
                .getAllNeedSyncPrivateFile(FileLibApi.instance.deviceId)
        if (needSyncList.isEmpty()) return
        val delList = needSyncList.filter { it.delete == 1 }
        val addList = needSyncList.filter { it.delete == 0 }.toList()
        val request = PrivateFolderRequestBody()
        request.deviceId = FileLibApi.instance.deviceId
        val delFilePaths = ArrayList<String>(delList.size)
        delList.forEach { delFilePaths.add(it.filePathName) }
        request.delFileList = delFilePaths
        request.addFileList = addList
        val result = PrivateFolderHttpService.instant.syncPrivateFiles(request)
        // Added rows are marked synced, while deleted rows are removed from the DB and cache,
        // since the server now knows of the deletion. On failure every row stays pending for the
        // next sync.
        if (result.isSuccess()) {
            addList.forEach {
                it.needSync = SYNC_NO_NEED
            }
            addList.forEach { { convertToMediaFile(it) } }//lambda is created but not invoked
            AppDataBase.instant.privateFileDao().updatePrivateFileList(addList)
            delList.forEach { privateFileCache?.remove(it) }
            AppDataBase.instant.privateFileDao().deletePrivateFileList(delList)
        } else {
            GLog.d("syncPrivateFile error = ${result.result}")
        }
    }

    /**
     * If loading throws, the cache stays null, an empty list is returned and the next call tries
     * again.
     */
    suspend fun getCacheList(): List<PrivateFile> {
        if (privateFileCache == null) {
            try {
                privateFileCache = ArrayList(getPrivateFiles())
            } catch (e: Exception) {
                GLog.e("getCacheList error", e)
            }

        }
        return privateFileCache ?: ArrayList()
    }

    /**
     * Prefers local rows; only when the device has none does it fetch from the server. That fetch
     * keeps entries whose file still exists here, fills their media info and stores them. Errors
     * are logged and give an empty list.
     */
    suspend fun getPrivateFiles(): List<PrivateFile> {
        privateFolderChanged = false
        var list: List<PrivateFile> =
            AppDataBase.instant.privateFileDao()
                .getAllPrivateFile(FileLibApi.instance.deviceId)
        if (list.isNotEmpty()) {
            return list
        } else {
            try {
                val deviceId = FileLibApi.instance.deviceId
                val result =
                    PrivateFolderHttpService.instant.getPrivateFiles(deviceId)
                if (result.isSuccess()) {
                    list = result.data ?: ArrayList()
                    list = list.filter { File(it.filePathName).exists() }.toList()
                    fillMediaInfo(list)
                    AppDataBase.instant.privateFileDao().insertPrivateFiles(list)
                } else {
                    GLog.d("error = ${result.msg ?: ""}")
                }
            } catch (e: Exception) {
                GLog.e(e.message)
            }

            return list
        }
    }

    /**
     * Nulls and files that fail conversion or renaming are skipped. Only the files that moved are
     * removed from the media manager and added to the cache front and the DB.
     */
    suspend fun addPrivateFiles(selectFileList: List<MediaModel?>) {
        privateFolderChanged = true
        val list = ArrayList<MediaModel>()
        val privateFileList = ArrayList<PrivateFile>()
        for (file in selectFileList) {
            if (file == null) continue
            val privateFile = convertToPrivateFile(file)
            if (privateFile != null) {
                val newPath = FileManager.getInstance().renameMediaModel(
                    file, file.mediaLocalPath ?: throw NullPointerException(),
                    privateFile.filePathName, false
                )
                if (newPath != null) {
                    privateFile.filePathName = newPath
                    privateFileList.add(privateFile)
                    list.add(file)
                }
            }
        }
        FileManager.getInstance().removeMediaModels(list)
        privateFileCache?.addAll(0, privateFileList)
        AppDataBase.instant.privateFileDao().insertPrivateFiles(privateFileList)
    }

    /**
     * type 1 selects checked pictures, type 0 checked videos, and any other value, 4 included, all
     * checked files.
     */
    fun getSelectedFile(type: Int): List<PrivateFile> {
        return when (type) {
            1 -> {
                privateFileCache?.filter { it.mediaType == "TYPE_MEDIA_PICTURE" }?.filter { it.isChecked }
                    .orEmpty()
            }

            0 -> {
                privateFileCache?.filter { it.mediaType == "TYPE_MEDIA_VIDEO" }?.filter { it.isChecked }
                    .orEmpty()
            }

            4 -> {
                privateFileCache?.filter { it.isChecked }.orEmpty()
            }

            else -> {
                privateFileCache?.filter { it.isChecked }.orEmpty()
            }
        }
    }

    fun getAllSeletedFiles(): List<PrivateFile> {
        return privateFileCache?.filter { it.isChecked }.orEmpty()
    }

    /**
     * Also returns true for an empty list.
     */
    fun isAllAudioFile(mediaList: List<MediaModel>): Boolean {
        for (media in mediaList) {
            if (media.mediaType != "TYPE_MEDIA_AUDIO") {
                return false
            }
        }
        return true
    }

    /**
     * Only posts the position on the default EventBus for listeners to react to.
     */
    fun refreshPrivateFileListPosition(position: Int) {
        EventBus.getDefault()
            .post(PrivateFolderPicPositionChangeEvent(position))
    }

    companion object {
        /**
         * Public so callers can compare it with errorCode.
         */
        const val ERROR_CODE_OPERATE_TOO_FREQUENT = -6

        private const val KEY_PRIVATE_FOLDER_PWD = "key_private_folder_pwd"
        private const val KEY_PRIVATE_FOLDER_PWD_ERROR_TIMES = "key_private_folder_pwd_error_times"
        private const val KEY_PRIVATE_FOLDER_PWD_ERROR_END_TIME =
            "key_private_folder_pwd_error_end_time"

        /**
         * Lock length after a sixth miss: 60 * 1000 ms, one minute.
         */
        private const val PASSWORD_ERROR_TIME_LIMIT = 60 * 1000L//1 分钟

        //needSync: 1 = 未同步到云端, 0 = 已同步
        private const val SYNC_NEED = 1
        private const val SYNC_NO_NEED = 0

        /**
         * Held in the companion, so it is shared by whatever reads errorCode.
         */
        private var lastErrorCode = 0

        /**
         * SYNCHRONIZED mode lets only one thread create the instance.
         */
        private val instanceLazy: Lazy<PrivateFolderManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PrivateFolderManager() }

        val instant: PrivateFolderManager
            get() = instanceLazy.value

        /**
         * Exactly four digits: "0123" passes, while "12a4" and "12345" fail.
         */
        fun checkPasswordFormat(password: String): Boolean {
            if (!TextUtils.isDigitsOnly(password)) return false
            return password.length == 4
        }

        fun checkEmailFormat(email: String?): Boolean {
            return StringUtils.isEmail(email)
        }

        /**
         * Builds the public media model for the stored mediaType; any other type gives null, and
         * callers then skip re-adding it to the media manager. The path is the private one and is
         * replaced by callers after the move back.
         */
        fun convertToMediaFile(privateFile: PrivateFile): MediaModel? {
            when (privateFile.mediaType) {
                "TYPE_MEDIA_PICTURE" -> {
                    val model = PictureModel()
                    model.mediaLocalPath = privateFile.filePathName
                    model.mediaName = privateFile.mediaName
                    model.mediaCreateTime = privateFile.mediaCreateTime
                    model.mediaCreateTime = privateFile.mediaCreateTime
                    model.mediaAlbum = privateFile.mediaAlbum
                    model.mediaSize = privateFile.mediaSize
                    model.thumbPath = privateFile.thumbPath
                    model.width = privateFile.width
                    model.height = privateFile.height
                    return model
                }

                "TYPE_MEDIA_VIDEO" -> {
                    val model = VideoModel()
                    model.mediaLocalPath = privateFile.filePathName
                    model.mediaName = privateFile.mediaName
                    model.mediaCreateTime = privateFile.mediaCreateTime
                    model.mediaCreateTime = privateFile.mediaCreateTime
                    model.mediaAlbum = privateFile.mediaAlbum
                    model.videoPlayTime = privateFile.videoPlayTime
                    model.mediaSize = privateFile.mediaSize
                    return model
                }

                "TYPE_MEDIA_AUDIO" -> {
                    val model = AudioModel()
                    model.mediaLocalPath = privateFile.filePathName
                    model.mediaName = privateFile.mediaName
                    model.mediaCreateTime = privateFile.mediaCreateTime
                    // The audio create time is passed through TimeUtil.correctTime, with null
                    // treated as 0.
                    model.mediaCreateTime = TimeUtil.correctTime(model.mediaCreateTime ?: 0L)
                    model.mediaAlbum = privateFile.mediaAlbum
                    model.mediaSize = privateFile.mediaSize
                    model.audioPlayTime = privateFile.audioPlayTime
                    return model
                }
            }
            return null
        }

        /**
         * Stores whatever form it is given; every caller passes the encoded password or the
         * server's returned value.
         */
        private fun savePassword(pwd: String) {
            MMKVManager.getInstance().put(null, KEY_PRIVATE_FOLDER_PWD, pwd)
        }

        /**
         * Stamps this device's id on each server entry before MediaFileInfoUtils reads its media
         * details, so the rows match the device filter used by the DAO queries.
         */
        @Throws(IOException::class)
        private fun fillMediaInfo(list: List<PrivateFile>) {
            for (privateFile in list) {
                privateFile.deviceId = FileLibApi.instance.deviceId
                MediaFileInfoUtils.getMediaModelFromPrivateFile(privateFile)
            }
        }

        /**
         * 还原成源文件
         *
         * @param privateFile
         * @return 返回新的路径
         */
        private fun renameToOriginal(privateFile: PrivateFile): String? {
            // Returns null when the private file is gone or the rename fails or throws
            // SecurityException.
            val result: Boolean
            val oldPath = privateFile.filePathName
            val newPath = privateFile.oriFilePathName
            val oriFile = File(oldPath)
            if (!oriFile.exists()) {
                return null
            }
            var nFile: File? = File(newPath)
            // If the original name is taken, the target becomes the private path plus "_", the
            // current millis and the suffix, e.g. "/d/a" with ".jpg" gives "/d/a_<millis>.jpg".
            if (nFile!!.exists()) {
                nFile = File(oldPath + "_" + System.currentTimeMillis() + privateFile.suffix)
            }
            result = try {
                oriFile.renameTo(nFile)
            } catch (e: SecurityException) {
                GLog.e(e.message)
                false
            }
            return if (result) nFile!!.absolutePath else null
        }

        /**
         * Produces the entry for a move in; null if the path is missing or the file does not
         * exist.
         */
        private fun convertToPrivateFile(mediaModelFile: MediaModel): PrivateFile? {
            val path = mediaModelFile.mediaLocalPath
            if (path == null || !File(path).exists()) {
                return null
            }
            val privateFile = PrivateFile()

            // The private path is the original minus its last-dot extension: "/d/a.jpg" gives
            // "/d/a" and ".jpg", and a path without a dot keeps its whole name with an empty
            // suffix.
            val index = path.lastIndexOf('.')
            privateFile.createTime = System.currentTimeMillis()
            privateFile.oriFilePathName = path
            privateFile.filePathName = if (index < 0) path else path.substring(0, index)
            privateFile.suffix = if (index < 0) "" else path.substring(index, path.length)
            privateFile.deviceId = FileLibApi.instance.deviceId

            privateFile.mediaName = mediaModelFile.mediaName ?: ""
            privateFile.mediaCreateTime = mediaModelFile.mediaCreateTime ?: 0
            privateFile.mediaCreateTime = TimeUtil.correctTime( privateFile.mediaCreateTime )
            privateFile.mediaSize = mediaModelFile.mediaSize ?: 0
            privateFile.mediaAlbum = mediaModelFile.mediaAlbum ?: ""
            privateFile.mediaType = mediaModelFile.mediaType ?:""
            // New entries start as not synced, so the next syncPrivateFile sends them.
            privateFile.needSync = SYNC_NEED
            // Type-specific fields are copied only for the three known model classes; other models
            // keep only the common fields.
            if (mediaModelFile is AudioModel) {
                privateFile.audioPlayTime = mediaModelFile.audioPlayTime
            } else if (mediaModelFile is VideoModel) {
                privateFile.videoPlayTime = mediaModelFile.videoPlayTime
                privateFile.videoThumbPath = mediaModelFile.videoThumbPath ?: ""
            } else if (mediaModelFile is PictureModel) {
                privateFile.thumbPath = mediaModelFile.thumbPath ?: ""
                privateFile.width = mediaModelFile.width ?: 0
                privateFile.height = mediaModelFile.height ?: 0
            }

            return privateFile
        }
    }
}
