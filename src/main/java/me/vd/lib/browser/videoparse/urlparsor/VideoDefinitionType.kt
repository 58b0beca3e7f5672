/*
 * Two definition levels, each with its short label, SD or HD.
 */
package me.vd.lib.browser.videoparse.urlparsor

enum class VideoDefinitionType(val definitionTypeName: String) {
    NORMAL("SD"),
    HIGH("HD")
}
