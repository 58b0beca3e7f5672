package me.vd.lib.videoplayer.api.bean

/** The caption and speed chosen for the playing item. */
class MediaPlayItemInfo(var mediaText: MediaText? = null, var mediaRate: MediaRate? = null)
