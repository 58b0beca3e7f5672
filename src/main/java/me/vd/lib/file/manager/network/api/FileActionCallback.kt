/*
 * Declares the hooks a host app supplies to the file library: switches for sharing and locking,
 * rewriting and opening media items, building list and grid adapters, deleting files, encoding
 * strings, device and user identity, and showing or hiding a loading dialog. The library's network
 * layer reads the identity hooks and drives the dialog hooks around each request.
 */
package me.vd.lib.file.manager.network.api

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyMultiRvAdapter

interface FileActionCallback {

    fun checkShareEnable() : Boolean

    fun checkLockEnable() : Boolean

    /**
     * Suspending hook; oriList may be null, and the returned list (null: keep oriList) is what the caller keeps.
     */
    suspend fun onMediaUpdate(
        loadTypeId: Int,
        oriList: List<MediaModel>?,
        inSelectModel: Boolean
    ): List<MediaModel>?

    fun onFileContentClick(context: Context, data: MediaModel, list: List<MediaModel>, position: Int)

    /**
     * A null return means the host supplies no adapter for this list.
     */
    fun onCreateFileAdapter(
        listData: List<MediaModel>?,
        context: Context,
        fragmentTag: Int
    ): EasyMultiRvAdapter<MediaModel>?

    fun onCreateGridFileAdapter(
        listMedia: List<MediaModel>?,
        context: Context,
        fragmentTag: Int
    ): EasyMultiRvAdapter<MediaModel>?

    fun handleDeleteFiles(selectOtherFilePaths: Collection<String>)

    fun encode(oriStr: String): String

    /**
     * FileLibApi reads this through its deviceId property, which yields an empty string when no
     * callback is set.
     */
    fun getDeviceId(): String
    fun getUserId(): String

    /**
     * FileLibApi calls this on the main thread when a request starts, but only if the resumed
     * activity is a BaseActivity.
     */
    fun onShowLoadingDialog(activity: AppCompatActivity)
    /**
     * FileLibApi calls this on the main thread once no request is still loading.
     */
    fun onDismissLoadingDialog(activity: AppCompatActivity)

}
