package me.vd.lib.videoplayer.api.bean

/** One source of a media item at a given quality. */
class MediaClarity(val name: String, val mediaUrl: String) : MediaCheckedData(name)
