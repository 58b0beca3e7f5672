package me.vd.lib.appintro.data

import android.content.Context
import android.content.SharedPreferences

/** Whether the app intro has been shown, kept in the intro's own preferences. */
object AppIntroData {
    const val KEY_SHOWN = "key_app_intro_shown"

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("lib_app_intro", Context.MODE_PRIVATE)

    @JvmStatic
    fun hasShown(context: Context): Boolean = getPreferences(context).getBoolean(KEY_SHOWN, false)
}
