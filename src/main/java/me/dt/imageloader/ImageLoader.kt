/*
 * Exposes ILoader as one shared object that forwards every call unchanged to a delegate loader, so
 * callers use ImageLoader without choosing an implementation.
 */
package me.dt.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import java.io.File

object ImageLoader : ILoader {
    /**
     * Stays null until the first call through getLoader.
     */
    private var imageLoader: ILoader? = null

    override fun load(context: Context?, s: String?, view: View?, options: ImageLoadOptions?) {
        getLoader().load(context, s, view, options)
    }

    override fun load(context: Context?, file: File?, view: View?, options: ImageLoadOptions?) {
        getLoader().load(context, file, view, options)
    }

    override fun load(context: Context?, uri: Uri?, view: View?, options: ImageLoadOptions?) {
        getLoader().load(context, uri, view, options)
    }

    override fun load(context: Context?, bitmap: Bitmap?, view: View?, options: ImageLoadOptions?) {
        getLoader().load(context, bitmap, view, options)
    }

    override fun load(context: Context?, integer: Int?, view: View?, options: ImageLoadOptions?) {
        getLoader().load(context, integer, view, options)
    }

    override fun loadImageAsBitmap(context: Context?, model: Any?, callback: LoadResultCallback<Bitmap>, options: ImageLoadOptions?) {
        getLoader().loadImageAsBitmap(context, model, callback, options)
    }

    /**
     * Creates the delegate on first use and reuses it afterwards. imageLoader is private and
     * assigned only here, so the delegate is always a GlideImageLoader.
     */
    private fun getLoader(): ILoader {
        if (imageLoader == null) {
            imageLoader = GlideImageLoader()
        }
        return imageLoader!!
    }
}
