/*
 * Says whether a share sends the media file itself or a link to it.
 */
package me.vd.lib.videoplayer.api.bean

enum class MediaShareType { FILE, LINK }
