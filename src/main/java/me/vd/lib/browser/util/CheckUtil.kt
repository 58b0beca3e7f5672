package me.vd.lib.browser.util

import android.net.Uri
import android.util.Patterns
import java.net.URLEncoder
import java.util.Locale

/** Checks and formats what the user types or the page loads. */
object CheckUtil {
    private const val SEARCH_URL = "https://www.google.com/search?q="
    private val SCHEME = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")

    private fun host(url: String?): String =
        try { Uri.parse(url ?: "").host?.lowercase(Locale.ROOT) ?: "" } catch (e: Exception) { "" }

    private fun isHttp(s: String) = s.startsWith("http://", true) || s.startsWith("https://", true)

    /** Blank input, schemes other than http(s) and YouTube are not loaded. */
    @JvmStatic
    fun isCanLoad(url: String?): Boolean {
        val s = url?.trim() ?: return false
        if (s.isEmpty()) return false
        if (isHttp(s)) return !isYoutubeUrl(s)
        return !SCHEME.matches(s) || Patterns.WEB_URL.matcher(s).matches()
    }

    /** A URL is kept, a bare domain gets https://, other words become a web search. */
    @JvmStatic
    fun getFormatUrl(s: String?): String {
        val text = s?.trim() ?: return ""
        if (text.isEmpty() || isHttp(text)) return text
        if (!text.contains(' ') && Patterns.WEB_URL.matcher(text).matches()) return "https://$text"
        return SEARCH_URL + URLEncoder.encode(text, "UTF-8")
    }

    @JvmStatic
    fun isWebUrl(s: String): Boolean = isHttp(s.trim()) || (!s.trim().contains(' ') && Patterns.WEB_URL.matcher(s.trim()).matches())

    @JvmStatic
    fun isSameWebsiteUrl(a: String?, b: String): Boolean {
        val h = host(a)
        return h.isNotEmpty() && h == host(b)
    }

    @JvmStatic
    fun isYoutubeUrl(url: String): Boolean {
        val h = host(url)
        return h == "youtu.be" || h == "youtube.com" || h.endsWith(".youtube.com")
    }

    @JvmStatic
    fun isYoutubeWebsite(url: String?): Boolean = url != null && isYoutubeUrl(url)

    /** The site a page belongs to, for analytics. */
    @JvmStatic
    fun getVideoType(url: String?): String {
        val h = host(url)
        for (site in arrayOf("tiktok", "facebook", "instagram", "vimeo", "twitter", "dailymotion", "youtube")) {
            if (h.contains(site)) return site
        }
        return if (h.isEmpty()) "unknown" else "other"
    }
}
