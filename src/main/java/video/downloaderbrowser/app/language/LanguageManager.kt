/*
 * Works out which UI language the app uses and applies a new choice. The choice is a short code
 * stored under "KEY_LANGUAGE_SELECTED" through MMKVManager; when nothing is stored, the device's
 * first locale is used if the native-name map has it, otherwise "en". Display names, string
 * resource ids, Locale objects and the web lang parameter are all looked up from that same code.
 * changeLanguage saves a new code and then relaunches MainActivity in a fresh task.
 */
package video.downloaderbrowser.app.language

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.LocaleList
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.log.glog.GLog
import video.downloaderbrowser.app.MainActivity
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import java.util.Locale

class LanguageManager {

    companion object {

        private const val LANGUAGE_ENGLISH_STR_US = "en"
        private const val LANGUAGE_ENGLISH_STR_AR = "العربية"
        private const val LANGUAGE_ENGLISH_STR_FR = "fr"

        private const val LANGUAGE_STR_BN = "bn"
        private const val LANGUAGE_STR_ES = "es"
        private const val LANGUAGE_STR_HI = "hi"
        private const val LANGUAGE_STR_IN = "in"
        private const val LANGUAGE_STR_PT = "pt"
        private const val LANGUAGE_STR_RU = "ru"
        private const val LANGUAGE_STR_TR = "tr"
        private const val LANGUAGE_STR_UR = "ur"
        private const val LANGUAGE_STR_VI = "vi"

        /**
         * Only these two codes are offered to the picker, although the maps below hold twelve
         * entries.
         */
        private val LANGUAGE_LIST = arrayOf(
            LANGUAGE_ENGLISH_STR_US,
            LANGUAGE_STR_IN
        )

        /**
         * Returns null for any code without an entry, e.g. "de".
         */
        fun getLanguageNativeString(language: String): String? {
            return LANGUAGE_NATIVE_STR_MAP[language]
        }

        fun getLanguageStringResId(language: String): Int? {
            return LANGUAGE_RES_ID_MAP[language]
        }

        /**
         * Its keys also decide the fallback in currentSelectLanguage: a device language missing
         * here resolves to "en".
         */
        private val LANGUAGE_NATIVE_STR_MAP = mapOf(
            LANGUAGE_ENGLISH_STR_US to "United States",
            LANGUAGE_ENGLISH_STR_AR to "العربية",
            LANGUAGE_ENGLISH_STR_FR to "Français",
            "bn" to "বাংলা",
            "es" to "Spain",
            "hi" to "\u093f\u0928\u094d\u0926\u0940",
            "in" to "Indonesia",
            "pt" to "Portugal",
            "ru" to "Russia",
            "tr" to "Turkey",
            "ur" to "اردو",
            "vi" to "Tiếng Việt",
        )

        private val LANGUAGE_RES_ID_MAP = mapOf(
            LANGUAGE_ENGLISH_STR_US to R.string.language_en,
            LANGUAGE_ENGLISH_STR_AR to R.string.language_ar,
            LANGUAGE_ENGLISH_STR_FR to R.string.language_fr,
            "bn" to R.string.language_bn,
            "es" to R.string.language_es,
            "hi" to R.string.language_hi,
            "in" to R.string.language_in,
            "pt" to R.string.language_pt,
            "ru" to R.string.language_ru,
            "tr" to R.string.language_tr,
            "ur" to R.string.language_ur,
            "vi" to R.string.language_vi,
        )

        fun getLanguageList(): Array<String> {
            return LANGUAGE_LIST
        }

        /**
         * One shared instance, built on first access under a lock.
         */
        val instance: LanguageManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { LanguageManager() }
    }

    /**
     * Resolved again on every access, so it always reflects the latest stored value. With nothing
     * stored, a device locale of ru-RU gives "ru" and de-DE gives "en".
     */
    val currentSelectLanguage: String
        get() {
            val locale = getDefaultLocal()
            val language = locale?.language ?: LANGUAGE_ENGLISH_STR_US
            return MMKVManager.getInstance().getString(
                null, "KEY_LANGUAGE_SELECTED", if (LANGUAGE_NATIVE_STR_MAP.containsKey(language)) {
                    language
                } else {
                    LANGUAGE_ENGLISH_STR_US
                }
            )
        }

    /**
     * Only "in" is rewritten, to "id", the code used for Indonesian outside the app's own Locale
     * handling; every other code passes through unchanged.
     */
    val lanForWeb: String
        get() {
            val currentSelectLanguage = currentSelectLanguage
            return if (currentSelectLanguage == "in") "id" else currentSelectLanguage
        }

    fun getI18NPage(url: String): String {
        val lanForWeb = lanForWeb
        return if (url.contains("?")) "$url&lang=$lanForWeb" else "$url?lang=$lanForWeb"
    }

    fun initLanguage(context: Context) {
        GLog.d("updateResources initLanguage curenr = " + currentSelectLanguage)
        setLanguage(currentSelectLanguage, context)
    }

    private fun setLanguage(language: String, context: Context) {
    }

    /**
     * Saves the code, then calls the application's restartApp. The !! throws if
     * VDApplication.get() returns null.
     */
    fun changeLanguage2(language: String, context: Context) {
        setLanguage(language, context)
        MMKVManager.getInstance().put(null, "KEY_LANGUAGE_SELECTED", language)
        VDApplication.get()!!.restartApp()
    }

    /**
     * Below API 24 (N), the application context's language is switched at once through
     * LanguageUtil; on newer levels only the stored value changes before the relaunch. The context
     * must be an Activity, because it is cast and finished after startActivity; any other context
     * throws ClassCastException at that point.
     */
    fun changeLanguage(language: String, context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.changeAppLanguage(
                VDApplication.getContext() as Context, language
            )
        }
        MMKVManager.getInstance().put(null, "KEY_LANGUAGE_SELECTED", language)
        val intent = Intent(context, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK clears every activity in the existing task, so no
        // screen opened under the old language stays on the back stack.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
        (context as Activity).finish()
    }

    fun getLocale(): Locale? {
        return getLocaleByLanguageStr(currentSelectLanguage)
    }

    /**
     * Keeps the device's country and swaps in the language. For example, "pt" on a device set to
     * en-BR gives pt_BR. An unknown code returns the device locale itself.
     */
    fun getLocaleByLanguageStr(language: String): Locale? {
        val locale = getDefaultLocal()
        val country = locale?.country
        return when (language) {
            LANGUAGE_STR_IN -> Locale(LANGUAGE_STR_IN, country)
            LANGUAGE_ENGLISH_STR_US -> Locale(Locale.ENGLISH.language, country)
            LANGUAGE_ENGLISH_STR_AR -> Locale(Locale.ENGLISH.language, country)
            LANGUAGE_ENGLISH_STR_FR -> Locale(Locale.FRENCH.language, country)
            LANGUAGE_STR_BN -> Locale(LANGUAGE_STR_BN, country)
            LANGUAGE_STR_ES -> Locale(LANGUAGE_STR_ES, country)
            LANGUAGE_STR_HI -> Locale(LANGUAGE_STR_HI, country)
            LANGUAGE_STR_PT -> Locale(LANGUAGE_STR_PT, country)
            LANGUAGE_STR_RU -> Locale(LANGUAGE_STR_RU, country)
            LANGUAGE_STR_TR -> Locale(LANGUAGE_STR_TR, country)
            LANGUAGE_STR_UR -> Locale(LANGUAGE_STR_UR, country)
            LANGUAGE_STR_VI -> Locale(LANGUAGE_STR_VI, country)
            else -> locale
        }
    }

    /**
     * From API 24 the first entry of the user's locale list wins. An empty list, or an older API
     * level, falls back to Locale.getDefault(), so the result is never null.
     */
    fun getDefaultLocal(): Locale {
        var locale: Locale? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList.getDefault()
            locale = if (localeList.isEmpty) {
                null
            } else {
                localeList.get(0)
            }
        }
        return locale ?: Locale.getDefault()
    }

}
