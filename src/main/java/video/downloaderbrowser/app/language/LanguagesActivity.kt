/*
 * Shows the offered languages in a vertical list and applies the chosen one when the title-bar
 * confirm button is tapped. initView creates the adapter empty and seeds it with the stored
 * language. initData then fills the adapter from LanguageManager's list, so it must run after
 * initView. Picking an item enables the confirm button. Confirming passes the adapter's selection
 * to LanguageManager.changeLanguage, which relaunches MainActivity.
 */
package video.downloaderbrowser.app.language

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.base.BaseActivity

class LanguagesActivity: BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, LanguagesActivity::class.java))
        }
    }

    var adapter: LanguageListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.title_app_languages_settings)
        findViewById<TextView>(R.id.btn_title_menu).setText(R.string.file_confirm)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Does nothing while the adapter has no selection. Otherwise the language is applied and
        // this screen finishes.
        findViewById<TextView>(R.id.btn_title_menu).setOnClickListener { v ->
            adapter?.selectLanguage?.let {
                changeLanguage(it, v.context)
                finish()
            }
        }
        val rvLanguage = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_language)
        rvLanguage.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(rvLanguage.context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
        adapter = LanguageListAdapter(emptyList(), rvLanguage.context)
        // Seeds the selection with the stored language, so confirming without a new pick applies
        // the same code again.
        adapter?.selectLanguage = LanguageManager.instance.currentSelectLanguage
        adapter!!.selectedListener = object : LanguageListAdapter.OnItemSelectedListener {
            override fun onItemSelected(language: String) {
                findViewById<TextView>(R.id.btn_title_menu).isEnabled = true
            }
        }
        rvLanguage.adapter = adapter
    }

    private fun initData() {
        // Relies on initView having created the adapter; if it is null, the safe call adds
        // nothing.
        adapter?.addAll(LanguageManager.getLanguageList().asList())
    }


    private fun changeLanguage(language: String, context: Context) {
        LanguageManager.instance.changeLanguage(language, context)
    }
}
