/*
 * Reads one value from the private site_center_sp preferences, choosing the typed getter from the
 * default's runtime type.
 */
package me.vd.lib.site.center.util

import android.content.Context

object SiteCenterSPUtils {
    private const val FILE_NAME = "site_center_sp"

    @JvmStatic
    fun get(context: Context, key: String, defaultObject: Any): Any {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // Other defaults are read as strings: a Double 0.5 default returns the String "0.5".
        return when (defaultObject) {
            is Boolean -> sp.getBoolean(key, defaultObject)
            is Int -> sp.getInt(key, defaultObject)
            is Long -> sp.getLong(key, defaultObject)
            is Float -> sp.getFloat(key, defaultObject)
            else -> sp.getString(key, defaultObject.toString()) ?: defaultObject
        }
    }
}
