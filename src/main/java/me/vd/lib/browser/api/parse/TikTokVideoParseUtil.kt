/*
 * Base for video-link parsers: subclasses implement parseTikTokVideoUrl and can read the activity
 * and the user-input flag fixed at construction.
 */
package me.vd.lib.browser.api.parse

import androidx.appcompat.app.AppCompatActivity

abstract class  TikTokVideoParseUtil(
    private val activity: AppCompatActivity,
    private val inputByUser: Boolean
) {
    abstract fun parseTikTokVideoUrl(url: String?, isShareLink: Boolean)
    public fun isInputByUser(): Boolean {
        return inputByUser
    }
    public fun getContext(): AppCompatActivity {
        return activity
    }
}
