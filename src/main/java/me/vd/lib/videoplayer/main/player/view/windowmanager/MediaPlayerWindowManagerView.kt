/*
 * Builds and drives the small floating video window: it inflates the window layout, moves the
 * player's render view into its surface container, and shows a loading animation, two cover
 * images, a play/pause button, a progress bar and a control panel that hides itself. The expected
 * order is bindPlayer, then start, with stop or end as playback halts and destroy last. The player
 * field set in bindPlayer is read by the timer, the progress updates and the cover loading. All
 * timed work goes through one main-looper Handler, and timer(false) cancels it.
 */
package me.vd.lib.videoplayer.main.player.view.windowmanager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView

import me.dt.imageloader.ImageLoadOptions
import me.dt.imageloader.ImageLoader
import me.vd.lib.videoplayer.R
import me.vd.lib.videoplayer.main.player.IPlayer
import me.vd.lib.videoplayer.utils.MediaLogUtil

/**
 * clickListener receives the close and full-screen clicks, because this class registers itself on
 * both buttons and forwards them in onClick.
 */
class MediaPlayerWindowManagerView(val context: Context, val renderView: View?, val clickListener: View.OnClickListener?) : View.OnClickListener {
    private val progressBar: LottieAnimationView
    private val seekBar: ProgressBar
    private val playButton: ImageView
    private val container: FrameLayout
    private val cover: ImageView
    private val cover1: ImageView
    val rootView: View

    private var player: IPlayer? = null
    private var playerData: MediaPlayerWindowManager.MediaPlayerWindowManagerInfo? = null
    private val controlPanel: View
    /**
     * Keeps track of the view now inside the container, so that setRenderView can detach it before
     * attaching a new one.
     */
    private var attachedRenderView: View? = renderView

    /**
     * Bound to the main looper, so the posted runnables change views on the UI thread.
     */
    private var handler = Handler(Looper.getMainLooper())
    private val visibleInterval = 2500L
    /**
     * Runs once, visibleInterval (2.5 s) after timer(true), and hides the control panel.
     */
    private val visible = object : Runnable {
        override fun run() {
            timerViewTask()
        }

    }
    private val tickerInterval = 1000L
    /**
     * Refreshes the progress bar, then posts itself again every 1000 ms until timer(false) removes
     * it.
     */
    private val ticker = object : Runnable {
        override fun run() {
            timerTextTask()
            handler.postDelayed(this, tickerInterval)
        }

    }

    init {
        // Inflated with no parent; the caller adds rootView to its window.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.lib_media_player_window_exo, null)
        controlPanel = rootView.findViewById(R.id.mediaRootControl)
        progressBar = rootView.findViewById(R.id.progress)
        progressBar.setAnimation("lib_player_anim_loading.json")

        seekBar = rootView.findViewById(R.id.seekBarProgress)
        playButton = rootView.findViewById(R.id.ivPlay)
        container = rootView.findViewById(R.id.surface_container)
        cover = rootView.findViewById(R.id.cover)
        cover1 = rootView.findViewById(R.id.cover1)
        ImageLoader.load(this.context, playerData?.getCover(), cover, ImageLoadOptions.Builder().apply {
            setPlaceholder(ColorDrawable(ContextCompat.getColor(context, R.color.exo_black_opacity_30)))
        }.build())

        val ivClose: View = rootView.findViewById(R.id.ivClose)
        ivClose.setOnClickListener(this)

        val ivFull: View = rootView.findViewById(R.id.ivFull)
        ivFull.setOnClickListener(this)

        val containerParent = rootView.findViewById<View>(R.id.mediaRootContainer)
        // Returning false leaves the touch unconsumed, so child views still get it, while each
        // touch toggles the control panel.
        containerParent.setOnTouchListener {view, event ->
            touch()
            false
        }

        // A view can have only one parent, and adding one that is still attached throws
        // IllegalStateException, so the render view is detached first.
        if (renderView?.parent != null) {
            (renderView.parent as ViewGroup).removeView(renderView)
            MediaLogUtil.log("Player: showfloat $renderView parent remove ")
        } else {
            MediaLogUtil.log("Player: showfloat $renderView parent null ")
        }
        renderView?.let {
            // -1 is MATCH_PARENT, so the render view fills the container.
            container.addView(renderView, ViewGroup.LayoutParams(-1, -1))
        }
    }

    /**
     * 绑定播放器以及数据信息
     */
    fun bindPlayer(player: IPlayer?, data: MediaPlayerWindowManager.MediaPlayerWindowManagerInfo?) {
        // The cover shown here is read from player.mediaFileInfo, not from data.
        this.player = player
        this.playerData = data
        progress(true)
        showCover(true)
    }

    /**
     * The timer only starts ticking if the player already reports isPlaying; otherwise the bar is
     * refreshed once.
     */
    fun start() {
        showCover(false)
        progress(false)
        timer(true)
        play(true)
    }

    /**
     * 进度条
     */
    fun progress(progress: Boolean) {
        progressBar.visibility = if (progress) View.VISIBLE else View.GONE
        // Every call hides cover1, the end-of-playback image that end() shows.
        cover1.visibility = View.GONE
    }

    /**
     * 封面
     */
    fun showCover(isShow: Boolean) {
        if (isShow) {
            // The image is loaded again each time the cover is shown, so it follows whichever
            // player is bound.
            ImageLoader.load(context, player?.mediaFileInfo?.cover, cover, ImageLoadOptions.Builder().apply {
                setPlaceholder(ColorDrawable(ContextCompat.getColor(context, R.color.exo_black_opacity_30)))
            }.build())
        }
        cover.visibility = if (isShow) View.VISIBLE else View.GONE
     }


    fun stop() {
        showCover(false)
        progress(false)
        play(false)
        timer(false)
    }

    /**
     * Stops everything, then loads the same cover into cover1 and shows it over the window.
     */
    fun end() {
        stop()

        ImageLoader.load(context, player?.mediaFileInfo?.cover, cover1, ImageLoadOptions.Builder().apply {
            setPlaceholder(ColorDrawable(ContextCompat.getColor(context, R.color.exo_black_opacity_30)))
        }.build())
        cover1.visibility = View.VISIBLE
    }


    /**
     * Cancels both runnables before removing the render view, so no pending tick touches the
     * player afterwards.
     */
    fun destroy() {
        timer(false)
        container.removeAllViews()
    }

    private fun timer(isStart: Boolean) {
        // Existing callbacks are removed before posting; without this, each call would start
        // another ticker loop. For example, two calls would refresh the bar twice per second.
        if (isStart && player != null && player!!.isPlaying) {
            handler.removeCallbacks(ticker)
            handler.removeCallbacks(visible)
            handler.post(ticker)
            handler.postDelayed(visible, visibleInterval)
        } else {
            handler.removeCallbacks(ticker)
            handler.removeCallbacks(visible)
            // After cancelling, one final refresh makes the bar show the position where playback
            // stopped.
            timerTextTask()
        }
    }

    private fun timerTextTask() {
        // With no player, max and progress both become 0. With totalTime 90000 and currentTime
        // 45000, the bar is half filled.
        seekBar.max = player?.totalTime?.toInt() ?: 0
        seekBar.progress = player?.currentTime?.toInt() ?: 0
    }

    private fun timerViewTask() {
        controlPanel.visibility = View.GONE
    }

    /**
     * 播放按钮
     */
    private fun play(isPlay: Boolean) {
        // Each click sets the opposite icon and listener and then calls the player, so the button
        // always shows the action it will perform next.
        if (isPlay) {
            playButton.setImageResource(R.drawable.icon_video_player_wm_pause)
            playButton.setOnClickListener {
                play(false)
                player?.pause()
                MediaLogUtil.UIEventClicker?.clickPause()
            }
        } else {
            playButton.setImageResource(R.drawable.icon_video_player_wm_play)
            playButton.setOnClickListener {
                play(true)
                player?.start()
                MediaLogUtil.UIEventClicker?.clickPlay()
            }
        }
    }

    private fun touch() {
        // Showing the panel calls timer(true), which re-arms the 2.5 s auto-hide; hiding it stops
        // the ticker.
        if (controlPanel.visibility == View.VISIBLE) {
            controlPanel.visibility = View.GONE
            timer(false)
        } else {
            controlPanel.visibility = View.VISIBLE
            timer(true)
        }
    }

    fun log(msg: String?) {
        MediaLogUtil.log("MediaLogUtil-view:$msg")
    }

    /**
     * 关闭及全屏按钮
     */
    override fun onClick(v: View?) {
        clickListener?.onClick(v)
    }

    fun setRenderView(playerRenderView: View?) {
        // Both the old view and the new one are detached from any parent before the new one is
        // added, so it is safe to pass the view that is already attached.
        attachedRenderView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
        }
        playerRenderView?.let { r ->
            if (r.parent != null) {
                (r.parent as ViewGroup).removeView(r)
            }
        }
        playerRenderView?.let {
            container.addView(it, ViewGroup.LayoutParams(-1, -1))
        }
        attachedRenderView = playerRenderView
    }

}
