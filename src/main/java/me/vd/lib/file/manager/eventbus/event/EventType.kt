package me.vd.lib.file.manager.eventbus.event

/** What happened to the private folder's files. */
enum class EventType { ADD, UPDATE, MOVE, DELETE }
