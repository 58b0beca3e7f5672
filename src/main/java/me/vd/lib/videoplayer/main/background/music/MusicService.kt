/*
 * Runs an empty started service while the audio-only flag or the background-play flag is set, and
 * stops it once both are clear. Each companion call sets or clears a flag (closeAll clears both)
 * and then calls update, which starts or stops the service based on the flags. onStartCommand
 * checks the flags again, so a start that arrives after both were cleared stops the service at
 * once.
 */
package me.vd.lib.videoplayer.main.background.music

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/** Keeps the video player's sound going while the screen is left: audio-only and background play. */
class MusicService : Service() {
    companion object {
        @JvmStatic
        var isAudioPlayer = false
            private set

        @JvmStatic
        var needBackPlayer = false
            private set

        @JvmStatic
        fun startAudioPlayer(context: Context?) {
            isAudioPlayer = true
            update(context)
        }

        @JvmStatic
        fun closeAudiePlayer(context: Context?) {
            isAudioPlayer = false
            update(context)
        }

        @JvmStatic
        fun startBackPlayer(context: Context?) {
            needBackPlayer = true
            update(context)
        }

        @JvmStatic
        fun closeBackPlayer(context: Context?) {
            needBackPlayer = false
            update(context)
        }

        @JvmStatic
        fun closeAll(context: Context) {
            isAudioPlayer = false
            needBackPlayer = false
            update(context)
        }

        private fun update(context: Context?) {
            // A null context only changes the flags, and the service is left as it was.
            context ?: return
            val intent = Intent(context, MusicService::class.java)
            if (isAudioPlayer || needBackPlayer) context.startService(intent) else context.stopService(intent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!isAudioPlayer && !needBackPlayer) stopSelf()
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }
}
