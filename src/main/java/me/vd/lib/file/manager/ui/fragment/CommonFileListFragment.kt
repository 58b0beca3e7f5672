package me.vd.lib.file.manager.ui.fragment

class CommonFileListFragment : FileListFragment(false, FileListFragment.COMMON_FILELIST) {

    override fun hookInitFragments(): Boolean {
        listFragments.add(DownloadListFragment(isSelectMode))
        listFragments.add(VideoListFragment(isSelectMode))
        // Select mode leaves out the audio page. Pages appear in the order they are added.
        if (!isSelectMode) {
            listFragments.add(AudioListFragment(isSelectMode))
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
