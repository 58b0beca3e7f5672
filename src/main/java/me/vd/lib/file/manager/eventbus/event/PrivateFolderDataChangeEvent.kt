package me.vd.lib.file.manager.eventbus.event

/** Posted when files were added to, moved out of or deleted from the private folder. */
class PrivateFolderDataChangeEvent(val data: Any? = null, val eventType: EventType, val extra: Any? = null)
