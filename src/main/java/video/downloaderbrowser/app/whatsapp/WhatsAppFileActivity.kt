/*
 * Lists WhatsApp .mp4 and .jpg files from status folders, rescanning each time the screen resumes
 * or the user pulls to refresh. onResume posts a refresh that turns on the spinner and calls
 * loadWhatsAppFiles, which scans folders on the IO dispatcher, then back on the main thread stops
 * the spinner, switches between the empty view and the list, and hands the result to the adapter.
 * Click handling closes the screen, shows a guide popup, or launches WhatsApp.
 */
package video.downloaderbrowser.app.whatsapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.vd.lib.vdutils.utils.ToastUtil

import video.downloaderbrowser.app.Constants
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.base.BaseActivity
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.widget.popupWindow.WhatsAppGuidePW

class WhatsAppFileActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, WhatsAppFileActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var adapter: WhatsAppAdapter? = null

    /**
     * Handed to the adapter in onCreate; each load clears it, then reassigns it to a fresh list
     * that is passed to adapter.replaceAll.
     */
    private var files: ArrayList<File> = arrayListOf()

    /**
     * Created on the first question-icon click and reused after that; onPause drops it only if it
     * was showing.
     */
    private var guidePopup: WhatsAppGuidePW? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_whatsapp_file)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vgOpenWhatsApp).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivWhatsAppQuestion).setOnClickListener(this)

        adapter = WhatsAppAdapter(files, this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            loadWhatsAppFiles()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivWhatsAppQuestion -> {
                if (guidePopup == null) {
                    guidePopup = WhatsAppGuidePW(this)
                }
                // The clicked view only anchors the window; Gravity.CENTER with zero offsets
                // centers the popup on screen.
                this.guidePopup?.showAtLocation(v, Gravity.CENTER, 0, 0)
            }
            R.id.vgOpenWhatsApp -> {

                VDDTUtil.onDT("open_whatsapp", null)

                // getLaunchIntentForPackage returns null when WhatsApp is not installed, and
                // startActivity then throws, which lands in the catch and shows the not-installed
                // toast.
                try {
                    startActivity(
                        packageManager.getLaunchIntentForPackage("com.whatsapp")
                    )
                } catch (e: Exception) {
                    ToastUtil.showMsg(
                        VDApplication.get(),
                        getString(R.string.whatsapp_error_not_install)
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Posting waits until the layout is attached so the spinner shows, and running from
        // onResume means returning from WhatsApp rescans.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).post {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            loadWhatsAppFiles()
        }
    }

    override fun onPause() {
        super.onPause()

        guidePopup?.let {

            if (it.isShowing) {
                it.dismiss()
                guidePopup = null
            }
        }


    }

    private fun loadWhatsAppFiles() {

        files.clear()

        GlobalScope.launch(Dispatchers.Main) {

            // listFiles returns null for a missing or unreadable folder, and the ?.let calls skip
            // such folders instead of failing.
            files = withContext(Dispatchers.IO) {
                val whatsAppFiles = arrayListOf<File>()

                val whatsAppList = VDApplication.appConfig.whatsAppList
                // Without configured folders, fall back to the default status folder
                if (whatsAppList.isEmpty()) {
                    File(Constants.WHATSAPP_DEFAULT_PATH).listFiles()?.let {
                        whatsAppFiles.addAll(it)
                    }
                } else {
                    for (item in whatsAppList) {
                        // Each configured item is appended straight onto the base path with no
                        // separator added.
                        File(Constants.WHATSAPP_BASE_PATH + item).listFiles()?.let {
                            whatsAppFiles.addAll(it)
                        }
                    }
                }
                val removeFile = arrayListOf<File>()
                for (file in whatsAppFiles) {
                    // Only ".mp4" ignores case, so "a.MP4" is kept while "b.JPG" is dropped, as
                    // are subfolders and files like ".nomedia".
                    if (!(file.name.endsWith(".mp4", true) || file.name.endsWith(".jpg"))) {
                        removeFile.add(file)
                    }
                }
                // Removals are collected first and applied after the loop, since removing during
                // the for loop would throw ConcurrentModificationException.
                whatsAppFiles.removeAll(removeFile)
                return@withContext ArrayList(whatsAppFiles)
            }

            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

            // With no files, the question icon is hidden along with the list and only the empty
            // view shows.
            if (files.isEmpty()) {
                findViewById<LinearLayout>(R.id.vgEmpty).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivWhatsAppQuestion).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.vgEmpty).visibility = View.GONE
                findViewById<ImageView>(R.id.ivWhatsAppQuestion).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }

            adapter?.replaceAll(files)
        }
    }
}
