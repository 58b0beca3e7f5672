/*
 * Property delegate that asks the fragment's intent parser to delegatePlay after any assignment of
 * true, and logs every assigned value.
 */
package me.vd.lib.videoplayer.main

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SdcardPermissionsObservable(initialValue: Boolean, private val fragment: VideoPlayerFragment) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (newValue) {
            fragment.intentParser?.delegatePlay()
        }
        fragment.log("sdcardPermissionsGrand: $newValue")
    }
}
