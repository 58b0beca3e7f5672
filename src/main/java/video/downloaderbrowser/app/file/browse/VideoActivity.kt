/*
 * Plays one local video, taken from the "videoPath" intent extra, in a VideoView. The path is
 * loaded only after audio focus is granted, and a permanent focus loss pauses playback. The
 * lifecycle callbacks keep the screen on while resumed, pause on pause, and stop and release the
 * player and give back focus on destroy. The companion object stores a static media model and
 * shared path, and sends its playback requests to MediaPlayerLocalActivity instead of this
 * activity.
 */
package video.downloaderbrowser.app.file.browse

import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.view.WindowManager
import com.vd.lib_pub_sdk.utils.TimeUtil
import me.vd.lib.browser.base.BaseActivity
import me.vd.lib.file.manager.model.file.MediaModel
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.file.browse.player.video.VideoView
import video.downloaderbrowser.app.player.MediaPlayerLocalActivity

class VideoActivity : BaseActivity() {
    companion object {
        private var mediaModel: MediaModel? = null
        private var sharedVideoPath = ""

        fun setMediaModel(model: MediaModel?) {
            mediaModel = model
        }

        fun setSharedVideoPath(videoPath: String) {
            sharedVideoPath = videoPath
        }

        /** 开启视频播放 */
        fun startPlayback(context: Context, videoPath: String) {
            // Wraps the single path in a one-element playlist and starts at index 0.
            startPlaylistPlayback(context, arrayOf(videoPath), 0)
        }

        /** 播放列表 */
        fun startPlaylistPlayback(
            context: Context,
            playlist: Array<String>?,
            position: Int
        ) {
            MediaPlayerLocalActivity.launch(context, playlist, position)
        }
    }

    private var videoPath: String? = null
    private var audioManager: AudioManager? = null
    private var resumeTimestamp: Long = 0
    /**
     * Only AUDIOFOCUS_LOSS is handled, so transient losses and ducking requests leave the video
     * playing.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                findViewById<VideoView>(R.id.videoView).pause()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        videoPath = intent.getStringExtra("videoPath")
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // 获取到音频焦点后才开始播放
        when (audioManager?.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
            // When focus is refused, no path is set, so the view stays empty and nothing plays;
            // any other result code also falls through without loading.
            AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {}
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                findViewById<VideoView>(R.id.videoView).setVideoPath(videoPath)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val videoView = findViewById<VideoView>(R.id.videoView)
        // Playback is stopped before the underlying MediaPlayer is released, so the view is not
        // driving a released player.
        videoView.stopPlayback()
        videoView.mediaPlayer.release()
        // Focus is abandoned with the same listener instance that requested it, which is how
        // AudioManager matches the request.
        audioManager?.abandonAudioFocus(audioFocusListener)
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        resumeTimestamp = TimeUtil.getUTCTimestampLong()
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.videoView).pause()
        // Clearing the flag added in onResume lets the screen sleep again while the activity is
        // paused.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a rotation or resize, the video is re-fitted using its own current width and
        // height.
        findViewById<VideoView>(R.id.videoView)?.let { it.resizeVideo(it.videoWidth, it.videoHeight) }
    }
}
