/*
 * A foreground service that keeps audio playback alive and shows a custom notification with
 * previous, play, next and close buttons. Each start command requests audio focus, registers a
 * MusicBroadcastReceiver for the button actions, posts the notification and subscribes to
 * VDMusicPlayer. After that, player events redraw the notification, a close event stops the
 * service, and losing focus pauses the shared player. onDestroy unregisters the receiver, removes
 * the notification and listener, and gives back focus.
 */
package video.downloaderbrowser.app.file.browse.player.music

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import video.downloaderbrowser.app.MainActivity
import video.downloaderbrowser.app.R

class MusicService : Service() {

    /**
     * On API 26+, the same id both creates the channel and builds the notification, so the two
     * must match.
     */
    private val channelId = "me.vd.master.music_service"
    private val channelName = "music_service"
    private val player = VDMusicPlayer.getInstance()
    private var notificationViews: RemoteViews? = null

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MusicService::class.java)
            // startForegroundService obliges the service to call startForeground soon after;
            // showNotification in onStartCommand does that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else
                context.startService(intent)
        }
    }

    var audioManager: AudioManager? = null

    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                VDMusicPlayer.getInstance().pause()
            }
        }
    }

    /**
     * The service only supports being started; binding returns no binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The focus request's result is ignored, so the service goes on even when focus is denied.
        audioManager?.requestAudioFocus(audioFocusListener,  AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_PRE")
        intentFilter.addAction("ACTION_PLAY")
        intentFilter.addAction("ACTION_CLOSE")
        intentFilter.addAction("ACTION_NEXT")
        // These action strings must match the ones the receiver switches on and the ones
        // bindButtonIntents puts into the button intents.
        registerReceiver(musicBroadcastReceiver, intentFilter)

        showNotification()

        player.addListener(musicListener)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Close stops the service, and play, pause and completion redraw the notification; progress is
     * ignored so the notification is not rebuilt on every tick.
     */
    private val musicListener = object : VDMusicPlayer.OnMusicPlayListener{
        override fun onClose() {
            stopSelf()
        }
        override fun onComplete() {
            showNotification()
        }
        override fun onProgress(progress: Long) {
        }
        override fun onPlay() {
            showNotification()
            // Focus is requested again each time playback starts, because an earlier focus loss
            // may have paused the player.
            audioManager?.requestAudioFocus(audioFocusListener,  AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
        override fun onPause() {
            showNotification()
        }
    }

    /**
     * Kotlin runs property initializers at construction, so this receiver and musicListener exist
     * before onStartCommand uses them, even though they are declared below it.
     */
    private val musicBroadcastReceiver = MusicBroadcastReceiver()

    private fun showNotification() {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fresh RemoteViews is built on every call, so button intents and content are rebound
        // each time.
        notificationViews = RemoteViews(packageName, R.layout.notification_music)

        bindButtonIntents()

        updateNotificationContent()

        // 点击通知打开主页面
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // FLAG_CANCEL_CURRENT cancels the previous PendingIntent for this intent and replaces it
        // on each redraw.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        // API >= 26 必须使用 channelId 构造
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder = Notification.Builder(this, channelId).setCustomContentView(notificationViews).setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
            val notification = builder.build()
            // The channel is created on every call; creating a channel that already exists with
            // the same id does not add a second one.
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            channel.enableLights(false)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
            // Both branches post with the same fixed id, so each redraw replaces the one
            // foreground notification rather than adding another.
            startForeground(2624, notification)
        } else {
            // Before API 26 there are no channels, so the notification's fields are set directly
            // on the built object.
            val builder = Notification.Builder(this)
            val notification = builder.build()
            notification.contentView = notificationViews
            notification.flags = Notification.FLAG_ONGOING_EVENT
            notification.icon = R.mipmap.ic_launcher
            notification.priority = Notification.PRIORITY_LOW
            notification.vibrate = null
            // ONLY_ALERT_ONCE is ORed onto the ONGOING flag assigned above, so redraws do not
            // alert again.
            notification.flags = notification.flags or Notification.FLAG_ONLY_ALERT_ONCE
            notification.contentIntent = pendingIntent
            startForeground(2624, notification)
        }
    }

    private fun bindButtonIntents() {
        val preIntent = Intent("ACTION_PRE")
        // All four use request code 0 but different actions, so Intent.filterEquals treats them as
        // distinct and each button keeps its own PendingIntent.
        val prePendingIntent =
            PendingIntent.getBroadcast(this, 0, preIntent, 0)
        val playIntent = Intent("ACTION_PLAY")
        val playPendingIntent =
            PendingIntent.getBroadcast(this, 0, playIntent, 0)
        val nextIntent = Intent("ACTION_NEXT")
        val nextPendingIntent =
            PendingIntent.getBroadcast(this, 0, nextIntent, 0)
        val closeIntent = Intent("ACTION_CLOSE")
        val closePendingIntent =
            PendingIntent.getBroadcast(this, 0, closeIntent, 0)
        notificationViews?.setOnClickPendingIntent(R.id.ivAudioPlay, playPendingIntent)
        notificationViews?.setOnClickPendingIntent(R.id.ivAudioNext, nextPendingIntent)
        notificationViews?.setOnClickPendingIntent(R.id.ivAudioPre, prePendingIntent)
        notificationViews?.setOnClickPendingIntent(R.id.ivAudioClose, closePendingIntent)
    }

    /**
     * With no current audio, the name and play icon keep the layout defaults.
     */
    private fun updateNotificationContent() {
        val musicData = player.getCurrentAudio()
        if (musicData != null){
            notificationViews?.setTextViewText(R.id.tvAudioName, musicData.mediaName)
            // The button shows the pause icon while playing and the play icon otherwise, matching
            // what a tap on it will do.
            if (VDMusicPlayer.getInstance().isPlaying()) {
                notificationViews?.setImageViewResource(
                    R.id.ivAudioPlay,
                    R.mipmap.icon_music_play_card_pause
                )
            } else {
                notificationViews?.setImageViewResource(
                    R.id.ivAudioPlay,
                    R.mipmap.icon_music_play_card_play
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This assumes onStartCommand registered the receiver on this instance.
        unregisterReceiver(musicBroadcastReceiver)
        // Passing true also removes the notification.
        stopForeground(true)
        player.removeListener(musicListener)
        audioManager?.abandonAudioFocus(audioFocusListener)
    }

}
