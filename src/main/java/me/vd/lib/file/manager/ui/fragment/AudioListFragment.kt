/*
 * Shows audio files. It starts the audio loader behind the progress view when getLoadState reports
 * false for its tag, and otherwise just refreshes the adapter. Failures are logged and hide the
 * loading view.
 */
package me.vd.lib.file.manager.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.log.glog.GLog

/**
 * 音频Fragment
 */
class AudioListFragment(inSelect: Boolean = false) : BaseFileFragment(inSelect) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun loadData() {
        if (!FileManager.getInstance().getLoadState(fragmentTag)) {
            // progressView must already be set, and the activity must be an AppCompatActivity, or
            // these lines throw.
            progressView!!.visibility = View.VISIBLE
            FileManager.getInstance().startLoadAudio(activity as AppCompatActivity)
        } else {
            updateAdapter()
        }
    }

    override fun onLoadFail(msg: String) {
        GLog.w(msg)
        this.hideLoading()
    }

    override val fragmentTag: Int get() {
        return 2
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
