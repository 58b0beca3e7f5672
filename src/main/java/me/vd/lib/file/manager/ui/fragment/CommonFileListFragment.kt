/*
 * Builds the common file list from download and video lists, adding the audio list only outside
 * select mode, each using the current select mode.
 */
package me.vd.lib.file.manager.ui.fragment

class CommonFileListFragment : FileListFragment(false, FileListFragment.COMMON_FILELIST) {

    override fun hookInitFragments(): Boolean {
        listFragments.add(DownloadListFragment(inSelectMode))
        listFragments.add(VideoListFragment(inSelectMode))
        if (!inSelectMode) {
            listFragments.add(AudioListFragment(inSelectMode))
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
