/*
 * Hosts the file tabs in a ViewPager on top of FileListFragment. hookInitFragments fills
 * listFragments with the all-files and video tabs, and adds the audio tab only outside select
 * mode. onPageSelected indexes listFragments by pager position, so page order must match that
 * list. The video list/grid toggle is shown only on the video tab. It flips the layout, saves it
 * to MMKV and rebuilds the video adapter. The fragment registers with EventBus when its view is
 * created and unregisters in onDestroy. Premium changes are passed to each child that implements
 * PremiumStateChangeListener.
 */
package video.downloaderbrowser.app.file

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.file.manager.ui.fragment.BaseFileFragment
import me.vd.lib.file.manager.ui.fragment.FileListFragment
import me.vd.lib.file.manager.ui.fragment.VideoListFragment
import me.vd.lib.log.glog.GLog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.vd.lib_pub_sdk.dt.DTHelper
import com.vd.lib_pub_sdk.utils.OnLazyClickListener

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.gpbilling.PremiumStateChangeEvent
import video.downloaderbrowser.app.listener.PremiumStateChangeListener

class GP3FileListFragment : FileListFragment(false, FileListFragment.COMMON_FILELIST) {

    /**
     * Thin forwarders to the base class's updateAllSelectStateUI and listFragments; the anonymous
     * listeners below reach them through these.
     */
    companion object {
        fun refreshAllSelectState(fragment: GP3FileListFragment) {
            fragment.updateAllSelectStateUI()
        }

        fun getListFragments(fragment: GP3FileListFragment): ArrayList<BaseFileFragment> {
            return fragment.listFragments
        }
    }
    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        requireView().findViewById<ViewPager>(R.id.viewPager).run {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                }

                override fun onPageSelected(position: Int) {

                    // Position maps straight to listFragments, which holds two entries in select
                    // mode and three otherwise.
                    if (getListFragments(this@GP3FileListFragment)[position] is GP3VideoListFragment) {
                        requireView().findViewById<ImageView>(R.id.iv_video_view_list_type).run {
                            visibility = View.VISIBLE

                            getListFragments(this@GP3FileListFragment)[position].run {
                                (this as GP3VideoListFragment).run {
                                    // The icon shows the video tab's current layout: the grid icon
                                    // when viewType is VIEW_TYPE_GRID, the list icon otherwise.
                                    this@GP3FileListFragment.requireView().findViewById<ImageView>(R.id.iv_video_view_list_type)
                                        .setImageResource(if (viewType == VideoListFragment.VIEW_TYPE_GRID) R.mipmap.icon_file_video_grid else R.mipmap.icon_file_video_list)
                                }
                            }
                        }

                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_video_view_list_type)
                            .run { visibility = View.INVISIBLE }
                    }
                    val params = LinkedHashMap<String, String>()
                    // If the pager has no adapter, the null title becomes the string "null"
                    // through Kotlin's nullable toString.
                    params["tabname"] = requireView().findViewById<ViewPager>(R.id.viewPager).adapter?.getPageTitle(position).toString()
                    DTHelper.reportEvent("click_files_tab", params)

                    // Select-all UI is recomputed for the newly shown tab.
                    refreshAllSelectState(this@GP3FileListFragment)
                }

            })
        }
        requireView().findViewById<ImageView>(R.id.iv_video_view_list_type)?.let {
            it.setOnClickListener(object : OnLazyClickListener {
                override fun onLazyClick(v: View?) {
                    // Looks up the video tab by fragmentTag 0, not by the current page. If none is
                    // found, or it is not a GP3VideoListFragment, nothing is toggled, but the
                    // event on the last line is still reported.
                    getListFragments(this@GP3FileListFragment).find { it.fragmentTag == 0 }.run {
                        (this as? GP3VideoListFragment)?.run {
                            v as ImageView
                            // VIEW_TYPE_LIST becomes VIEW_TYPE_GRID, and any other value becomes
                            // VIEW_TYPE_LIST.
                            viewType = if (viewType == VideoListFragment.VIEW_TYPE_LIST) VideoListFragment.VIEW_TYPE_GRID else VideoListFragment.VIEW_TYPE_LIST
                            // Stores the choice under KEY_VIDEO_VIEW_TYPE in MMKV, passing null as
                            // the first argument.
                            MMKVManager.getInstance().put(null, "KEY_VIDEO_VIEW_TYPE", viewType)
                            v.setImageResource(if (viewType == VideoListFragment.VIEW_TYPE_GRID) R.mipmap.icon_file_video_grid else R.mipmap.icon_file_video_list)
                            // Rebuilds the adapter so the list picks up the new layout.
                            initAdapter()

                        }
                    }
                    DTHelper.reportEvent("file_click_video_list_view_type", null)
                }

            })

        }

        // onViewCreated can run again on the same instance while registration lasts until
        // onDestroy. EventBus throws on a second register of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        // Pairs with the guarded register in onViewCreated; unregistering here rather than in
        // onDestroyView keeps events flowing across view recreation.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The add order sets the pager positions: all files, then video, then audio.
     */
    override fun hookInitFragments(): Boolean {
        listFragments.add(GP3AllFilesFragment(inSelectMode))
        listFragments.add(GP3VideoListFragment(inSelectMode))
        if (!inSelectMode) {
            listFragments.add(GP3AudioListFragment(inSelectMode))
        }
        return true
    }

    /**
     * Delivered on the main thread because the child handlers change view visibility and padding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PremiumStateChangeEvent) {
        GLog.d("PremiumStateChangeEvent")
        listFragments?.run {
            forEach {
                // Only children implementing PremiumStateChangeListener are notified; among those
                // shown, that is the all-files and audio tabs.
                if (it is PremiumStateChangeListener) {
                    it.onPremiumStateChanged()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
