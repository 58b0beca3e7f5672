/*
 * Contract that gives row-binding helpers the adapter and its list, with empty default playback
 * hooks.
 */
package me.vd.lib.file.manager.ui.adapter

import me.vd.lib.file.manager.model.file.MediaModel

interface AdapterController {

    val adapter: FileAdapter

    val listDatas: List<MediaModel>
        get() = adapter.listDatas


    fun playVideo(data: MediaModel) {

    }

    fun playAudio(data: MediaModel) {

    }

}
