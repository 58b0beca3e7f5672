package me.vd.lib.videoplayer.api.bean

import java.io.Serializable

/** One row of a single-choice list: its text, icon and whether it is the chosen one. */
open class MediaCheckedData(var text: String? = null, var checked: Boolean = false, var imageRId: Int = 0) : Serializable
