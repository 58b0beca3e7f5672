/*
 * Lists device audio through a CursorLoader on the MediaStore audio table, newest first, and turns
 * each row into an AudioModel. The LoaderManager calls onCreateLoader and then onLoadFinished.
 * onLoadFinished hands the cursor to a coroutine on Dispatchers.IO, which builds the list and
 * reports it through ResultCallback. The observer registered at construction shares loadJob with
 * that coroutine, so destroying the owner cancels an unfinished read. Results and failures arrive
 * on an IO thread, except an empty result, which is reported at once on the calling thread.
 */
package me.vd.lib.file.manager.localData.loader

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.TimeUtil

/**
 * 加载音频cursor
 */
class AudioCursorCallback(val context: Context, val callback: ResultCallback
) : LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds only the most recent load, which is the one the destroy observer cancels.
     */
    private var loadJob: Job? = null

    /**
     * The context must also be a LifecycleOwner, or construction fails with a ClassCastException.
     */
    init {
        (context as LifecycleOwner).lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                GLog.w("AudioCursorCallback--ON_DESTROY")
                loadJob?.cancel()
            }
        })
    }

    interface ResultCallback {
        /**
         * 加载成功
         */
        fun onSuccess(list: List<AudioModel>)

        fun onFailed(failMsg: String)
    }

    private val columns = arrayOf(
        MediaStore.Audio.Media.DATA,    //路径
        MediaStore.Audio.Media.DISPLAY_NAME,    //名称
        MediaStore.Audio.Media.DATE_ADDED, //添加时间
        MediaStore.Audio.Media.SIZE,    // 大小
        MediaStore.Audio.Media._ID,    // id
        MediaStore.Audio.Media.DURATION,    // 播放时长
        MediaStore.Audio.Media.ALBUM,    // album
        MediaStore.Audio.Media.ALBUM_ID,    // album id
    )

    /**
     * columns[2] is DATE_ADDED, so the sort order is that column descending, newest audio first.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            columns, null, null, columns[2] + " DESC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // A null or already closed cursor produces no callback at all.
        if (data != null && !data.isClosed) {
            if (data.count <= 0) {
                callback.onSuccess(emptyList())
            } else {
                // Reading runs on an IO worker, so the callback methods must not touch views
                // directly.
                loadJob = GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val list = ArrayList<AudioModel>()
                        // The cursor starts before the first row, so each pass moves first and
                        // then reads. With three rows, the positions go 0, 1, 2 and the loop stops
                        // once row 2 is the last. isActive ends the loop early after cancellation.
                        while (isActive && !data.isLast) {
                            data.moveToNext()
                            val model = AudioModel()
                            model.mediaLocalPath = data.getString(data.getColumnIndexOrThrow(columns[0]))
                            model.mediaName = data.getString(data.getColumnIndexOrThrow(columns[1]))
                            model.mediaCreateTime = data.getLong(data.getColumnIndexOrThrow(columns[2]))
                            model.mediaCreateTime = TimeUtil.correctTime(model.mediaCreateTime ?: 0L)
                            model.mediaSize = data.getLong(data.getColumnIndexOrThrow(columns[3]))
                            model.mediaId = data.getString(data.getColumnIndexOrThrow(columns[4]))
                            model.audioPlayTime = data.getLong(data.getColumnIndexOrThrow(columns[5]))
                            model.mediaAlbum = data.getString(data.getColumnIndexOrThrow(columns[6]))
                            model.mediaAlbumId = data.getString(data.getColumnIndexOrThrow(columns[7]))
                            list.add(model)
                        }
                        // After cancellation neither onSuccess nor onFailed is called, so a
                        // destroyed owner gets no callback.
                        if (isActive) {
                            callback.onSuccess(list)
                        }
                    } catch (e: Exception) {
                        // Read errors are logged and reported through onFailed for this load.
                        GLog.w("AudioCursorCallback" + e.message)
                        if (isActive) {
                            callback.onFailed(e.message ?: e.toString())
                        }
                    } finally {
                        // Runs after success, failure or cancellation, so the cursor is closed
                        // however the coroutine ends.
                        if (!data.isClosed) {
                            data.close()
                        }
                    }
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}
}
