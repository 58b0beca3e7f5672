/*
 * Plain site record; picture and name may be null, and the URL fields start empty.
 */
package me.vd.lib.site.center.model

class HomeWebsiteModel {
    var picUrl: String? = null
    var name: String? = null
    var url: String = ""
    var clearWatermark: Boolean = false
    var hasInstruction: Boolean = false
    var containInstructionUrl: String = ""
}
