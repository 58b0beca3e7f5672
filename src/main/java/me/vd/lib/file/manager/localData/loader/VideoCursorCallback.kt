/*
 * Loads the device's videos from the MediaStore through a LoaderManager and turns the resulting
 * cursor into a list of VideoModel on a background coroutine. The loader queries the external
 * video table newest first. When it finishes, onLoadFinished reads each row, looks up a thumbnail
 * path with a second query per video, and hands the list to ResultCallback. The running job is
 * kept in loadJob and cancelled when the context's lifecycle reaches ON_DESTROY.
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

import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.TimeUtil

/**
 * The context is cast to LifecycleOwner in init, so passing a Context that is not a LifecycleOwner
 * throws ClassCastException at construction.
 */
class VideoCursorCallback(
    val context: Context,
    private val resultCallback: ResultCallback
) : LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds only the latest job: a second onLoadFinished replaces it, so ON_DESTROY cancels only
     * the most recent load.
     */
    private var loadJob: Job? = null

    /**
     * Both methods are invoked from a Dispatchers.Default thread, not the main thread, and only
     * while the job is still active.
     */
    interface ResultCallback {
        fun onSuccess(list: List<VideoModel>)
        fun onFailed(failMsg: String)
    }

    /**
     * The code reads these by index, so the order matters: index 2 (DATE_ADDED) drives the sort
     * order and create time, and index 3 (_ID) drives the thumbnail lookup.
     */
    private val columns = arrayOf(
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.ALBUM,
        MediaStore.Video.Media.DURATION,
        MediaStore.Video.Media.SIZE
    )

    init {
        (context as LifecycleOwner).lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    GLog.w("VideoCursorCallback--ON_DESTROY")
                    loadJob?.cancel()
                }
            }
        )
    }

    /**
     * Selection and its arguments are null, so every row of the external video table is returned,
     * sorted by DATE_ADDED descending.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(
            context,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            columns,
            null,
            null,
            columns[2] + " DESC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // A null or already closed cursor produces no callback at all, neither success nor
        // failure.
        if (null == data || data.isClosed) {
            return
        }

        loadJob = GlobalScope.launch(Dispatchers.Default) {
            val list = arrayListOf<VideoModel>()

            try {
                if (data.count > 0) {
                    // Starting before the first row, each pass checks isLast and then advances.
                    // For a count of 3, rows 0, 1 and 2 are read and the loop stops once row 2 is
                    // last. Checking isActive on each pass lets cancellation stop the loop between
                    // rows.
                    while (isActive && !data.isLast) {
                        data.moveToNext()
                        val model = VideoModel()
                        model.mediaLocalPath = data.getString(
                            data.getColumnIndexOrThrow(columns[0])
                        )
                        model.mediaName = data.getString(data.getColumnIndexOrThrow(columns[1]))
                        model.mediaCreateTime = data.getLong(data.getColumnIndexOrThrow(columns[2]))
                        // The stored time is replaced by the result of TimeUtil.correctTime, with
                        // 0 passed when the field is null.
                        model.mediaCreateTime = TimeUtil.correctTime(model.mediaCreateTime ?: 0L)
                        model.mediaId = data.getString(data.getColumnIndexOrThrow(columns[3]))
                        model.mediaAlbum = data.getString(data.getColumnIndexOrThrow(columns[4]))
                        model.videoPlayTime = data.getLong(data.getColumnIndexOrThrow(columns[5]))
                        model.mediaSize = data.getLong(data.getColumnIndexOrThrow(columns[6]))
                        // This runs one extra query per row. If any read throws, the catch logs,
                        // reports onFailed and no list is delivered.
                        model.videoThumbPath = queryThumbPath(model.mediaId!!)

                        list.add(model)
                    }
                }

                // A cancelled job delivers nothing, even if the list was fully built.
                if (isActive) {
                    resultCallback.onSuccess(list)
                }
            } catch (e: Exception) {
                GLog.w("VideoCursorCallback" + e.message)
                if (isActive) {
                    resultCallback.onFailed(e.message ?: e.toString())
                }
            } finally {
                // The coroutine closes the cursor itself once reading ends, whether it succeeded,
                // failed or was cancelled.
                if (!data.isClosed) {
                    data.close()
                }
            }
        }
    }

    /**
     * Returns the DATA column of the first thumbnail row whose VIDEO_ID matches, or an empty
     * string when there is no cursor or no row, or when the read throws. An exception from the
     * query call itself propagates to the catch in onLoadFinished.
     */
    private fun queryThumbPath(videoId: String): String {
        // 基于视频ID来查找对应的缩略图
        val thumbCursor: Cursor? = context.contentResolver.query(
            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID),
            MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
            arrayOf(videoId), null
        )

        if (thumbCursor != null && thumbCursor.moveToFirst()) {
            try {
                return thumbCursor.getString(
                    thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA)
                )
            } catch (e: Exception) {
                GLog.e(e.message)
            } finally {
                if (!thumbCursor.isClosed) {
                    thumbCursor.close()
                }
            }
        }
        // Reached when no row matched or the read failed; it closes the cursor unless the finally
        // block above already did.
        if (thumbCursor != null && !thumbCursor.isClosed) {
            thumbCursor.close()
        }
        return ""
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }
}
