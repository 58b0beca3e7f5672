package me.vd.lib.videoplayer.api.bean

/** A caption track; the first row of a caption list is "off". */
class MediaText(val name: String, text: String? = name, val url: String? = null) : MediaCheckedData(text)
