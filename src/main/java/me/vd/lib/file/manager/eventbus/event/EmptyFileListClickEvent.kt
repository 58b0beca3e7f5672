package me.vd.lib.file.manager.eventbus.event

/** Posted when the empty file list's prompt is tapped. */
class EmptyFileListClickEvent
