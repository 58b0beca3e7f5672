/*
 * Registers an extra model loader with Glide so that album-art requests for audio files load as
 * image streams.
 */
package video.downloaderbrowser.app.util

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import me.vd.lib.file.manager.util.image.AudioAlbumArtModelLoader
import java.io.InputStream

/**
 * Adds the audio album-art loader to Glide's default loaders.
 */
@GlideModule
class LocalAppGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // prepend puts this loader ahead of those already registered for AudioCover to
        // InputStream, so it is tried first.
        registry.prepend(AudioAlbumArtModelLoader.AudioCover::class.java, InputStream::class.java, AudioAlbumArtModelLoader.Factory())
    }
}
