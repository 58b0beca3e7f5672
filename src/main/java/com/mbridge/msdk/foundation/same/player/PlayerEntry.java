/*
 * Bundles a media player with its source URL, download links and preparation state. The prepared
 * flag and the prepared callback are read and written under one lock, so the flag update and the
 * callback lookup cannot interleave.
 */
package com.mbridge.msdk.foundation.same.player;

import android.media.MediaPlayer;

import com.mbridge.msdk.download.DownloadListener;
import com.mbridge.msdk.download.DownloadManager;

/**
 * package with player and player arguments
 */
public final class PlayerEntry {

    public MediaPlayer player;
    public String      url;
    public DownloadListener key;
    public DownloadManager  owner;
    /**
     * Unlike prepared, this flag is volatile only and is never taken under lock.
     */
    public volatile boolean ready;

    volatile MediaPlayer.OnPreparedListener listener;

    /**
     * Guards prepared and listener. PlayerEntryPreparedListener reads both under this same lock.
     */
    Object lock = new Object();

    /**
     * Within this package, only PlayerEntryPreparedListener sets this to true.
     */
    volatile boolean prepared = false;

    public final boolean isPrepared() {
        synchronized (lock) {
            return prepared;
        }
    }

    /**
     * While onPrepared is running under the lock, this call waits, so the callback sees either the
     * old listener or the new one, never a partial change.
     */
    public final void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        synchronized (lock) {
            listener = l;
        }
    }
}
