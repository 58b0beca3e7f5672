/*
 * Hosts a VideoPlayerFragment in this activity. onCreate first removes any fragment already in the
 * player container. It then adds a fresh fragment whose arguments are filled from the launching
 * intent by putPlayerExtras, which subclasses may override. The new fragment is kept in
 * playerFragment for subclasses and cleared in onDestroy.
 */
package video.downloaderbrowser.app.player

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import me.vd.lib.videoplayer.main.VideoPlayerFragment
import video.downloaderbrowser.app.R

open class MediaPlayerActivity : AppCompatActivity() {
    protected var playerFragment: VideoPlayerFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_media_player_activity)

        //检测，移除上次已有的fragment
        var transaction = supportFragmentManager.beginTransaction()
        // When the activity is recreated, the framework restores the earlier fragment into this
        // container, so it is removed to keep only one player attached.
        var oldFragment = supportFragmentManager.findFragmentById(R.id.fragment_player)
        if (oldFragment != null) {
            transaction.remove(oldFragment)
        }
        transaction.commit()

        //加入播放器的fragment
        transaction = supportFragmentManager.beginTransaction()
        val playerFragment = VideoPlayerFragment()
        // A freshly constructed fragment normally has no arguments, so a new Bundle is used.
        var args = playerFragment.arguments
        if (args == null) {
            args = Bundle()
        }
        // putPlayerExtras fills and returns the same bundle it receives.
        playerFragment.arguments = putPlayerExtras(args)
        transaction.add(R.id.fragment_player, playerFragment)
        transaction.commit()
        this.playerFragment = playerFragment
    }

    open fun putPlayerExtras(args: Bundle): Bundle {
        args.putSerializable(
            VideoPlayerFragment.EXTRA_PLAYER_TYPE,
            intent.getSerializableExtra(VideoPlayerFragment.EXTRA_PLAYER_TYPE)
        )
        // The file index defaults to 0 when the intent lacks it.
        args.putInt(
            VideoPlayerFragment.EXTRA_FILE_INDEX,
            intent.getIntExtra(VideoPlayerFragment.EXTRA_FILE_INDEX, 0)
        )
        args.putSerializable(
            VideoPlayerFragment.EXTRA_PLAYER_TYPE,
            intent.getSerializableExtra(VideoPlayerFragment.EXTRA_PLAYER_TYPE)
        )
        // Auto-play stays off unless the intent sets it to true.
        args.putBoolean(
            VideoPlayerFragment.EXTRA_PLAYER_AUTO_PLAY,
            intent.getBooleanExtra(VideoPlayerFragment.EXTRA_PLAYER_AUTO_PLAY, false)
        )
        return args
    }

    override fun onDestroy() {
        super.onDestroy()
        playerFragment = null
    }
}
