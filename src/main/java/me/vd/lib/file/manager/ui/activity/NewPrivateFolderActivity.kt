/*
 * Runs the private folder screen: a one-page pager of fragments, plus the edit mode, selection bar
 * and bottom move/delete actions that this activity drives. Opening the screen puts the shared
 * PrivateFolderManager into private mode and destroying it leaves that mode, so start and
 * finishSession use the mode flag to choose between launching a new instance and finishing the
 * existing one. Edit mode flips on each PrivateFolderEditState event from EventBus. Each flip,
 * page change or action pushes the mode into the visible fragment and re-reads the selected count
 * from the manager. Moves and deletes do their file work on the IO dispatcher, then post a
 * PrivateFolderDataChangeEvent and leave edit mode.
 */
package me.vd.lib.file.manager.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.vd.lib_pub_sdk.dt.DTHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.eventbus.event.EventType
import me.vd.lib.file.manager.eventbus.event.PrivateFolderDataChangeEvent
import me.vd.lib.file.manager.eventbus.event.PrivateFolderEditState
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.ui.BaseActivity
import me.vd.lib.file.manager.ui.fragment.privatefolder.BasePrivateFragment
import me.vd.lib.file.manager.ui.fragment.privatefolder.VideoFragment
import me.vd.lib.file.manager.ui.tablayout.HomeTabLayout
import me.vd.lib.file.manager.widget.FileBottomLayout
import me.vd.lib.file.manager.widget.popupWindow.PrivateFolderPW
import me.vd.lib.vdutils.utils.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The activity registers itself as an application-wide lifecycle observer in onCreate, so the
 * callbacks at the bottom fire for every activity in the app, not only this one.
 */
class NewPrivateFolderActivity : BaseActivity(),Application.ActivityLifecycleCallbacks{


    companion object {
        /**
         * Does nothing when private mode is already on, which is the state onCreate sets and
         * onDestroy clears, so no second instance is pushed while one is live.
         */
        @JvmStatic
        fun start(context: Context) {
            //没有进入过私人模式，才能手动进去私人文件夹
            if(!PrivateFolderManager.instant.checkEnterPrivateModel()){
                context.startActivity(Intent(context, NewPrivateFolderActivity::class.java))

            }
        }
        /**
         * 已进入私人模式时，通知私人文件夹界面结束会话
         */
        fun finishSession(activity:Activity) {
            if(PrivateFolderManager.instant.checkEnterPrivateModel()){
                val i = Intent(activity, NewPrivateFolderActivity::class.java)
                // SINGLE_TOP plus CLEAR_TOP brings the existing instance to the top and removes
                // activities above it. The intent reaches its onNewIntent instead of creating a
                // new instance, and the finish_session extra makes it finish.
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                i.putExtra("finish_session",true)
                activity.startActivity(i)
            }
        }
    }

    /**
     * Backs the pager adapter and is indexed by the pager's currentItem everywhere; onCreate adds
     * exactly one VideoFragment, so 0 is the only valid index.
     */
    var listFragments = ArrayList<BasePrivateFragment>()


    //界面是否处于编辑状态
    var editing = false

   override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //收到结束会话的请求时
        if(intent!==null&&intent!!.getBooleanExtra("finish_session",false)){
            // Finishing leads to onDestroy, which leaves private mode and unregisters both
            // listeners.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_file_manager_activity_private_folder_new)

        // changeEditState is the subscriber for this registration, and onDestroy unregisters it.
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tv_title).setText(getString(R.string.private_folder))
        findViewById<TextView>(R.id.btn_title_menu).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_title_menu).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_title_menu).setImageResource(R.mipmap.lib_file_manager_icon_menu_more)



        listFragments.add(VideoFragment())

        // The tabs stay hidden because the pager holds a single page.
        findViewById<HomeTabLayout>(R.id.tl_private).visibility = View.GONE
        findViewById<HomeTabLayout>(R.id.tl_private).setupWithViewPager(findViewById<ViewPager>(R.id.vp_private))
        findViewById<ViewPager>(R.id.vp_private).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return listFragments[position]
            }

            override fun getCount(): Int {
                return listFragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Titles are chosen by position; with one fragment only position 0 is ever asked
                // for.
                return when(position) {
                    0->getString(R.string.video)
                    1->getString(R.string.picture)
                    else->getString(R.string.video)
                }
            }

        }
        findViewById<ViewPager>(R.id.vp_private).setOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Carries the activity's edit flag into the page now shown, then refreshes the
                // select-all icon and count for that page.
                listFragments[position].changeEditState(editing)
                changeEditorTitleBarState()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // This must come after the adapter is set, because closeEdit reads listFragments at the
        // pager's currentItem.
        initEditState()

        findViewById<ImageView>(R.id.iv_add_new_file).setOnClickListener {
            DTHelper.reportEvent("privacyfolder_addfile",null)
            AddPrivateFileActivity.start(this)
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_title_menu).setOnClickListener {v->
            var pw = PrivateFolderPW(this)
            pw.show(v)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            closeEdit()
        }

        findViewById<LinearLayout>(R.id.ll_select_all).setOnClickListener {
            // Toggles from the current page's own state. If the page reports all selected, both
            // the icon and the fragment switch to unselected, and the other way round; the count
            // is then re-read from the manager.
            val wasAllSelected = listFragments[findViewById<ViewPager>(R.id.vp_private).currentItem].isAllSelected
            updateSelectAllIcon(!wasAllSelected)
            listFragments[findViewById<ViewPager>(R.id.vp_private).currentItem].changeSelectedState(!wasAllSelected)
            showSelectedItemTxt()
        }

        findViewById<FileBottomLayout>(R.id.ll_private_folder_bottom).setOnItemClickListener(object: FileBottomLayout.OnItemClickListenerAdapter(){
            override fun onMoveFileClick() {
                DTHelper.reportEvent("privatefile_edit_moveoutprivate_folder",null)
                unLockFiles()
            }

            override fun onDeleteFileClick() {
                DTHelper.reportEvent("privatefile_edit_delete",null)
                deleteFiles()
            }
        })


        // Paired with leavePrivateModel in onDestroy; start and finishSession both test this mode.
        PrivateFolderManager.instant.enterPrivateModel()

        DTHelper.reportEvent("pricacypage_exposure",null)

        getApplication().registerActivityLifecycleCallbacks(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        PrivateFolderManager.instant.leavePrivateModel()
        getApplication().unregisterActivityLifecycleCallbacks(this)
    }

    override fun onResume() {
        super.onResume()
    }

    fun initEditState(){
        // Starts the screen in the non-editing layout.
        closeEdit()
    }

    fun unLockFiles() {
        GlobalScope.launch(Dispatchers.Main) {
            // Read on Main; a null or empty selection shows a toast and returns before any file is
            // moved.
            val selectedFiles = PrivateFolderManager.instant.getAllSeletedFiles()
            if (selectedFiles == null || selectedFiles.isEmpty()) {
                ToastUtil.showMsg(this@NewPrivateFolderActivity,
                    getString(R.string.tip_no_files_selected))
                return@launch
            }
            withContext(Dispatchers.IO) {
                // Main resumes only after the IO move ends, so the success toast uses the count
                // read above, e.g. 3 selected files format the string with 3.
                PrivateFolderManager.instant.movePrivateFilesToNormal(selectedFiles)
            }
            ToastUtil.showMsg(this@NewPrivateFolderActivity,
                getString(R.string.private_folder_unlock_file_success, selectedFiles.size))

            //通知其他界面移动了文件
            EventBus.getDefault().post(PrivateFolderDataChangeEvent(null, EventType.MOVE,null))
            // The event is posted before edit mode closes, so other screens can refresh after the
            // move; closeEdit then restores the normal layout.
            closeEdit()
        }
    }

    fun deleteFiles() {
        // This read only validates the selection and builds the prompt. For example, 4 files use
        // the plural string formatted with 4, and exactly 1 uses the single-file string.
        val privateFiles = PrivateFolderManager.instant.getAllSeletedFiles()
        if (privateFiles == null || privateFiles.size == 0) {
            ToastUtil.showMsg(this,getString(R.string.tip_no_files_selected))
            return
        }
        val tip = if (privateFiles.size > 1) getString(R.string.tip_delete_files, privateFiles.size) else String.format(
            getString(R.string.tip_delete_file))

        showDeleteDialog(Runnable {
            GlobalScope.launch(Dispatchers.Main) {
                //确认后重新获取选中的文件再删除
                val list = withContext(Dispatchers.IO) {
                    PrivateFolderManager.instant.getAllSeletedFiles()
                }
                withContext(Dispatchers.IO) {
                    PrivateFolderManager.instant.deletePrivateFiles(list)
                }
                // Tells other screens that files were deleted, then leaves edit mode.
                EventBus.getDefault().post(PrivateFolderDataChangeEvent(null, EventType.DELETE, null))
                closeEdit()
            }
        }, tip)
    }

    @Subscribe
    fun changeEditState(privateFolderEditState: PrivateFolderEditState){
        // The flag flips whatever the event carries, so each posted event toggles edit mode.
        // openEdit or closeEdit then sets the layout and the visible fragment, and the count text
        // is refreshed.
        editing = !editing
        if(editing){
            openEdit()
        }else {
            closeEdit()
        }
        listFragments[findViewById<ViewPager>(R.id.vp_private).currentItem].changeEditState(editing)
        showSelectedItemTxt()
    }

    fun openEdit() {
        editing = true
        // Editing hides the header and add button and shows the selection title bar and bottom
        // action bar; closeEdit does the exact reverse.
        findViewById<LinearLayout>(R.id.ll_private_folder_layout_header).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_add_new_file).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_file_title_bar_select).visibility = View.VISIBLE
        findViewById<FileBottomLayout>(R.id.ll_private_folder_bottom).visibility = View.VISIBLE
        listFragments[findViewById<ViewPager>(R.id.vp_private).currentItem].changeEditState(editing)
    }

    fun closeEdit() {
        editing = false
        findViewById<LinearLayout>(R.id.ll_private_folder_layout_header).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_add_new_file).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_file_title_bar_select).visibility = View.GONE
        findViewById<FileBottomLayout>(R.id.ll_private_folder_bottom).visibility = View.GONE
        // Keeps the visible fragment in step with the flag; a page shown later gets it through
        // onPageSelected.
        listFragments[findViewById<ViewPager>(R.id.vp_private).currentItem].changeEditState(editing)
    }

    /**
     * 更新全选图标
     */
    internal fun updateSelectAllIcon(isSelectAll: Boolean) {
        findViewById<ImageView>(R.id.iv_select_all).setImageResource(if (isSelectAll)R.mipmap.lib_file_manager_select_all else R.mipmap.private_file_folder_unselect_all)
    }

    /**
     * 显示选中文件数量
     */
    fun showSelectedItemTxt() {
        val selectedFiles = PrivateFolderManager.instant.getAllSeletedFiles()
        // A null selection counts as 0.
        val keys = selectedFiles?.size?:0
        findViewById<TextView>(R.id.tv_selected).text = String.format(getString(R.string.txt_selected_items), keys)
    }

    fun changeEditorTitleBarState(){
        // Syncs the select-all icon with the current page and refreshes the count after a page
        // change.
        updateSelectAllIcon(listFragments[findViewById<ViewPager>(R.id.vp_private).currentItem].isAllSelected)
        showSelectedItemTxt()
    }

    //判断是否处于编辑状态
    fun getEditState(): Boolean {
        return editing;
    }

    /**
     * 根据Activity启动/停止的计数，决定下次启动时是否需要PIN验证
     */

    private var needPinCheck: Boolean = false

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * The flag is consumed by the first activity start after it was set. PIN entry is launched
     * over that activity, the flag is cleared and the count goes up.
     */
    override fun onActivityStarted(activity: Activity) {
        if(needPinCheck){
            InputPinCodeActivity.start(activity)
        }
        needPinCheck = false
        startedCount++
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * Net starts minus stops seen since registration. Registration happens in onCreate, before
     * this activity's own start, so that start is counted. The stop of an activity that was
     * already started before registration is counted too. Example: 0, this screen starts 1, the
     * activity below stops 0, the app goes to background and this screen stops −1, which sets
     * needPinCheck; the next start brings it back to 0.
     */
    private var startedCount = 0

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        if(startedCount == -1){
            needPinCheck = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }
}
