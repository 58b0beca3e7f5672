/*
 * Tags a media location as a local file or a web source, along with the prefix it starts with; the
 * "http" prefix also matches https.
 */
package me.vd.lib.videoplayer.api.bean

enum class MediaFileType(val schema: String) { FILE("file://"), HTTP("http") }
