/*
 * Connects the file-manager library to the app. It supplies ids and string encoding, builds media
 * lists per tab from download tasks and the download directory, and creates list adapters. It
 * opens a tapped file in the matching player, viewer or installer, deletes files together with
 * their download tasks, and keeps one loading dialog per activity. The tab ids 0 video, 1 picture,
 * 2 audio and 3 all are shared by onMediaUpdate and the refresh notices sent after deletion.
 * Deletion runs in a coroutine that moves between the main and IO dispatchers.
 */
package video.downloaderbrowser.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.vd.lib_pub_sdk.dt.DTHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.WeakHashMap
import me.vd.lib.download.component.BrowserDownloadManager
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.network.api.FileActionCallback
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyMultiRvAdapter
import me.vd.lib.vdutils.utils.AppManager
import me.vd.lib.videoplayer.main.background.music.MusicService
import me.vd.lib.videoplayer.main.player.view.windowmanager.MediaPlayerWindowManager
import me.vd.master.file.adapter.CommonFileAdapter
import me.vd.master.file.adapter.CommonGridFileAdapter
import me.vd.lib.file.manager.manager.PrivateFolderManager
import video.downloaderbrowser.app.base.BaseActivity
import video.downloaderbrowser.app.file.DownloadDirMediaFileManager
import video.downloaderbrowser.app.file.FileDownloadInitManager
import video.downloaderbrowser.app.file.browse.ImageBrowseActivity
import video.downloaderbrowser.app.file.browse.player.music.MusicAdapter
import video.downloaderbrowser.app.home.search.download.DownloadActivity
import video.downloaderbrowser.app.user.CurrentUserHelper
import video.downloaderbrowser.app.util.ApkInstallUtils
import video.downloaderbrowser.app.util.SignUtil
import video.downloaderbrowser.app.util.hasMediaUrl
import video.downloaderbrowser.app.widget.dialog.LoadingDialog

class AppInitFileManagerCallback(private val appInit: AppInit) : FileActionCallback {

    /**
     * Weak keys let an activity with no other references drop out; entries are also removed on
     * ON_DESTROY by the observer added in onShowLoadingDialog.
     */
    private val dialogs: WeakHashMap<AppCompatActivity, Dialog> = WeakHashMap()



    override fun getUserId(): String {
        return CurrentUserHelper.instance.getUserId().toString()
    }

    override fun getDeviceId(): String {
        // Returns empty when the application has no device model yet.
        return VDApplication.get().deviceModel?.deviceId ?: ""
    }

    override fun encode(oriStr: String): String {
        return SignUtil.md5(oriStr)
    }

    /**
     * The three refresh calls run first on every request, so the list reflects finished downloads
     * and the current directory, minus files held in the private folder's cache. loadTypeId 0, 1
     * and 2 keep only videos, pictures or audio; 3 returns task media followed by directory media;
     * any other id returns oriList untouched.
     */
    override suspend fun onMediaUpdate(
        loadTypeId: Int,
        oriList: List<MediaModel>?,
        inSelectModel: Boolean
    ): List<MediaModel>? {
        FileDownloadInitManager.loadCompletedMedia()
        DownloadDirMediaFileManager.refreshMediaFiles()
        DownloadDirMediaFileManager.removeMediaFiles(PrivateFolderManager.instant.getCacheList().map { it.filePathName })
        val list = DownloadDirMediaFileManager.getAllDownloadDirMediaFile()
        return when (loadTypeId) {
            0 -> {
                val result = mutableListOf<MediaModel>()
                for (media in list) {
                    if (media.mediaType == "TYPE_MEDIA_VIDEO"
                    ) {
                        result.add(media)
                    }
                }
                result
            }
            1 -> {
                val result = mutableListOf<MediaModel>()
                for (media in list) {
                    if (media.mediaType == "TYPE_MEDIA_PICTURE"
                    ) {
                        result.add(media)
                    }
                }
                result
            }
            2 -> {
                val result = mutableListOf<MediaModel>()
                for (media in list) {
                    if (media.mediaType == "TYPE_MEDIA_AUDIO"
                    ) {
                        result.add(media)
                    }
                }
                result
            }
            3 -> {
                val tmpList =
                    FileDownloadInitManager.getMediaModelList()
                // In select mode, APK entries are filtered out of the combined list.
                if (inSelectModel) {
                    (tmpList + list).filter { it.mediaType != "TYPE_MEDIA_APK" }
                } else {
                    tmpList + list
                }
            }
            else -> oriList
        }
    }

    override fun onCreateFileAdapter(
        listData: List<MediaModel>?,
        context: Context,
        fragmentTag: Int
    ): EasyMultiRvAdapter<MediaModel>? {
        // A tag of -1 yields no list adapter; null data becomes an empty list.
        return if (fragmentTag == -1) {
            null
        } else {
            CommonFileAdapter(listData ?: mutableListOf(), context, fragmentTag)
        }
    }

    override fun onCreateGridFileAdapter(
        listData: List<MediaModel>?,
        context: Context,
        fragmentTag: Int
    ): EasyMultiRvAdapter<MediaModel>? {
        // Only tag 0 gets a grid adapter, built over a copy of the data.
        return if (fragmentTag == 0) {
            CommonGridFileAdapter(listData?.toMutableList() ?: mutableListOf(), context, fragmentTag)
        } else {
            null
        }
    }

    override fun onFileContentClick(
        context: Context,
        data: MediaModel,
        list: List<MediaModel>,
        position: Int
    ) {
        // Files with no path, and below, files with no type, are ignored; an unknown type matches
        // no branch and does nothing.
        if(data.mediaLocalPath.isNullOrBlank()) {
            return
        }
        when (data.mediaType ?: return) {
            "TYPE_MEDIA_VIDEO" -> {
                // The floating player window and the music service are closed before playback, but
                // only when the context is an Activity.
                if (context is Activity) {
                    MediaPlayerWindowManager(context).destroyWindowManager()
                    MusicService.closeAll(context)
                }
                AppInit.openMediaModel(context, data, list)
                // Downloaded media report their source page URL and other files report "local";
                // the audio and picture branches follow the same rule.
                if (data.hasMediaUrl()) {
                    DTHelper.reportFileEvent(
                        DTHelper.EVENT.downloadVideoPlay,
                        "video",
                        "${data.mediaSize}",
                        data.originalWebUrl ?: ""
                    )
                } else {
                    DTHelper.reportFileEvent(
                        DTHelper.EVENT.fileVideoPlay,
                        "video",
                        "${data.mediaSize}",
                        "local"
                    )
                }
            }
            "TYPE_MEDIA_AUDIO" -> {
                if (context is Activity) {
                    MediaPlayerWindowManager(context).destroyWindowManager()
                    MusicService.closeAll(context)
                }
                // The music library is rebuilt from the tapped list's audio before the playing
                // audio and the start index are set.
                setMusicPlaylist(list)
                FileManager.instance.setPlayingAudio(data)
                // The start index is found by path among the audio entries of list and is 0 if there is no match.
                MusicAdapter.startPlayerAtIndex(context, AppInit.indexOfMediaModel(list.filter { media -> media is AudioModel }, data))
                if (data.hasMediaUrl()) {
                    DTHelper.reportFileEvent(
                        DTHelper.EVENT.downloadAudioPlay,
                        "audio",
                        "${data.mediaSize}",
                        data.originalWebUrl ?: ""
                    )
                } else {
                    DTHelper.reportFileEvent(
                        DTHelper.EVENT.fileAudioPlay,
                        "audio",
                        "${data.mediaSize}",
                        "local"
                    )
                }
            }
            "TYPE_MEDIA_PICTURE" -> {
                // The list is handed over through a static field before the activity starts;
                // position indexes this same unfiltered list.
                ImageBrowseActivity.mediaList = list
                val intent = Intent(context, ImageBrowseActivity::class.java)
                intent.putExtra(
                    "image_index",
                    position
                )
                // The MainActivity and DownloadActivity labels match those openMediaModel gives
                // VideoActivity; any other screen gets an empty label.
                intent.putExtra(
                    "is_from",
                    if (context is MainActivity) {
                        context.getCurrentFileTabName()
                    } else if (context is DownloadActivity) {
                        "download_page"
                    } else {
                        ""
                    }
                )
                context.startActivity(intent)

                if (data.hasMediaUrl()) {
                    DTHelper.reportFileEvent(
                        DTHelper.EVENT.downloadPicturePlay,
                        "picture",
                        "${data.mediaSize}",
                        data.originalWebUrl ?: ""
                    )
                } else {
                    DTHelper.reportFileEvent(
                        DTHelper.EVENT.filePicturePlay,
                        "picture",
                        "${data.mediaSize}",
                        "local"
                    )
                }
            }
            "TYPE_MEDIA_APK" -> {
                // The context must be an Activity here, or the cast throws.
                ApkInstallUtils.installApk(data.mediaLocalPath, context as Activity)
            }
        }
    }

    /**
     * After clearing, adds AudioModel entries in list order, so the library holds exactly the
     * tapped list's audio.
     */
    private fun setMusicPlaylist(list: List<MediaModel>) {
        MusicAdapter.clearLibrary()
        for (media in list) {
            if (media is AudioModel) {
                MusicAdapter.addToLibrary(media)
            }
        }
    }

    /**
     * Lock and share stay enabled only while no selected path belongs to a current download task.
     */
    override fun checkLockEnable(): Boolean {
        return isNoTaskSelected()
    }

    override fun checkShareEnable(): Boolean {
        return isNoTaskSelected()
    }

    override fun handleDeleteFiles(selectFilePaths: Collection<String>) {
        // The paths are copied into a set, so the coroutine has its own collection with fast
        // contains checks.
        val selectPaths = mutableSetOf<String>()
        selectPaths.addAll(selectFilePaths)
        // Steps run in order: show loading on Main, delete tasks inside Dispatchers.IO, then
        // update lists and dismiss on Main.
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                (AppManager.getAppManager().currentActivity() as? BaseActivity)?.showLoadingDialog()
            }
            withContext(Dispatchers.IO) {
                //删除下载任务
                var needLoadMedia = false
                // Tasks are matched to the selection by destPath; the completed media list is
                // reloaded only if at least one deleted task had finished.
                for (task in FileDownloadInitManager.getAllDownloadTasks()) {
                    if (selectPaths.contains(task.destPath)) {
                        BrowserDownloadManager.getInstance().deleteDownloadTask(task)
                        if (!needLoadMedia && task.downloadTaskStatus == AbstractDownloadTask.STATUS_COMPLETED) {
                            needLoadMedia = true
                        }
                    }
                }
                if (needLoadMedia) {
                    FileDownloadInitManager.loadCompletedMedia(true)
                    FileDownloadInitManager.notifyDownloadTaskListChanged()
                }
            }
            withContext(Dispatchers.Main) {
                // Files are removed on the main dispatcher, and the returned models decide which
                // tabs refresh: deleting one video and one picture notifies tab 0 only, while
                // deleting only pictures or APKs notifies tab 3.
                val deletedModels = DownloadDirMediaFileManager.deleteMediaFiles(selectPaths)
                val delVideo = deletedModels.firstOrNull { it.mediaType == "TYPE_MEDIA_VIDEO" } != null
                val delAudio = deletedModels.firstOrNull { it.mediaType == "TYPE_MEDIA_AUDIO" } != null
                if (delVideo) {
                    FileManager.instance.notifyMediaFileListChanged(0)
                }
                if (delAudio) {
                    FileManager.instance.notifyMediaFileListChanged(2)
                }
                if (!delAudio && !delVideo) {
                    FileManager.instance.notifyMediaFileListChanged(3)
                }
                (AppManager.getAppManager().currentActivity() as? BaseActivity)?.dismissOnlyLoadingDialog()
            }
        }
    }

    /**
     * Returns true when the current task list is empty or when none of its tasks' destPath values
     * is among the selected paths.
     */
    private fun isNoTaskSelected(): Boolean {
        val list = mutableListOf<AbstractDownloadTask>()
        list.addAll(FileDownloadInitManager.getCurrentDownloadTaskList())

        return list.firstOrNull {
            FileManager.instance.selectMediaModelList.contains(it.destPath)
        } == null
    }

    /**
     * The first call for an activity creates a cancelable dialog and registers one destroy
     * observer; later calls reuse and reshow that dialog.
     */
    override fun onShowLoadingDialog(it: AppCompatActivity) {
        var dialog = dialogs[it]
        if (dialog == null) {
            dialog = LoadingDialog(it, LoadingDialog.LoadingStyle.STYLE_LOADING)
            dialog.setCancelable(true)
            dialogs[it] = dialog
            it.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dialogs.remove(it)
                    }
                }
            })
        }
        dialog.show()
    }

    override fun onDismissLoadingDialog(it: AppCompatActivity) {
        // Nothing happens if this activity never showed a dialog.
        dialogs[it]?.dismiss()
    }

}
