/*
 * Process-wide static registry of player entries keyed by video URL. put, get and hasPlayer work
 * on the map directly. release removes an entry and, when it is linked to a download manager,
 * detaches its listener and then stops and clears every task of that manager under the manager's
 * lock.
 */
package com.mbridge.msdk.foundation.same.player;

import com.mbridge.msdk.download.DownloadHelper;
import com.mbridge.msdk.download.DownloadListener;
import com.mbridge.msdk.download.DownloadManager;
import com.mbridge.msdk.download.DownloadTask;

import java.util.concurrent.ConcurrentHashMap;

/**
 * player cache
 */
public final class PlayerCache {

    /**
     * ConcurrentHashMap allows calls from several threads; a null URL or entry throws
     * NullPointerException.
     */
    private static final ConcurrentHashMap<String, PlayerEntry> cache =
            new ConcurrentHashMap<>();

    public static void put(String videoUrl, PlayerEntry entry) {
        cache.put(videoUrl, entry);
    }

    public static PlayerEntry get(String videoUrl) {
        return cache.get(videoUrl);
    }

    public static PlayerEntry release(String videoUrl) {
        // Removing first makes hasPlayer false while the teardown below is still running.
        PlayerEntry entry = cache.remove(videoUrl);
        // Entries without an owner or key are just removed and returned unchanged; an unknown URL
        // returns null.
        if (entry != null && entry.owner != null && entry.key != null) {
            final DownloadManager owner = entry.owner;
            final DownloadListener key = entry.key;
            DownloadHelper.removeListener(key);
            synchronized (owner.lock) {
                for (DownloadTask task:owner.tasks.values()) {
                    task.listeners.remove(key);
                }
            }
            synchronized (owner.lock) {
                for (DownloadTask task : owner.tasks.values()) {
                    // Each downloader's callback is cleared before stop() is called, and the
                    // downloader reference is dropped afterwards.
                    task.listeners.clear();
                    if (null != task.downloader) {
                        task.downloader.callback = null;
                        task.downloader.stop();
                        task.downloader = null;
                    }
                    task.progress.set(0);
                    // A cache file is deleted only if it is marked deletable and has no target.
                    if (null != task.cacheFile && task.deletable && task.target == null) {
                        task.cacheFile.file.delete();
                    }
                }
                // Every task of the owner is cleared, including tasks not started for this URL.
                owner.tasks.clear();
            }
            // The returned entry keeps its player and url but no longer links to the manager, key
            // or prepared listener.
            entry.key = null;
            entry.owner = null;
            entry.setOnPreparedListener(null);
        }
        return entry;
    }

    public static boolean hasPlayer(String videoUrl) {
        return cache.containsKey(videoUrl);
    }
}
