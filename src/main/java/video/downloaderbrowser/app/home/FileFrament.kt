/*
 * Builds the file-manager screen on the library's FileListFragment by supplying its child list
 * fragments and forwarding premium state changes to them. hookInitFragments fills the inherited
 * listFragments. The fragment registers with the default EventBus once its view exists and
 * unregisters in onDestroy. While it is registered, each PremiumStateChangeEvent is delivered on
 * the main thread and passed to every child that implements PremiumStateChangeListener.
 */
package video.downloaderbrowser.app.home

import android.os.Bundle
import android.view.View

import me.vd.lib.file.manager.ui.fragment.AudioListFragment
import me.vd.lib.file.manager.ui.fragment.DownloadListFragment
import me.vd.lib.file.manager.ui.fragment.FileListFragment
import me.vd.lib.file.manager.ui.fragment.VideoListFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import video.downloaderbrowser.app.gpbilling.PremiumStateChangeEvent
import video.downloaderbrowser.app.listener.PremiumStateChangeListener

class FileFrament : FileListFragment(false, FileListFragment.COMMON_FILELIST){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard is needed because onViewCreated can run again for the same instance when its
        // view is recreated, but unregistering happens only in onDestroy. EventBus throws if the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Each child gets the parent's inSelectMode flag. In select mode only the download and video
     * lists are added; otherwise audio is added as a third list.
     */
    override fun hookInitFragments(): Boolean {
        listFragments.add(DownloadListFragment(inSelectMode))
        listFragments.add(VideoListFragment(inSelectMode))
        if (!inSelectMode) {
            listFragments.add(AudioListFragment(inSelectMode))
        }
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PremiumStateChangeEvent) {
        // The list is read into a local so the null check holds for the loop. When the list is
        // null the event is ignored.
        val list = listFragments
        if (list != null) {
            for (frag in list) {
                if (frag is PremiumStateChangeListener) {
                    frag.onPremiumStateChanged()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
