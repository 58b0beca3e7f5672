/*
 * Receives a bookmark as a Serializable intent extra, shows its name and URL for editing, and on
 * save checks and formats both before writing the bookmark back through WebBrowserRepository in a
 * coroutine.
 */
package me.vd.lib.browser.bookmark.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.launch
import me.vd.lib.browser.R
import me.vd.lib.browser.base.BaseActivity
import me.vd.lib.browser.bookmark.BookMarkManager
import me.vd.lib.browser.bookmark.model.BookMark
import me.vd.lib.browser.model.repository.WebBrowserRepository
import me.vd.lib.browser.util.CheckUtil
import me.vd.lib.vdutils.utils.ToastUtil

/** Edits a bookmark's name and URL and saves it. */
class BookMarkEditActivity : BaseActivity() {

    companion object {
        private const val EXTRA_BOOKMARK = "bookmark"

        fun startActivity(context: Context, bm: BookMark) {
            context.startActivity(Intent(context, BookMarkEditActivity::class.java).putExtra(EXTRA_BOOKMARK, bm))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark_edit)
        val bookMark = intent.getSerializableExtra(EXTRA_BOOKMARK) as? BookMark
        // Without a bookmark extra there is nothing to edit, so the screen closes at once.
        if (bookMark == null) {
            finish()
            return
        }
        val etName = findViewById<EditText>(R.id.et_name)
        val etUrl = findViewById<EditText>(R.id.et_url)
        etName.setText(bookMark.name)
        etUrl.setText(bookMark.url)
        findViewById<TextView>(R.id.tv_title).setText(R.string.edit_bookmark)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val url = etUrl.text.toString().trim()
            // Blank input, schemes other than http(s) and YouTube links are refused with a hint,
            // and nothing is saved.
            if (!CheckUtil.isCanLoad(url)) {
                ToastUtil.showMsg(this, getString(R.string.tip_enter_url))
                return@setOnClickListener
            }
            bookMark.url = CheckUtil.getFormatUrl(url)
            bookMark.name = etName.text.toString().trim().ifEmpty { bookMark.url }.take(BookMarkManager.BOOK_MARK_NAME_LIMIT_LENGTH)
            launch {
                // finish() runs only after the update returns, so the screen stays open during the
                // write.
                WebBrowserRepository.instance.updateBookMark(bookMark)
                finish()
            }
        }
    }
}
