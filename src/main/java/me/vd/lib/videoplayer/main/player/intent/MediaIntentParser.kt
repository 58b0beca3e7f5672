/*
 * Holds the play list, the current index and the autoplay flag taken from the arguments Bundle,
 * and turns the current item into a MediaFileInfo for the linked player. The player sets itself as
 * player in setIntentParser. next and last move the index and call delegatePlay, which calls
 * prepare. singleChooseCallback supplies the dialog rows and applies a choice: a rate changes the
 * speed, a clarity reloads the item at the current time, and each choice is posted on EventBus.
 */
package me.vd.lib.videoplayer.main.player.intent

import android.os.Bundle
import me.vd.lib.videoplayer.api.bean.MediaCheckedData
import me.vd.lib.videoplayer.api.bean.MediaClarity
import me.vd.lib.videoplayer.api.bean.MediaPlayItem
import me.vd.lib.videoplayer.api.bean.MediaPlayItemInfo
import me.vd.lib.videoplayer.api.bean.MediaRate
import me.vd.lib.videoplayer.api.bean.MediaText
import me.vd.lib.videoplayer.main.VideoPlayerFragment
import me.vd.lib.videoplayer.main.dialog.SingleChooseCallback
import me.vd.lib.videoplayer.main.dialog.type.SingleChooseType
import me.vd.lib.videoplayer.main.player.IPlayer
import me.vd.lib.videoplayer.main.player.MediaSystemPlayer
import me.vd.lib.videoplayer.main.player.event.MediaCheckedDataChangedEvent
import me.vd.lib.videoplayer.main.player.mode.MediaFileInfo
import me.vd.lib.videoplayer.utils.MediaLogUtil
import org.greenrobot.eventbus.EventBus

/** Reads the play list from the fragment's arguments and feeds the player item by item. */
class MediaIntentParser(args: Bundle?) {
    val items: ArrayList<MediaPlayItem> = args?.getParcelableArrayList<MediaPlayItem>(VideoPlayerFragment.EXTRA_FILE_URLS) ?: arrayListOf()
    /**
     * Clamped into the list: with 3 items, 7 gives 2; a negative index gives 0; an empty list
     * gives 0 and a null playingItem.
     */
    var index: Int = (args?.getInt(VideoPlayerFragment.EXTRA_FILE_INDEX, 0) ?: 0).coerceIn(0, maxOf(items.size - 1, 0))
        private set
    val autoPlay: Boolean = args?.getBoolean(VideoPlayerFragment.EXTRA_PLAYER_AUTO_PLAY, false) ?: false
    var player: IPlayer? = null

    val playingItem: MediaPlayItem? get() = items.getOrNull(index)

    /**
     * A new object is built on every read.
     */
    val playingItemInfo: MediaPlayItemInfo? get() = playingItem?.let { MediaPlayItemInfo(it.mediaText, it.mediaRate) }

    val singleChooseCallback: SingleChooseCallback = object : SingleChooseCallback {
        override fun onCreateItem(type: SingleChooseType): ArrayList<out MediaCheckedData>? {
            val item = playingItem ?: return null
            return when (type) {
                // ArrayList copies the list but not the rows, so the rows are the item's own
                // objects.
                SingleChooseType.CLARITY -> ArrayList(item.clarity)
                SingleChooseType.RATES -> ArrayList(item.rates)
                // With no subtitles, no playing item, or any other type, the result is null rather
                // than an empty list.
                SingleChooseType.TEXT -> if (item.subtitles.isEmpty()) null else ArrayList(item.subtitles)
                else -> null
            }
        }

        override fun onChooseItem(index: Int, item: MediaCheckedData) {
            val playing = playingItem ?: return
            when (item) {
                is MediaRate -> {
                    // index is the row's position in the dialog, which matches the item's list
                    // because onCreateItem copied it in order. Only that row stays checked.
                    playing.rates.forEachIndexed { i, r -> r.checked = i == index }
                    (player as? MediaSystemPlayer)?.setSpeed(item.rate)
                    MediaLogUtil.UIEventClicker?.checkRates(item.text ?: "")
                }
                is MediaClarity -> {
                    playing.clarity.forEachIndexed { i, c -> c.checked = i == index }
                    // Saves the current time so the reload resumes there; for example, at 42000 ms
                    // the new source is prepared with progress 42000.
                    playing.defaultProgress = player?.currentTime
                    delegatePlay()
                    MediaLogUtil.UIEventClicker?.checkClarity(item.text ?: "")
                }
                is MediaText -> {
                    playing.subtitles.forEachIndexed { i, t -> t.checked = i == index }
                    MediaLogUtil.UIEventClicker?.checkTimedText(item.text ?: "")
                }
            }
            // Posted for every choice, including a type not handled above.
            EventBus.getDefault().post(MediaCheckedDataChangedEvent(item))
        }
    }

    /** Plays the current item from its saved position with the chosen speed. */
    fun delegatePlay() {
        val item = playingItem ?: return
        // The player's speed carries over once something was prepared; the item's chosen rate
        // applies to the first item.
        val current = player?.mediaFileInfo?.takeIf { it.mediaUrl != null }
        // For example, a first item with rate 1.5 plays at 1.5; a later item after setSpeed(2f)
        // plays at 2, whatever its own rate.
        val speed = current?.speedRate ?: item.mediaRate?.rate ?: 1f
        // The source is the clarity's URL, else the item's path. Headers are null, and
        // defaultProgress (0 when unset) is the start position.
        player?.prepare(
            MediaFileInfo(item.mediaId, item.mediaClarity?.mediaUrl ?: item.path, null, item.defaultProgress ?: 0L, speed, item.cover, item.mediaName)
        )
    }

    fun next(): Boolean {
        // At either end of the list nothing changes and false is returned; for example, next at
        // index 2 of 3 items returns false.
        if (index + 1 >= items.size) return false
        index++
        delegatePlay()
        return true
    }

    fun last(): Boolean {
        if (index <= 0) return false
        index--
        delegatePlay()
        return true
    }
}
