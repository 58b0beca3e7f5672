/*
 * Shows the private folder's pictures in a list whose adapter and layout come from
 * BasePrivateFragment. loadData and reloadData read private files on the IO dispatcher and keep
 * only entries whose mediaType is "TYPE_MEDIA_PICTURE". They then switch to the main thread to
 * fill the adapter and show or hide the vgEmpty placeholder. An EventBus subscriber scrolls
 * rv_file so that a position sent in PrivateFolderPicPositionChangeEvent becomes visible.
 */
package me.vd.lib.file.manager.ui.fragment.privatefolder

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.eventbus.event.PrivateFolderPicPositionChangeEvent
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.log.glog.GLog

import org.greenrobot.eventbus.Subscribe

class PictureFragment : BasePrivateFragment() {

    override fun loadData() {
        GlobalScope.launch {
            // Declared outside the IO block so the main-thread block can read it. It stays null if
            // getCacheList throws, because the exception is only logged.
            var privateFiles: List<PrivateFile>? = null
            withContext(Dispatchers.IO) {
                try {
                    privateFiles = PrivateFolderManager.instant.getCacheList()
                } catch (e: Exception) {
                    GLog.e(e.message)
                }
            }
            withContext(Dispatchers.Main) {
                var dataList = adapter?.getDataList()
                // Only fill the adapter when it holds no data yet
                if (dataList.isNullOrEmpty()) {
                    val files = privateFiles
                    if (files != null) {
                        val pictures = files.filter {
                            return@filter it.mediaType == "TYPE_MEDIA_PICTURE"
                        }
                        // Clearing before addAll replaces the adapter contents instead of
                        // appending to them.
                        adapter?.clear()
                        adapter?.addAll(pictures)
                    } else {
                        dataList = null
                    }
                }
                if (!dataList.isNullOrEmpty()) {
                    view?.findViewById<LinearLayout>(R.id.vgEmpty)?.visibility = View.GONE
                } else {
                    view?.findViewById<LinearLayout>(R.id.vgEmpty)?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun reloadData() {
        GlobalScope.launch(Dispatchers.Main) {
            // Unlike loadData, this path replaces the adapter contents whenever the filtered
            // result is non-null, even if the adapter already holds data.
            var privateFiles: List<PrivateFile>? = withContext(Dispatchers.IO) {
                loadPrivateFiles()
            }

            privateFiles = privateFiles?.filter {
                return@filter it.mediaType == "TYPE_MEDIA_PICTURE"
            }
            if (privateFiles != null) {
                adapter?.clear()
                adapter?.addAll(privateFiles)
            }
            if (!privateFiles.isNullOrEmpty()) {
                view?.findViewById<LinearLayout>(R.id.vgEmpty)?.visibility = View.GONE
            } else {
                view?.findViewById<LinearLayout>(R.id.vgEmpty)?.visibility = View.VISIBLE
            }
        }
    }

    override val fragmentTag: Int get() = 1

    @Subscribe
    fun onPicPositionChangeEvent(picPositionChangeEvent: PrivateFolderPicPositionChangeEvent) {
        val position = picPositionChangeEvent.position
        // Rejects positions outside 0..itemCount-1. With no adapter the count is 0, so every
        // position returns; with 5 items, position 5 returns.
        if (position < 0 || position >= (adapter?.itemCount ?: 0)) {
            return
        }
        // Assumes rv_file uses a LinearLayoutManager, and requireView throws if the fragment's
        // view is gone.
        val findFirstVisibleItemPosition =
            (requireView().findViewById<RecyclerView>(R.id.rv_file).getLayoutManager() as LinearLayoutManager).findFirstVisibleItemPosition()
        val findLastVisibleItemPosition =
            (requireView().findViewById<RecyclerView>(R.id.rv_file).getLayoutManager() as LinearLayoutManager).findLastVisibleItemPosition()
        // Scrolls only when the item is off screen: with items 3..8 visible, position 10 scrolls
        // and position 5 does not.
        if (position < findFirstVisibleItemPosition || position > findLastVisibleItemPosition) {
            requireView().findViewById<RecyclerView>(R.id.rv_file).scrollToPosition(position)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
