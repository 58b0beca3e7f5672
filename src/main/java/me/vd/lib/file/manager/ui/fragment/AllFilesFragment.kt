/*
 * Lists audio, pictures and videos in one fragment. When not yet loaded, it shows the progress
 * view and starts all three loaders; otherwise it only refreshes the adapter. Load failures are
 * logged as warnings and hide the loading view.
 */
package me.vd.lib.file.manager.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.log.glog.GLog

class AllFilesFragment(
    inSelect: Boolean = false,
    type: Int = FileListFragment.COMMON_FILELIST
) : BaseFileFragment(inSelect, type) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun loadData() {
        // The state is looked up by fragmentTag. Each start call casts activity to
        // AppCompatActivity, so that cast throws if the fragment is detached or hosted by another
        // activity type.
        if (!FileManager.getInstance().getLoadState(fragmentTag)) {
            progressView!!.visibility = View.VISIBLE
            FileManager.getInstance().startLoadAudio(activity as AppCompatActivity)
            FileManager.getInstance().startLoadPicture(activity as AppCompatActivity)
            FileManager.getInstance().startLoadVideo(activity as AppCompatActivity)
        } else {
            updateAdapter()
        }
    }

    override fun onLoadFail(msg: String) {
        GLog.w(msg)
        this.hideLoading()
    }

    /**
     * This value is the key passed to getLoadState in loadData.
     */
    override val fragmentTag: Int get() {
        return 4
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
