package me.vd.lib.file.manager.eventbus.event

/** Posted when the file list enters or leaves edit (multi-select) mode. */
class EditStateChangeEvent(val isSelect: Boolean)
