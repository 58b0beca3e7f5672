/*
 * Binds the media rows of a file list and starts playback from them. Normal rows bind through a
 * CommonFileHolderHelper that is built on first use. Hidden rows are either collapsed or, when a
 * fragment tag was given, bound through a FileContainerHolderHelper. Playing a video builds a
 * playlist of completed video downloads and opens VideoActivity at the chosen one. Playing audio
 * refills MusicAdapter's library with completed audio downloads and starts at the chosen track.
 */
package me.vd.master.file.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.ui.adapter.FileAdapter
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyRViewHolder
import video.downloaderbrowser.app.MainActivity
import video.downloaderbrowser.app.file.adapter.FileContainerHolderHelper
import video.downloaderbrowser.app.file.browse.VideoActivity
import video.downloaderbrowser.app.file.browse.player.music.MusicAdapter
import video.downloaderbrowser.app.home.search.download.DownloadActivity
import video.downloaderbrowser.app.util.getDownloadStatus

open class CommonFileAdapter @JvmOverloads constructor(listData:List<MediaModel>, context:Context, private var fragmentTag:Int=-1):FileAdapter(listData, context) {

    private var containerHelper: FileContainerHolderHelper? = null


    /**
     * Binding is skipped when the holder or item is null; the helper is created once, reused, and
     * handed the current selectModel on each bind.
     */
    override fun onBindData(holder: EasyRViewHolder<*>?, o: Any?, position: Int) {
        if (holder != null && o != null) {
            if (holderHelper == null) {
                holderHelper = CommonFileHolderHelper(context, this)
            }
            holderHelper!!.bindData(holder, o, selectModel)
        }


    }

    /**
     * With the default tag of -1 the row is collapsed to GONE; otherwise it stays visible and is
     * filled by the container helper, which is created on first use with this tag.
     */
    final override fun hideItemView(holder: EasyRViewHolder<*>, position: Int) {
        if (fragmentTag ==-1) {
            holder.convertView.visibility = View.GONE
        }else{
            holder.convertView.visibility = View.VISIBLE
            if(containerHelper == null){
                containerHelper = FileContainerHolderHelper(context,this,fragmentTag)
            }
            containerHelper!!.bindFileViewHolder(holder,position,selectModel)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView:RecyclerView){
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView:RecyclerView){
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Marks every item of listData as selected in the shared FileManager, then redraws all rows so
     * the change shows.
     */
    override fun selectAll() {
        FileManager.getInstance().addAllSelectMediaModel(listData)
        notifyDataSetChanged()
    }

    override val adapter: FileAdapter
        get() = this


    override fun playVideo(data:MediaModel){
        // With no list, the item plays alone from its local path, or from an empty path when it
        // has none.
        if(listData == null || listData!!.isEmpty()){
            VideoActivity.startPlayback(context, data.mediaLocalPath?:"")
        }else{

            var nowPlayIndex =-1
            // This local list shadows the adapter's listData, so the source is always reached as
            // this.listData.
            val listData = java.util.ArrayList<String>()
            var bean: MediaModel? = null
            // Only videos whose download status equals STATUS_COMPLETED join the playlist, so the
            // index counts just those: for [finished video, audio, pending video, finished video
            // that is data] the index is 1.
            for (i in this.listData!!.indices) {
                if (this.listData!![i].mediaType == "TYPE_MEDIA_VIDEO"){
                    // status 4: download finished
                    if(this.listData!![i].getDownloadStatus()==AbstractDownloadTask.STATUS_COMPLETED){
                        listData.add(this.listData!![i].mediaLocalPath?:"")
                        if(this.listData!![i].mediaId== data.mediaId){
                            nowPlayIndex = listData.size - 1
                            bean = this.listData!![i]
                        }
                    }
                }
            }

            // When data is not a completed video in the list, nothing is launched and
            // setMediaModel receives null.
            if (nowPlayIndex >= 0){
                VideoActivity.startPlaylistPlayback(context, listData.toTypedArray(),nowPlayIndex)
            }
            VideoActivity.setMediaModel(bean)
            // The shared path label comes from MainActivity's current file tab or is fixed for
            // DownloadActivity; any other context sets none.
            if (context is MainActivity){
                VideoActivity.setSharedVideoPath((context as MainActivity).getCurrentFileTabName())
            }else if(context is DownloadActivity){
                VideoActivity.setSharedVideoPath("download_page")
            }
        }
    }

    override fun playAudio(data: MediaModel){
        val listData = java.util.ArrayList<AudioModel>()
        for (i in this.listData!!.indices) {
            if (this.listData!![i].mediaType == "TYPE_MEDIA_AUDIO"){
                // status 4: download finished
                if(this.listData!![i].getDownloadStatus()==AbstractDownloadTask.STATUS_COMPLETED){
                    listData.add((this.listData!![i]) as AudioModel)
                }
            }
        }
        // The library is cleared before refilling so it holds only this list's completed audio.
        MusicAdapter.clearLibrary()
        for (ad in listData){
            MusicAdapter.addToLibrary(ad)
        }
        FileManager.getInstance().playingAudio = data
        val idx =  indexOfAudio(listData,data)
        MusicAdapter.startPlayerAtIndex(context, idx)
    }

    /**
     * Does a linear search by mediaId and returns 0 for an empty list, a null item or no match, so
     * playback then starts at the first track.
     */
    private fun indexOfAudio(lss:List<AudioModel>,aud:MediaModel?):Int{
        var idx = 0
        if(lss.isEmpty()||aud==null){
            return 0
        }
        for(f in lss){
            if(f.mediaId == aud.mediaId){
                return idx
            }
            idx+=1
        }
        return 0
    }

    override val listDatas: List<MediaModel>
        get() = super.listData

}
