/*
 * Connects to the given browser service and, once connected, builds a controller from the session
 * token, forwards its metadata and playback changes to every registered listener, and subscribes
 * to the browser's root so loaded children reach onChildrenLoaded. connect() must run first: until
 * the connection callback fires, transportControls is null and mediaController throws.
 * disconnect() drops both controller and browser, so a later connect() builds a fresh browser.
 * Subclasses hook onConnected, onDisconnected and onChildrenLoaded.
 */
package me.vd.lib.audio.player.client

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat

/** Connects to a MediaBrowserServiceCompat, subscribes to its root and hands out its controller. */
open class MediaBrowserHelper(private val context: Context, private val serviceClass: Class<out MediaBrowserServiceCompat>) {
    private var mediaBrowser: MediaBrowserCompat? = null
    private var controller: MediaControllerCompat? = null
    /**
     * Listeners stay registered across disconnect() and receive state again after the next
     * connection.
     */
    private val callbacks = ArrayList<MediaControllerCompat.Callback>()

    val mediaController: MediaControllerCompat
        get() = controller ?: throw IllegalStateException("MediaController is null")

    val transportControls: MediaControllerCompat.TransportControls?
        get() = controller?.transportControls

    private val subscription = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            this@MediaBrowserHelper.onChildrenLoaded(parentId, children)
        }
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) = callbacks.forEach { it.onMetadataChanged(metadata) }
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = callbacks.forEach { it.onPlaybackStateChanged(state) }
        // A destroyed session reaches listeners as a null playback state.
        override fun onSessionDestroyed() {
            callbacks.forEach { it.onPlaybackStateChanged(null) }
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // Returns early when disconnect() has already cleared the browser.
            val browser = mediaBrowser ?: return
            val c = MediaControllerCompat(context, browser.sessionToken)
            controller = c
            c.registerCallback(controllerCallback)
            // Replays the current state so listeners registered before the connection see it at
            // once.
            callbacks.forEach {
                it.onMetadataChanged(c.metadata)
                it.onPlaybackStateChanged(c.playbackState)
            }
            this@MediaBrowserHelper.onConnected(c)
            browser.subscribe(browser.root, subscription)
        }
    }

    fun connect() {
        // Repeat calls while a browser exists do nothing, so only one connection is made.
        if (mediaBrowser == null) {
            mediaBrowser = MediaBrowserCompat(context, ComponentName(context, serviceClass), connectionCallback, null).also { it.connect() }
        }
    }

    fun disconnect() {
        controller?.unregisterCallback(controllerCallback)
        controller = null
        mediaBrowser?.disconnect()
        mediaBrowser = null
        onDisconnected()
    }

    fun registerCallback(callback: MediaControllerCompat.Callback) {
        callbacks.add(callback)
        // If already connected, a new listener gets the current metadata and state at once;
        // otherwise it waits for onConnected to replay them.
        controller?.let {
            callback.onMetadataChanged(it.metadata)
            callback.onPlaybackStateChanged(it.playbackState)
        }
    }

    protected open fun onConnected(mediaController: MediaControllerCompat) {}

    protected open fun onDisconnected() {}

    protected open fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {}
}
