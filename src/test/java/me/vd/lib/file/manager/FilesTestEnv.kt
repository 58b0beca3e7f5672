/*
 * Shared setup for the file library tests: one lazily started stub server, a FileActionCallback
 * that answers the library's callbacks, and setUp, which connects the application, MMKV, server
 * URL, callback and file provider authority to the library. setUp also sets the device id the
 * callback reports and clears opened, so a test can pick its own device id against the same
 * server.
 */
package me.vd.lib.file.manager

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.network.api.FileActionCallback
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.ui.adapter.FileAdapter
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyMultiRvAdapter
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer
import video.downloaderbrowser.app.util.SignUtil

/** Sets the file library up the way the app start does, against one in-process stub server. */
object FilesTestEnv {
    /**
     * Started on first use and stopped nowhere here, so all tests in the process share one server
     * and whatever it stores; tests keep apart by device id.
     */
    val server: StubServer by lazy { StubServer.start(0) }
    var deviceId = "device-0"
    /**
     * Models passed to onFileContentClick; setUp clears the list.
     */
    val opened = mutableListOf<MediaModel>()

    /** Stands in for the app's AppInitFileManagerCallback (not in the build yet): MD5 encode, device id, no adapter override. */
    val callback = object : FileActionCallback {
        override fun checkShareEnable() = true
        override fun checkLockEnable() = true
        // Returns the list unchanged, so the library shows exactly the models it loaded.
        override suspend fun onMediaUpdate(loadTypeId: Int, oriList: List<MediaModel>?, inSelectModel: Boolean) = oriList
        override fun onFileContentClick(context: Context, data: MediaModel, list: List<MediaModel>, position: Int) { opened.add(data) }
        // Null leaves the list adapter to the library, while the grid adapter below is a
        // FileAdapter over the given list, or over an empty one when it is null.
        override fun onCreateFileAdapter(listData: List<MediaModel>?, context: Context, fragmentTag: Int): EasyMultiRvAdapter<MediaModel>? = null
        override fun onCreateGridFileAdapter(listMedia: List<MediaModel>?, context: Context, fragmentTag: Int): EasyMultiRvAdapter<MediaModel>? =
            FileAdapter(listMedia ?: emptyList(), context)
        override fun handleDeleteFiles(selectOtherFilePaths: Collection<String>) {
            // Deletes each path directly; File.delete just returns false for a path it cannot
            // delete, so such paths are passed over.
            selectOtherFilePaths.forEach { java.io.File(it).delete() }
        }
        // MD5 through SignUtil, the same digest the private folder tests compare with the stored
        // PIN.
        override fun encode(oriStr: String): String = SignUtil.md5(oriStr)
        override fun getDeviceId(): String = deviceId
        override fun getUserId(): String = "10001"
        override fun onShowLoadingDialog(activity: AppCompatActivity) {}
        override fun onDismissLoadingDialog(activity: AppCompatActivity) {}
    }

    fun setUp(device: String): Application {
        val app = RuntimeEnvironment.getApplication()
        MMKVManager.init(app)
        deviceId = device
        opened.clear()
        ContextRef.getInstance().context = app
        FileLibApi.instance.init(server.baseUrl())
        FileLibApi.instance.fileActionCallback = callback
        FileLibApi.instance.fileProviderAuth = "video.downloaderbrowser.app.fileProvider.vidnow.file"
        return app
    }

    fun waitFor(what: String, cond: () -> Boolean) = video.downloaderbrowser.app.StubHost.waitFor(what, cond)
}
