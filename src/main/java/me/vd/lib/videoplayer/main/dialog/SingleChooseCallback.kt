package me.vd.lib.videoplayer.main.dialog

import me.vd.lib.videoplayer.api.bean.MediaCheckedData
import me.vd.lib.videoplayer.main.dialog.type.SingleChooseType

/** Gives the rows of a single-choice dialog and takes the chosen one. */
interface SingleChooseCallback {
    fun onChooseItem(index: Int, item: MediaCheckedData)

    fun onCreateItem(type: SingleChooseType): ArrayList<out MediaCheckedData>? = null
}
