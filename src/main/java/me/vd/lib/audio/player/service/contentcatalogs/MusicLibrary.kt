/*
 * Keeps the library keyed by media id in a LinkedHashMap, so ids, browser items and the service's
 * queue follow the order of addMusicData calls. The service reads ids, paths and metadata from
 * here, and getMediaItems turns each entry into a playable browser item.
 */
package me.vd.lib.audio.player.service.contentcatalogs

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat

/** The audio files the player may queue, in the order they were added. */
object MusicLibrary {
    private val music = LinkedHashMap<String, MusicData>()
    private val favorites = LinkedHashSet<String>()

    @JvmStatic
    fun addMusicData(data: MusicData) {
        // Re-adding an id replaces its data but keeps its first position, since LinkedHashMap
        // insertion order ignores re-insertion.
        music[data.mediaId] = data
    }

    @JvmStatic
    fun clearMusicData() = music.clear()

    @JvmStatic
    fun getMediaIds(): ArrayList<String> = ArrayList(music.keys)

    /**
     * Favorites whose id is no longer in the library are left out.
     */
    @JvmStatic
    fun getFavoriteMediaIds(): ArrayList<String> = ArrayList(favorites.filter { music.containsKey(it) })

    @JvmStatic
    fun getMusicData(mediaId: String?): MusicData? = music[mediaId]

    /**
     * An empty URI is returned as null.
     */
    @JvmStatic
    fun getAlbumArtUri(mediaId: String?): String? = music[mediaId]?.albumArtUri?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun getMusicPath(mediaId: String?): String? = music[mediaId]?.musicPath

    @JvmStatic
    fun getMetadata(mediaId: String?): MediaMetadataCompat? {
        val data = music[mediaId] ?: return null
        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, data.mediaId)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, data.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, data.album)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, data.artist)
            .putString(MediaMetadataCompat.METADATA_KEY_GENRE, data.genre)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, data.duration)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, data.albumArtUri)
            .build()
    }

    @JvmStatic
    fun getMediaItems(): List<MediaBrowserCompat.MediaItem> = music.keys.mapNotNull { id ->
        getMetadata(id)?.let { MediaBrowserCompat.MediaItem(it.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE) }
    }
}
