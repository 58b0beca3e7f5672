/*
 * Lists device images through a CursorLoader on the MediaStore images table, newest first, and
 * turns each row into a PictureModel. When the LoaderManager delivers the cursor, a coroutine on
 * Dispatchers.IO reads every row and reports the list through ResultCallback. Each picture's album
 * is taken from its parent folder's name. A lifecycle observer shares loadJob with that coroutine,
 * so destroying the owner cancels an unfinished read and suppresses its callbacks. Both callback
 * methods run on an IO thread, except the empty-result case, which runs on the caller's thread.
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
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import me.vd.lib.file.manager.model.file.PictureModel
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.TimeUtil

class PictureCursorCallback(val context: Context,
                            val callback: ResultCallback): LoaderManager.LoaderCallbacks<Cursor> {

    private var loadJob: Job? = null
    /**
     * Construction requires the context to be a LifecycleOwner, or the cast throws
     * ClassCastException.
     */
    init {
        (context as LifecycleOwner).lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                GLog.w("PictureCursorCallback--ON_DESTROY")
                loadJob?.cancel()
            }
        })
    }

    interface ResultCallback {
        /**
         * 加载成功
         */
        fun onSuccess(list: List<PictureModel>)

        fun onFailed(failMsg: String)
    }

    /**
     * DATA appears twice, so thumbPath receives the same value as mediaLocalPath. WIDTH and HEIGHT
     * are read with getInt.
     */
    private val columns = arrayOf(
        MediaStore.Images.Media.DATA,    //路径
        MediaStore.Images.Media.DISPLAY_NAME,    //名称
        MediaStore.Images.Media.DATE_ADDED, //添加时间
        MediaStore.Images.Media.SIZE,    // 大小
        MediaStore.Images.Media._ID,    // id
        MediaStore.Images.Media.DATA,    // 缩略图路径
        MediaStore.Images.Media.WIDTH,    // 宽
        MediaStore.Images.Media.HEIGHT,    // 高
    )

    /**
     * Sorting on columns[2], DATE_ADDED, descending puts the most recently added images first.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(context,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            columns, null, null, columns[2] + " DESC")
    }

    /**
     * Nothing is reported when the cursor is null or closed. A cursor with no rows yields an empty
     * success at once.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (data != null && !data.isClosed) {
            if (data.count <= 0) {
                callback.onSuccess(emptyList())
            } else {
                loadJob = GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val list = ArrayList<PictureModel>()
                        // Each pass advances before reading, since the cursor starts before the
                        // first row. For two rows it reads positions 0 and 1, then stops because
                        // row 1 is last. isActive stops the loop after cancellation.
                        while (isActive && !data.isLast) {
                            data.moveToNext()
                            val model = PictureModel()
                            model.mediaLocalPath = data.getString(data.getColumnIndexOrThrow(columns[0]))
                            model.mediaName = data.getString(data.getColumnIndexOrThrow(columns[1]))
                            model.mediaCreateTime = data.getLong(data.getColumnIndexOrThrow(columns[2]))
                            model.mediaCreateTime = TimeUtil.correctTime(model.mediaCreateTime ?: 0L)
                            model.mediaSize = data.getLong(data.getColumnIndexOrThrow(columns[3]))
                            model.mediaId = data.getString(data.getColumnIndexOrThrow(columns[4]))
                            model.thumbPath = data.getString(data.getColumnIndexOrThrow(columns[5]))
                            model.width = data.getInt(data.getColumnIndexOrThrow(columns[6]))
                            model.height = data.getInt(data.getColumnIndexOrThrow(columns[7]))
                            // The album is the parent folder's name; for example,
                            // /sdcard/DCIM/Camera/a.jpg gives Camera. A null path falls back to
                            // the "other" string resource. A path with no parent folder throws
                            // here, which ends the whole load through onFailed.
                            model.mediaAlbum =
                                model.mediaLocalPath?.let { File(it).parentFile.name } ?: context.getString(
                                    me.vd.lib.file.manager.R.string.other
                                )
                            list.add(model)
                        }
                        // The isActive checks on both paths mean a cancelled load reports nothing.
                        if (isActive) {
                            callback.onSuccess(list)
                        }
                    } catch (e: Exception) {
                        // Read errors are logged and reported through onFailed.
                        GLog.w("PictureCursorCallback" + e.message)
                        if (isActive) {
                            callback.onFailed(e.message ?: e.toString())
                        }
                    } finally {
                        // The cursor is closed on every exit from the coroutine, including
                        // cancellation.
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
