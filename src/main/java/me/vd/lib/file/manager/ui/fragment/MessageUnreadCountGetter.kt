package me.vd.lib.file.manager.ui.fragment

/** Implemented by a host activity that knows the user's unread message count (badge of the file list menu). */
interface MessageUnreadCountGetter {
    fun getUnreadMessageCount(): Int
}
