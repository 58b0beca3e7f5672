package me.vd.lib.file.manager.eventbus.event

/** Posted when the picture viewer shows another private picture. */
class PrivateFolderPicPositionChangeEvent(val position: Int)
