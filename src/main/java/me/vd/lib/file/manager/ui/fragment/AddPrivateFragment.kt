/*
 * Sets up the add-private screen: the hook hides the fake status bar and the tab layout, then
 * registers a single video list that uses the current select mode.
 */
package me.vd.lib.file.manager.ui.fragment

import android.view.View
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.ui.tablayout.HomeTabLayout

class AddPrivateFragment : FileListFragment(true, FileListFragment.ADD_PRIVATE) {

    override fun hookInitFragments(): Boolean {
        requireView().findViewById<View>(R.id.fake_status_bar).visibility = View.GONE
        requireView().findViewById<HomeTabLayout>(R.id.tabLayout).visibility = View.GONE
        listFragments.add(VideoListFragment(inSelectMode))
        return true
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
