/*
 * Holds the single listener that DTHelper's report methods forward events to. It starts null, so
 * events are dropped until a host assigns one.
 */
package com.vd.lib_pub_sdk.dt

import java.util.Locale

class GlobalIoManager {

    interface Listener {
        val locale: Locale?
        fun onEvent(eventName: String, property: DTProperty)
        fun onMapEvent(eventName: String, params :Map<String,Any?>)
    }
    companion object {
        val instance : GlobalIoManager by lazy(mode =  LazyThreadSafetyMode.SYNCHRONIZED) { GlobalIoManager() }
    }
    var listener: Listener? = null

}
