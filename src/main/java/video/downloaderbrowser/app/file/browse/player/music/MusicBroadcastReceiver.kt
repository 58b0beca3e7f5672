/*
 * Turns notification button broadcasts, keyed by action string, into calls on the shared
 * VDMusicPlayer. Play toggles between pause and play, pre and next step through the list, and
 * close tears the player down and tells its listeners.
 */
package video.downloaderbrowser.app.file.browse.player.music

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MusicBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a null action returns at once without doing anything.
        when (intent?.action ?: return) {
            "ACTION_PLAY" -> {
                if (VDMusicPlayer.getInstance().isPlaying()) {
                    VDMusicPlayer.getInstance().pause()
                } else {
                    VDMusicPlayer.getInstance().play()
                }
            }
            "ACTION_PRE" -> {
                VDMusicPlayer.getInstance().previous()
            }
            "ACTION_NEXT" -> {
                VDMusicPlayer.getInstance().next()
            }
            "ACTION_CLOSE" -> {
                // 关闭播放器并通知所有监听者
                VDMusicPlayer.getInstance().apply {
                    // Teardown order: pause, then reset and release the MediaPlayer, then mark the
                    // player as unprepared.
                    this.pause()
                    this.mediaPlayer.reset()
                    this.mediaPlayer.release()
                    this.isPrepared = false
                    // Listeners are notified before the list is cleared; MusicService's listener
                    // reacts to onClose by calling stopSelf.
                    this.listeners.onEach {
                        it.onClose()
                    }
                    // After clearing, no view or service gets further callbacks until it calls
                    // addListener again.
                    this.listeners.clear()
                }
            }
        }
    }
}
