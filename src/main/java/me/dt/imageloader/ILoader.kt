/*
 * Declares image loading into a view for five model types (String, File, Uri, Bitmap and Int),
 * each with optional ImageLoadOptions. It also declares loading any model as a Bitmap that is
 * delivered to a LoadResultCallback.
 */
package me.dt.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import java.io.File

interface ILoader {
    fun load(context: Context?, s: String?, view: View?, options: ImageLoadOptions?)
    fun load(context: Context?, file: File?, view: View?, options: ImageLoadOptions?)
    fun load(context: Context?, uri: Uri?, view: View?, options: ImageLoadOptions?)
    fun load(context: Context?, bitmap: Bitmap?, view: View?, options: ImageLoadOptions?)
    fun load(context: Context?, integer: Int?, view: View?, options: ImageLoadOptions?)

    fun loadImageAsBitmap(context: Context?, model: Any?, callback: LoadResultCallback<Bitmap>, options: ImageLoadOptions?)
}
