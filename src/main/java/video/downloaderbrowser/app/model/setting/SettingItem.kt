/*
 * Maps a settings row's type constant to its title string resource and its secondary text.
 */
package video.downloaderbrowser.app.model.setting

import android.content.Context

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.language.LanguageManager

class SettingItem(itemType: Int) {
    var itemType: Int = -1

    init {
        this.itemType = itemType
    }

    /**
     * Returns 0 for unknown types, and 0 is not a valid Android resource ID.
     */
    fun getItemTitle(): Int {
        when (itemType) {
            ITEM_TYPE_DOWNLOAD_LOCATION -> return R.string.setting_download_location
            ITEM_TYPE_DOWNLOAD_PRIVACY_POLICY -> return R.string.setting_privacy_policy
            ITEM_TYPE_LANGUAGE -> return R.string.title_choose_language
            ITEM_TYPE_TEST_TOOL -> return R.string.title_test_tool
        }
        return 0
    }

    /**
     * Only the privacy-policy and language rows have content; the language row shows the current
     * selection's native name, or empty text when the lookup returns null.
     */
    fun getItemContent(context: Context): String {
        when (itemType) {
            ITEM_TYPE_DOWNLOAD_LOCATION -> return ""
            ITEM_TYPE_DOWNLOAD_PRIVACY_POLICY -> return context.resources.getString(R.string.setting_click_to_view)
            ITEM_TYPE_LANGUAGE -> return LanguageManager.getLanguageNativeString(LanguageManager.instance.currentSelectLanguage) ?:""
            else -> return ""
        }
    }

    /**
     * Type values 0 to 3 match the branches in getItemTitle; the test-tool row has a title but no
     * content.
     */
    companion object {
        const val ITEM_TYPE_DOWNLOAD_LOCATION: Int = 0
        const val ITEM_TYPE_DOWNLOAD_PRIVACY_POLICY: Int = 1
        const val ITEM_TYPE_LANGUAGE: Int = 2
        const val ITEM_TYPE_TEST_TOOL: Int = 3
        const val PRIVACY_URL: String =
            "https://docs.example/guide/PrivacyPolicy"
    }
}
