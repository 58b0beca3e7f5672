package me.vd.lib.audio.player

import android.content.Context
import android.content.Intent
import me.vd.lib.audio.player.service.MusicService

/** Entry for the app: play the library from an index once it is filled. */
object AudioPlayerHelper {
    @JvmStatic
    fun startAudioPlayerLibraryIndexAfterDataReady(context: Context, index: Int) {
        context.startService(
            Intent(context, MusicService::class.java).setAction(MusicService.ACTION_PLAY_INDEX).putExtra(MusicService.EXTRA_INDEX, index)
        )
    }
}
