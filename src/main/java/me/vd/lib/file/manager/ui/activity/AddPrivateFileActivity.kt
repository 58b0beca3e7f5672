/*
 * Hosts an AddPrivateFragment for picking files and, once selection finishes, adds the chosen
 * media to the private folder. The fragment's finish listener calls addPrivateFiles, which reads
 * the selection held by FileManager, writes it on the IO dispatcher, then switches back to the
 * main thread to show a confirmation dialog. Tapping the dialog's button reports an analytics
 * event, posts a MOVE change event on the EventBus and closes the activity.
 */
package me.vd.lib.file.manager.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.vd.lib_pub_sdk.dt.DTHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.eventbus.event.EventType
import me.vd.lib.file.manager.eventbus.event.PrivateFolderDataChangeEvent
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.ui.BaseActivity
import me.vd.lib.file.manager.ui.fragment.AddPrivateFragment
import me.vd.lib.file.manager.ui.fragment.FileListFragment
import org.greenrobot.eventbus.EventBus

/**
 * 添加文件到私密空间页面
 */
class AddPrivateFileActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AddPrivateFileActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_file_manager_activity_add_private_file)
        val mFragment = AddPrivateFragment()
        // The callback is wired before the transaction, so the fragment has it from the moment it
        // is attached.
        mFragment.onFileSelectFinishListener = FileListFragment.OnFileSelectFinishListener {
            addPrivateFiles()
        }
        val mFragmentManager = supportFragmentManager
        with(mFragmentManager.beginTransaction()) {
            add(R.id.fl_container, mFragment)
            show(mFragment)
            // Unlike commit, this does not throw when called after the activity state has been
            // saved.
            commitAllowingStateLoss()
        }
    }

    private fun addPrivateFiles() {
        launch {
            // The same list feeds both the IO write and the dialog, so three selected paths
            // produce a message with a count of 3.
            val selectFilePathList = FileManager.getInstance().selectMediaFiles
            withContext(Dispatchers.IO) {
                PrivateFolderManager.instant.addPrivateFiles(selectFilePathList)
            }
            withContext(Dispatchers.Main){
                // 成功
                showAddSuccessDialog(selectFilePathList.size)
            }
        }
    }

    private fun showAddSuccessDialog(count: Int) {
        AlertDialog.Builder(this@AddPrivateFileActivity)
            .setMessage(getString(R.string.private_folder_add_file_success, count))
            .setPositiveButton(getString(R.string.private_folder_got_it)
            ) { dialog, _ ->
                DTHelper.reportEvent("privacyfolder_addfile_success", null)
                // Subscribers receive the MOVE change only after the user taps the button, not
                // when the write finishes.
                EventBus.getDefault().post(
                    PrivateFolderDataChangeEvent(
                        eventType = EventType.MOVE
                    )
                )
                dialog?.dismiss()
                finish()
            }
            .create()
            .show()
    }
}
