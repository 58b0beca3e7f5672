/*
 * Carries one menu action type together with the media's id, URL, headers, progress, speed and
 * cover, and every field may be null.
 */
package me.vd.lib.videoplayer.utils

import me.vd.lib.videoplayer.main.dialog.MoreChooseEventType

class MoreChsPlayEvent(
    val eventType: MoreChooseEventType?,
    val mediaId: String?,
    val mediaUrl: String?,
    val mediaHeader: Map<String, String>?,
    val progress: Long?,
    val speed: Float?,
    val cover: String?,
    val mediaName: String? = "",
    val author: String? = ""
)
