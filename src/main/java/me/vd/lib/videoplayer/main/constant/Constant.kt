/*
 * Holds the preference key string that marks first use of landscape mode.
 */
package me.vd.lib.videoplayer.main.constant

class Constant {
    companion object{
        /**
         * 第一次使用-横屏
         */
        val KEY_FIRST_USE_LANDSCAPE = "KEY_FIRST_USE_LANDSCAPE"
        }
}
