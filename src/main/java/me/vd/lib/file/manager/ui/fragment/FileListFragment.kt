/*
 * Hosts a tabbed file browser: a ViewPager of BaseFileFragment pages with a title bar, an edit
 * mode that has a bottom action bar, and an entry point to the private folder. Edit mode is held
 * in inSelectMode. changeEditState switches every page, redraws the title bar and select-all UI,
 * then posts EditStateChangeEvent. The selection itself lives in the FileManager singleton. This
 * fragment registers as its listener in onViewCreated and unregisters in onDestroy, so each
 * selection change reruns updateAllSelectStateUI. Moving files to the private folder reads the
 * password off the main thread; if none exists, it starts the creation screen with request code
 * 1001 and resumes in onActivityResult.
 */
package me.vd.lib.file.manager.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vd.lib_pub_sdk.dt.DTHelper
import com.vd.lib_pub_sdk.utils.OnLazyClickListener
import com.vd.lib_pub_sdk.utils.StatusBarUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.eventbus.event.EditStateChangeEvent
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFolderInfo
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.network.api.PrivateFolderHttpService
import me.vd.lib.file.manager.ui.BaseFragment
import me.vd.lib.file.manager.ui.activity.CreatePrivateFolderActivity
import me.vd.lib.file.manager.ui.activity.InputPinCodeActivity
import me.vd.lib.file.manager.ui.tablayout.HomeTabLayout
import me.vd.lib.file.manager.widget.FileBottomLayout
import me.vd.lib.file.manager.widget.MemoryInfoView
import me.vd.lib.file.manager.widget.popupWindow.FileMenuPW
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

/**
 * Subclasses must implement hookInitFragments. inSelectModel seeds inSelectMode. listType is
 * COMMON_FILELIST or ADD_PRIVATE and decides which bars refreshTitleBar shows and whether
 * onBackPress consumes back.
 */
abstract class FileListFragment constructor(
    inSelectModel: Boolean = false,
    private val listType: Int = COMMON_FILELIST
) :
    BaseFragment(),
    FileManager.OnSelectMediaModelChangedListener {

    companion object {
        /**
         * Arguments key read in onViewCreated as the bottom margin of the bottom action bar; a
         * missing key yields 0 through Bundle.getInt's default.
         */
        val BOTTOM_MARGIN = "bottomMargin"
        /**
         * Intent extra set to true when CreatePrivateFolderActivity is started from
         * movePrivateFolder rather than from the private folder icon.
         */
        val CREATE_PRIVATE_FOLDER_FOR_MOVE = "create_private_folder_for_move"

        /**
         * Possible values of listType; only ADD_PRIVATE changes the layout, and only
         * COMMON_FILELIST lets back leave edit mode.
         */
        val COMMON_FILELIST = 0x01
        val ADD_PRIVATE = 0x02
    }

    /**
     * True while edit mode is on; it picks the title bar, gates onBackPress, and decides whether
     * onDestroy clears the global selection.
     */
    @JvmField
    protected var inSelectMode = inSelectModel
    var onFileSelectFinishListener: OnFileSelectFinishListener? = null
    var onFileListFragmentListener: OnFileListFragmentListener? = null

    /**
     * Nullable, but onViewCreated assigns a non-null value before dereferencing it with !!.
     */
    var bottomMargin: Int? = 0

    /**
     * Set in onAttach only when the host context implements the interface; read once at the end of
     * onViewCreated to draw the unread badge.
     */
    var messageUnreadCountGetter: MessageUnreadCountGetter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MessageUnreadCountGetter) {
            messageUnreadCountGetter = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the root's layout_ attributes from XML are not applied
        // against the container.
        return inflater.inflate(R.layout.lib_file_manager_fragment_base_file_list, null)
    }

    /**
     * Page list whose index matches the ViewPager position and the titles in getPageTitle. It is
     * only filled while empty, so a recreated view reuses the same fragment instances.
     */
    @JvmField
    val listFragments = ArrayList<BaseFileFragment>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // fake_status_bar
        requireView().findViewById<View>(R.id.fake_status_bar).layoutParams.height =
            StatusBarUtil.getStatusBarHeight(context)
        // The fake status bar is sized to the real status bar height but hidden at once;
        // setStatusBarBackgroundColor can still color it.
        requireView().findViewById<View>(R.id.fake_status_bar).visibility = View.GONE
        refreshTitleBar()

        // 在baseFragment中添加相的Fragment
        if (listFragments.isEmpty() && !hookInitFragments()) {
            listFragments.add(DownloadListFragment(inSelectMode))
            listFragments.add(VideoListFragment(inSelectMode))
            // In select mode the pager has two pages (download, video); otherwise three, with
            // audio at position 2.
            if (!inSelectMode) { // 选择模式下不添加音频列表
                listFragments.add(AudioListFragment(inSelectMode))
            }
        }

        // viewPager & tabLayout
        val tabLayout: HomeTabLayout = requireView().findViewById(R.id.tabLayout)
        val viewPager: ViewPager = requireView().findViewById(R.id.viewPager)
        tabLayout.setupWithViewPager(viewPager)

        // The overridden onTabSelected scrolls the pager smoothly to the tapped tab's position.
        tabLayout.addOnTabSelectedListener(object :
            TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val viewPager: androidx.viewpager.widget.ViewPager =
                    requireView().findViewById(R.id.viewPager)
                viewPager.setCurrentItem(tab.position, true)
            }
        })
        viewPager.adapter = FileItemPagerAdapter(childFragmentManager)
        // Keeps up to two pages on each side alive, so with the default three pages none is
        // destroyed while swiping.
        viewPager.offscreenPageLimit = 2
        // 设置底部边距
        bottomMargin = arguments?.getInt(BOTTOM_MARGIN) ?: 0
        // file manager bottom
        val ll_lib_file_manager_bottom =
            requireView().findViewById<FileBottomLayout>(R.id.ll_lib_file_manager_bottom)
        val layoutParams: LinearLayout.LayoutParams =
            ll_lib_file_manager_bottom?.layoutParams as LinearLayout.LayoutParams
        layoutParams.bottomMargin = bottomMargin!!

        // Paired with the removal in onDestroy; each selection change reaches onSelectFileChanged.
        FileManager.instance.addOnSelectMediaModelChangedListener(this)
        // 文件界别头部UI
        requireView().findViewById<ImageView>(R.id.fileMenuBtnIv)?.setOnClickListener {
            onFileListFragmentListener?.onClickMenu()
        }
        requireView().findViewById<ImageView>(R.id.iv_edit_file)?.setOnClickListener {
            // 开始编辑
            DTHelper.reportEvent("file_edit", null)
            changeEditState(true)
        }
        requireView().findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            // 关闭编辑
            changeEditState(false)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_file_title_bar_select)?.let {
            it.findViewById<LinearLayout>(R.id.ll_select_all)?.setOnClickListener {
                val viewPager: androidx.viewpager.widget.ViewPager =
                    requireView().findViewById(R.id.viewPager)
                // Select-all toggles only the currently shown page, then redraws the icons and the
                // count.
                listFragments[viewPager.currentItem].changeSelectState()
                updateAllSelectStateUI()
            }
        }

        // 私密文件夹入口图标点击
        requireView().findViewById<ImageView>(R.id.iv_private_folder)?.setOnClickListener(object :
            OnLazyClickListener {
            override fun onLazyClick(v: View) {
                // The password is read on the IO dispatcher. An exception leaves pwd empty, so a
                // failed read opens the creation screen rather than the PIN screen.
                GlobalScope.launch {
                    var pwd = ""
                    withContext(Dispatchers.IO) {
                        try {
                            pwd = PrivateFolderManager.instant.getPrivateFolderPassword()
                        } catch (e: Exception) {
                            GLog.d(e.message)
                        }
                    }
                    withContext(Dispatchers.Main) {
                        if (pwd.isEmpty()) {
                            activity?.let {
                                CreatePrivateFolderActivity.start(it)
                            }
                        } else {
                            activity?.let {
                                InputPinCodeActivity.start(it)
                            }
                        }
                    }
                }
                // Reported as soon as the click happens, without waiting for the coroutine.
                DTHelper.reportEvent("file_click_privacyfolder", null)
            }
        })

        // 文件选中状态的底部菜单栏UI
        ll_lib_file_manager_bottom.setOnItemClickListener(object :
            FileBottomLayout.OnItemClickListener {
            override fun onMoveFileClick() {
                DTHelper.reportEvent("file_edit_movetoprivate_folder", null)
                // lockEnable comes from updateSelectMenuState. When it is off, the toasts explain
                // why: the downloading check runs first and returns, otherwise the audio message
                // is shown if audio is selected.
                if (ll_lib_file_manager_bottom.lockEnable) {
                    movePrivateFolder()
                } else {
                    if (FileLibApi.instance.fileActionCallback?.checkLockEnable() == false) {
                        ToastUtil.showMsg(
                            context,
                            context?.getString(R.string.file_list_cannnot_lock_downloading_file)
                        )
                        return
                    }
                    if (FileManager.instance.checkSelectAudioFile()) {
                        ToastUtil.showMsg(
                            context, context?.getString(R.string.file_list_cannnot_lock_audio_file)
                        )
                    }
                }
            }

            override fun onShareFileClick() {
                DTHelper.reportEvent("file_edit_share", null)
                // shareEnable is also set in updateSelectMenuState; sharing stops with a toast
                // when it is false.
                if (!ll_lib_file_manager_bottom.shareEnable) {
                    ToastUtil.showMsg(
                        context, context?.getString(R.string.file_list_cannnot_share_downloading_file)
                    )
                    return
                }

                // Share and move read allSelectedMedia, while delete and the selected count read
                // selectMediaModelList.
                val selectMediaModeList = FileManager.instance.allSelectedMedia
                if (selectMediaModeList.isEmpty()) {
                    ToastUtil.showMsg(context, requireContext().getString(R.string.tip_no_files_selected))
                    return
                }
                FileManager.instance.rePostMediaModels(requireContext(), selectMediaModeList)
            }

            override fun onDeleteFileClick() {
                DTHelper.reportEvent("file_edit_delete", null)
                val selectMediaModelList =
                    FileManager.instance.selectMediaModelList
                if (selectMediaModelList.isEmpty()) {
                    ToastUtil.showMsg(context, requireContext().getString(R.string.tip_no_files_selected))
                    return
                }
                var tip_delete = ""
                // Two or more files use the plural message with the count, e.g. 3 selected gives
                // tip_delete_files formatted with 3; one file uses the single message.
                if (selectMediaModelList.size > 1) {
                    tip_delete = requireContext().getString(
                        R.string.tip_delete_files, selectMediaModelList.size
                    )
                } else {
                    tip_delete = String.format(requireContext().getString(R.string.tip_delete_file))
                }
                // Deletion runs only when the dialog is confirmed, on the list captured at click
                // time, and then leaves edit mode.
                showDeleteDialog(Runnable {
                    FileLibApi.instance.fileActionCallback?.handleDeleteFiles(
                        selectMediaModelList
                    )
                    changeEditState(false)
                }, tip_delete)
            }
        })

        // 确定需要移动到私人文件夹的文件列表（全选/反选）
        val ll_select_all_confirm =
            requireView().findViewById<LinearLayout>(R.id.ll_select_all_confirm)
        // This confirm bar is made visible only for ADD_PRIVATE lists, in refreshTitleBar.
        ll_select_all_confirm?.findViewById<LinearLayout>(R.id.ll_confirm_select_all)
            ?.setOnClickListener {
                val viewPager: androidx.viewpager.widget.ViewPager =
                    requireView().findViewById(R.id.viewPager)
                listFragments[viewPager.currentItem].changeSelectState()
                updateAllSelectStateUI()
            }
        ll_select_all_confirm?.findViewById<TextView>(R.id.tv_confirm_ok)?.setOnClickListener {
            onFileSelectFinishListener?.onSelectFileFinish()
        }

        // The icon stays hidden until the background check below finishes, then becomes visible
        // whatever the result.
        requireView().findViewById<ImageView>(R.id.iv_private_folder)?.visibility = View.GONE
        GlobalScope.launch(Dispatchers.IO) {
            // The password is first read from the MMKV cache under key_private_folder_pwd. Only
            // when that is empty is the server asked using the device id, and a non-empty answer
            // is cached. Errors are swallowed.
            var pwd = MMKVManager.getInstance()
                .getString(null, "key_private_folder_pwd", "")
            if (pwd.isEmpty()) {
                try {
                    var response = PrivateFolderHttpService.instant
                        .checkPrivateFolder(FileLibApi.instance.deviceId)
                    try {
                        val pri: PrivateFolderInfo? = response.data
                        pwd = pri?.password ?: ""
                        if (pwd.isNotEmpty()) {
                            MMKVManager.getInstance().put(
                                null, "key_private_folder_pwd", pwd
                            )
                        }
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                }
            }

            withContext(Dispatchers.Main) {
                // view is nullable here because the fragment's view may be gone when the coroutine
                // resumes.
                view?.findViewById<ImageView>(R.id.iv_private_folder)?.visibility =
                    View.VISIBLE
            }
        }

        // Initial badge state; 0 when the host does not implement MessageUnreadCountGetter.
        updateMessageUnreadState(messageUnreadCountGetter?.getUnreadMessageCount() ?: 0)
    }

    // 预留接口，当前不做处理
    fun initSubTitle(textResId: Int) {
    }

    /**
     * Return true after filling listFragments yourself to replace the default pages; return false
     * to get the defaults.
     */
    abstract fun hookInitFragments(): Boolean

    fun movePrivateFolder() {
        val selectedItems = FileManager.instance.allSelectedMedia
        if (selectedItems.isEmpty()) {
            ToastUtil.showMsg(context, requireContext().getString(R.string.tip_no_files_selected))
            return
        }
        // 如果选中的是全是音频，则不允许加入私有文件夹
        if (PrivateFolderManager.instant.isAllAudioFile(selectedItems)) {
            ToastUtil.showMsg(
                activity, requireContext().getString(R.string.tip_audio_is_not_supported)
            )
            return
        }
        val resultList = selectedItems.filter {
            it.mediaType != "TYPE_MEDIA_AUDIO" && it.mediaType != "TYPE_MEDIA_UNKNOWN"
        }
        // The coroutine runs on Main, and the password read switches to IO so the UI thread is not
        // blocked.
        GlobalScope.launch(Dispatchers.Main) {
            val password = withContext(Dispatchers.IO) {
                PrivateFolderManager.instant.getPrivateFolderPassword()
            }
            // With no password yet, the creation screen is started with request code 1001. The
            // selection is not cleared, so onActivityResult can call movePrivateFolder again with
            // the same files.
            if (password.isEmpty()) {
                // 尚未创建私人文件夹，创建完成后在 onActivityResult 中继续移动
                activity?.let {
                    startActivityForResult(
                        Intent(it, CreatePrivateFolderActivity::class.java)
                            .putExtra(CREATE_PRIVATE_FOLDER_FOR_MOVE, true), 1001
                    )
                }
                return@launch
            }
            // Only the filtered files are added and deselected; skipped audio stays selected until
            // changeEditState(false) below clears all pages.
            withContext(Dispatchers.IO) {
                PrivateFolderManager.instant.addPrivateFiles(resultList)
                resultList.forEach {
                    FileManager.instance.removeSelectMediaModel(it)
                }
            }
            // 显示成功移入私人文件夹的提示框
            withContext(Dispatchers.Main) {
                changeEditState(false)
                AlertDialog.Builder(requireContext())
                    .setMessage(
                        requireContext().getString(
                            R.string.private_folder_add_file_success,
                            resultList.size
                        )
                    ).setPositiveButton(
                        requireContext().getString(R.string.file_confirm)
                    ) { dialog, _ -> dialog.dismiss() }
                    .create().show()
            }
        }
    }

    // 设置编辑状态
    private fun changeEditState(editState: Boolean) {
        // Entering edit mode opens selection on every page; leaving it closes selection and
        // removes each page's selection.
        if (editState) {
            inSelectMode = true
            listFragments.forEach {
                it.openSelected()
            }
        } else {
            inSelectMode = false
            listFragments.forEach {
                it.closeSelecte()
                it.removeSelect()
            }
        }
        refreshTitleBar()
        updateAllSelectStateUI()
        // Posted after the title bar and select-all UI have been updated.
        EventBus.getDefault().post(EditStateChangeEvent(editState))
    }

    /**
     * For ADD_PRIVATE lists, the block below overrides the visibilities just set, leaving only the
     * confirm bar visible.
     */
    private fun refreshTitleBar() {
        if (inSelectMode) {
            showSelectTitleBar()
        } else {
            showNormalTitleBar()
        }

        if (listType == ADD_PRIVATE) {
            view?.findViewById<LinearLayout>(R.id.ll_file_title_bar)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_file_title_bar_select)?.visibility =
                View.GONE
            view?.findViewById<FileBottomLayout>(R.id.ll_lib_file_manager_bottom)?.visibility =
                View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_select_all_confirm)?.visibility =
                View.VISIBLE
            view?.findViewById<MemoryInfoView>(R.id.memoryInfoView)?.visibility = View.GONE
        }
    }

    private fun showSelectTitleBar() {
        // 显示选中基础情况的标题栏UI
        view?.findViewById<LinearLayout>(R.id.ll_file_title_bar)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.ll_file_title_bar_select)?.visibility =
            View.VISIBLE
        // file manager bottom
        view?.findViewById<FileBottomLayout>(R.id.ll_lib_file_manager_bottom)?.visibility =
            View.VISIBLE

        // The memory info strip is white in select mode and bg_color_F8F9FB in normal mode; see
        // showNormalTitleBar.
        view?.findViewById<MemoryInfoView>(R.id.memoryInfoView)?.setBackgroundColor(
            ContextCompat.getColor(requireActivity(), R.color.color_white)
        )
    }

    private fun showNormalTitleBar() {
        // 显示正常情况的标题栏UI
        view?.findViewById<LinearLayout>(R.id.ll_file_title_bar)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.ll_file_title_bar_select)?.visibility =
            View.GONE
        // file manager bottom
        view?.findViewById<FileBottomLayout>(R.id.ll_lib_file_manager_bottom)?.visibility =
            View.GONE

        view?.findViewById<MemoryInfoView>(R.id.memoryInfoView)?.setBackgroundColor(
            ContextCompat.getColor(requireActivity(), R.color.bg_color_F8F9FB)
        )
    }

    /**
     * Runs through runOnUiThread and does nothing when the fragment has no activity. It copies the
     * current page's isAllSelected into isSelectAll and uses that for both select-all icons.
     */
    fun updateAllSelectStateUI() {
        activity?.runOnUiThread {
            val viewPager: androidx.viewpager.widget.ViewPager =
                requireView().findViewById(R.id.viewPager)
            listFragments[viewPager.currentItem].isSelectAll = listFragments[viewPager.currentItem].isAllSelected
            requireView().findViewById<ImageView>(R.id.iv_select_all)?.setImageResource(
                if (listFragments[viewPager.currentItem].isSelectAll) {
                    R.mipmap.lib_file_manager_select_all
                } else {
                    R.mipmap.private_file_folder_unselect_all
                }
            )
            requireView().findViewById<ImageView>(R.id.iv_confirm_select_all)?.setImageResource(
                if (listFragments[viewPager.currentItem].isSelectAll) {
                    R.mipmap.lib_file_manager_select_all
                } else {
                    R.mipmap.private_file_folder_unselect_all
                }
            )

            updateSelectMenuState()

            // The count comes from FileManager's global list, so it covers selections on every
            // page, not just the visible one.
            val seletedCount = FileManager.instance.selectMediaModelList.size
            requireView().findViewById<TextView>(R.id.tv_selected)
                ?.let {
                    it.text =
                        String.format(
                            requireContext().getString(R.string.txt_selected_items), seletedCount
                        )
                }
        }
    }

    /**
     * Move is disabled when any audio is selected or the callback says no. A missing callback
     * counts as allowed for both move and share.
     */
    private fun updateSelectMenuState() {
        val containsAudio = FileManager.instance.checkSelectAudioFile()
        val lockEnable = (!containsAudio) && (FileLibApi.instance.fileActionCallback?.checkLockEnable() ?: true)
        val shareEnable = FileLibApi.instance.fileActionCallback?.checkShareEnable() ?: true
        view?.findViewById<FileBottomLayout>(R.id.ll_lib_file_manager_bottom)
            ?.changeMoveFileState(lockEnable)
        view?.findViewById<FileBottomLayout>(R.id.ll_lib_file_manager_bottom)
            ?.changeShareState(shareEnable)
    }

    /**
     * Returns 0 when the view has not been created yet.
     */
    fun getViewPagerCurPager(): Int {
        val viewPager: androidx.viewpager.widget.ViewPager? =
            view?.findViewById(R.id.viewPager)
        return viewPager?.currentItem ?: 0
    }

    /**
     * The global selection is cleared only if the fragment is destroyed while still in edit mode.
     */
    override fun onDestroy() {
        if (inSelectMode) {
            FileManager.instance.clearAllSelectMediaModel()
        }
        FileManager.instance.removeOnSelectMediaModelChangedListener(this)
        super.onDestroy()
    }

    inner class FileItemPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * An out-of-range position falls back to the first page instead of throwing.
         */
        override fun getItem(position: Int): Fragment {
            // 避免崩溃
            val size = listFragments.size
            if (position < 0 || size <= position) return listFragments[0]
            return listFragments[position]
        }

        /**
         * Titles are mapped by position: 0 all, 1 videos, 2 music.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> {
                    return getString(R.string.all)
                }
                1 -> {
                    return getString(R.string.files_videos_title)
                }
                2 -> {
                    return getString(R.string.music)
                }
                else -> {
                    return getString(R.string.files_videos_title)
                }
            }
        }

        override fun getCount(): Int {
            return listFragments.size
        }

    }

    fun interface OnFileSelectFinishListener {
        fun onSelectFileFinish()
    }

    /**
     * FileManager callback; it redraws the select-all icons, the menu state and the count.
     */
    override fun onSelectFileChanged() {
        updateAllSelectStateUI()
    }

    /**
     * Request code 1001 resumes the move after the folder is created. Request code 1002 locks the
     * single file held in FileMenuPW.selectMediaModel. Results other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) { // 私人文件夹创建完成后继续移动
                movePrivateFolder()
            } else if (requestCode == 1002) {
                GlobalScope.launch {
                    if (FileMenuPW.selectMediaModel == null) return@launch
                    val privateFile: PrivateFile? = withContext(Dispatchers.IO) {
                        PrivateFolderManager.instant.addPrivateFile(FileMenuPW.selectMediaModel!!)
                    }
                    withContext(Dispatchers.Main) {
                        // A null PrivateFile means the add failed. The check on activity only
                        // decides which toast branch runs.
                        if (privateFile != null && activity != null) {
                            ToastUtil.showMsg(
                                activity,
                                activity?.getString(R.string.private_folder_file_lock_success_tip)
                            )
                        } else {
                            ToastUtil.showMsg(
                                activity,
                                activity?.getString(R.string.private_folder_file_lock_failed_tip)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when back was consumed by leaving edit mode; ADD_PRIVATE lists always return
     * false.
     */
    fun onBackPress(): Boolean {
        if (listType == COMMON_FILELIST && inSelectMode) {
            changeEditState(false)
            return true
        } else {
            return false
        }
    }

    /**
     * Every method has an empty default. This fragment itself calls only onClickMenu.
     */
    interface OnFileListFragmentListener {
        fun onClickMenu() {}
        fun onFileListCreated() {}
        fun onFileFragmentDestroy() {}
    }

    /**
     * SDK_INT above M means API 24 and up get the current style, and older versions get the legacy
     * one; either way the fake status bar is recolored.
     */
    open fun setStatusBarBackgroundColor(color: Int) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtil.applyStatusBarStyle(activity)
        } else {
            StatusBarUtil.applyLegacyStatusBarStyle(activity)
        }
        view?.findViewById<View>(R.id.fake_status_bar)
            ?.setBackgroundColor(color)
    }

    /**
     * Forwarded only to PictureListFragment pages in listFragments; the default pages include
     * none, so this applies to subclass-supplied lists.
     */
    fun handlePicPositionChange(position: Int) {
        listFragments.forEach {
            if (it is PictureListFragment) {
                it.handlePicPositionChange(position)
            }
        }
    }

    /**
     * The badge is shown for any count above zero, e.g. 1 shows it and 0 hides it.
     */
    fun updateMessageUnreadState(msgUnreadCount: Int) {
        view?.findViewById<TextView>(R.id.tvFileUserCenterUnread)?.visibility =
            if (msgUnreadCount > 0) View.VISIBLE else View.GONE
    }

    /**
     * Unlike handlePicPositionChange, this walks childFragmentManager.fragments, so only pages
     * currently attached to the pager receive the path.
     */
    fun handleVideoPositionChange(mediaPath: String) {
        childFragmentManager.fragments.forEach {
            if (it is VideoListFragment) {
                it.handleVideoPositionChange(mediaPath)
            } else if (it is DownloadListFragment) {
                it.handleVideoPositionChange(mediaPath)
            }
        }
    }
}
