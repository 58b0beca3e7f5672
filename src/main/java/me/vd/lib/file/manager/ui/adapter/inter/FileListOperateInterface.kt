package me.vd.lib.file.manager.ui.adapter.inter

/** A file list adapter that has a select mode and can select or unselect all its rows. */
interface FileListOperateInterface {
    var selectModel: Boolean
    fun selectAll()
    fun unSelectAll()
}
