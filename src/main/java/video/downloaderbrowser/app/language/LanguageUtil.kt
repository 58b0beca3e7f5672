// Applies a language code ("en", "in") to a context's resources; the country stays the system's.
package video.downloaderbrowser.app.language

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LanguageUtil {
    /**
     * The language comes from the caller and the country from the default locale: "en" on a device
     * set to Germany gives en_DE.
     */
    private fun localeOf(language: String): Locale = Locale(language, Locale.getDefault().country)

    @JvmStatic
    fun changeAppLanguage(context: Context?, language: String) {
        if (context == null) return
        val res = context.resources
        val config = res.configuration
        config.setLocale(localeOf(language))
        // Applies the locale to this context's own resources without creating a new context.
        res.updateConfiguration(config, res.displayMetrics)
    }

    @JvmStatic
    fun attachBaseContext(context: Context, language: String): Context {
        // A copy is changed, so the original context's configuration stays as it was and only the
        // returned context carries the new locale.
        val config = Configuration(context.resources.configuration)
        config.setLocale(localeOf(language))
        return context.createConfigurationContext(config)
    }
}
