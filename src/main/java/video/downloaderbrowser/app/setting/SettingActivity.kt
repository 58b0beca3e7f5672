/*
 * Shows the settings screen using the language list layout. It sets the title, hides the title
 * menu button and makes back finish the screen. It then fills a vertical RecyclerView through
 * SettingListAdapter with three SettingItem entries, and start launches it from a given Context.
 */
package video.downloaderbrowser.app.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.base.BaseActivity
import video.downloaderbrowser.app.model.setting.SettingItem

class SettingActivity : BaseActivity() {
    private var adapter: SettingListAdapter? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.setText(R.string.title_setting)
        VDApplication.get()
        findViewById<TextView>(R.id.btn_title_menu).apply {
            visibility = View.GONE
        }
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { finish() }
        val rvList = findViewById<RecyclerView>(R.id.rv_language)
        rvList.layoutManager = LinearLayoutManager(rvList.context, RecyclerView.VERTICAL, false)
        adapter = SettingListAdapter(rvList.context)
        rvList.adapter = adapter
        //语言、下载位置、隐私政策
        val settings = arrayOf<SettingItem?>(
            SettingItem(2),
            SettingItem(0),
            SettingItem(1)
        )
        // The entries are added once here, after the adapter is attached to the list.
        adapter?.addAll(settings.asList())
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
