/*
 * Hosts the bookmark list screen. startActivity launches this activity, and onCreate inflates a
 * container layout and places a single BookMarkFragment in it under a fixed tag.
 */
package me.vd.lib.browser.bookmark

import android.content.Context
import android.content.Intent
import android.os.Bundle
import me.vd.lib.browser.R
import me.vd.lib.browser.base.BaseActivity

class BookMarkActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, BookMarkActivity::class.java)
            context.startActivity(intent)
        }
    }
    private var fragment: BookMarkFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bookmark)

        // After recreation the fragment manager restores the fragment under the same tag, so
        // reusing it here avoids adding a second copy to vgContainer.
        fragment = supportFragmentManager.findFragmentByTag("TAG_BOOK_MARK") as? BookMarkFragment
        if (fragment != null) return
        fragment = BookMarkFragment()
        supportFragmentManager.beginTransaction()
            .add(
                R.id.vgContainer,
                fragment!!,
                "TAG_BOOK_MARK"
            ).commitAllowingStateLoss()

    }

}
