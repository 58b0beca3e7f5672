/*
 * Holds a titled list of website tabs, with a readable string form.
 */
package me.vd.lib.site.center.model

class WebsiteCentre {
    var title: String = ""
    var websiteTabs: List<WebsiteTabInfo> = mutableListOf()

    override fun toString(): String {
        return "title = " + title + "websiteTabs = " + websiteTabs.toString()
    }
}
