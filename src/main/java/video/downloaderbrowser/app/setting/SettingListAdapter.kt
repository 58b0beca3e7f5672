/*
 * Binds SettingItem rows for the settings list and routes each tap by itemType. Type 1 opens the
 * privacy policy in SimpleWebViewActivity, 2 opens LanguagesActivity, 3 opens TestToolActivity,
 * and 0 shows a dialog with the download folder path. Title and content text come from the item,
 * except for type 0, whose content is replaced by a path under the app's files directory. A tap on
 * any other type does nothing.
 */
package video.downloaderbrowser.app.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.base.TestToolActivity
import video.downloaderbrowser.app.language.LanguagesActivity
import video.downloaderbrowser.app.model.setting.SettingItem
import java.io.File

class SettingListAdapter(private val context: Context) :
    EasySingleRvAdapter(null as List<Any?>?) {
    override fun createItemView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.holder_setting, parent, false)
    }

    override fun onBindData(holder: EasyRViewHolder, data: Any?, position: Int) {
        val item = data as SettingItem
        holder.itemView.findViewById<TextView>(R.id.tv_title).setText(item.getItemTitle())
        holder.itemView.findViewById<TextView>(R.id.tv_content).text =
            item.getItemContent(context)
        //下载位置
        if (item.itemType == 0) {
            holder.itemView.findViewById<TextView>(R.id.tv_content).text =
                context.filesDir.absolutePath + File.separator + "download" + File.separator
        }
        // The listener is set again on every bind, so a recycled view acts for the item now bound
        // to it.
        holder.itemView.setOnClickListener {
            when (item.itemType) {
                //隐私政策
                1 -> SimpleWebViewActivity.start(
                    context,
                    "https://privacy.example/guide/PrivacyPolicy",
                    context.getString(R.string.title_privacy_policy)
                )
                //语言
                2 -> LanguagesActivity.startActivity(context)
                //测试工具
                3 -> TestToolActivity.launch(context)
                //下载位置
                0 -> {
                    // The path is read back from the TextView, which holds the text set during
                    // bind for type 0.
                    holder.itemView.findViewById<TextView>(R.id.tv_content).let {
                        showDownloadLocation(it.text.toString())
                    }
                }
            }
        }
    }

    /**
     * Shows the given text in a dialog whose single OK button only dismisses it.
     */
    private fun showDownloadLocation(s: String) {
        AlertDialog.Builder(context).setTitle(context.getString(R.string.setting_download_location))
            .setMessage(s)
            .setPositiveButton(
                context.getString(R.string.ok)
            ) { di, which -> di?.dismiss() }
            .create().show()
    }
}
