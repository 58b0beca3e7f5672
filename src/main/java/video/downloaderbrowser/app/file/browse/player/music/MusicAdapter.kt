/*
 * Copies AudioModel items into the audio library's MusicLibrary and starts its player at an index.
 * Callers clear the library, add items, then start at an index into the list as it was built.
 */
package video.downloaderbrowser.app.file.browse.player.music

import android.content.Context
import me.vd.lib.audio.player.AudioPlayerHelper
import me.vd.lib.audio.player.service.contentcatalogs.MusicData
import me.vd.lib.audio.player.service.contentcatalogs.MusicLibrary
import me.vd.lib.file.manager.model.file.AudioModel

object MusicAdapter {

    @JvmStatic
    fun addToLibrary(model: AudioModel) {
        // mediaId and mediaLocalPath are forced with !!, so a model missing either one throws
        // NullPointerException; mediaAlbum fills three MusicData slots.
        MusicLibrary.addMusicData(
            MusicData(
                model.mediaId!!,
                model.mediaName,
                model.mediaAlbum,
                model.mediaAlbum,
                model.mediaAlbum,
                model.audioPlayTime,
                model.mediaLocalPath!!,
                "",
            )
        )
    }

    fun clearLibrary() {
        MusicLibrary.clearMusicData()
    }

    fun startPlayerAtIndex(context: Context, index: Int) {
        AudioPlayerHelper.startAudioPlayerLibraryIndexAfterDataReady(
            context,
            index,
        )
    }

}
