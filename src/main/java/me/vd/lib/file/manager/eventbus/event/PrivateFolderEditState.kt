package me.vd.lib.file.manager.eventbus.event

/** Posted by the private folder menu to toggle edit mode. */
class PrivateFolderEditState
