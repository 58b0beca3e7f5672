/*
 * Marks its entry prepared and forwards the player's prepared event to whatever listener the entry
 * holds at that moment.
 */
package com.mbridge.msdk.foundation.same.player;

import android.media.MediaPlayer;

public final class PlayerEntryPreparedListener implements MediaPlayer.OnPreparedListener {
    final  PlayerEntry    entry;

    public PlayerEntryPreparedListener(PlayerEntry entry) {
        this.entry = entry;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The listener runs while the entry lock is held, so setOnPreparedListener blocks until
        // the callback returns.
        synchronized (entry.lock) {
            entry.prepared = true;
            if (null != entry.listener) {
                entry.listener.onPrepared(mp);
            }
        }
    }
}
