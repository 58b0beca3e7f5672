/*
 * Implements ILoader with Glide. Every typed load overload funnels into one generic loadInto, and
 * loadImageAsBitmap delivers a decoded Bitmap to a callback instead of a view. Both paths turn
 * ImageLoadOptions into Glide RequestOptions through buildRequestOptions. That method sets
 * placeholder and error resources, sizing, memory and disk caching, and a list of bitmap
 * transformations.
 */
package me.dt.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import me.dt.imageloader.transformation.RoundedCornerTransformation
import java.io.File

class GlideImageLoader : ILoader {

    /**
     * Each overload only fixes the model type for callers, and all of them share the same generic
     * path.
     */
    override fun load(context: Context?, s: String?, view: View?, options: ImageLoadOptions?) {
        loadInto(context, s, view, options)
    }

    override fun load(context: Context?, file: File?, view: View?, options: ImageLoadOptions?) {
        loadInto(context, file, view, options)
    }

    override fun load(context: Context?, uri: Uri?, view: View?, options: ImageLoadOptions?) {
        loadInto(context, uri, view, options)
    }

    override fun load(context: Context?, bitmap: Bitmap?, view: View?, options: ImageLoadOptions?) {
        loadInto(context, bitmap, view, options)
    }

    override fun load(context: Context?, integer: Int?, view: View?, options: ImageLoadOptions?) {
        loadInto(context, integer, view, options)
    }

    override fun loadImageAsBitmap(
        context: Context?,
        model: Any?,
        callback: LoadResultCallback<Bitmap>,
        options: ImageLoadOptions?
    ) {
        // A null context or model returns without any callback.
        if (context == null || model == null) return
        val requestOptions = buildRequestOptions(options)
        Glide.with(context).asBitmap().load(model).apply(requestOptions)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    callback.onLoadSuccess(resource)
                }

                // The error drawable is dropped and the failure carries no exception, so callers
                // only learn that loading failed.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback.onLoadFailed(null)
                }
            })
    }

    /**
     * Returns silently when the context or model is null or when the view is not an ImageView; for
     * example, a TextView passed as the view loads nothing and gets no error.
     */
    private fun <T> loadInto(context: Context?, model: T?, view: View?, options: ImageLoadOptions?) {
        if (context == null || model == null || !(view is ImageView)) return
        // Without options Glide's defaults apply, and buildRequestOptions is not called.
        if (options == null) {
            Glide.with(context).load(model).into(view)
            return
        }
        val requestOptions = buildRequestOptions(options)

        val requestBuilder = when {
            options.isCenterCrop -> {
                Glide.with(context).asGif()
            }
            options.isAnimate -> {
                Glide.with(context).asBitmap()
            }
            else -> {
                Glide.with(context).asDrawable()
            }
        }
        requestBuilder.load(model).apply(requestOptions).into(view)
    }

    // 建造请求参数
    private fun buildRequestOptions(options: ImageLoadOptions?): RequestOptions {
        val requestOptions = RequestOptions()
        // Null options give an empty RequestOptions, which leaves every Glide default in place.
        if (options == null) return requestOptions
        // The value -1 marks width and height as unset.
        if (options.width != -1) {
            requestOptions.placeholder(options.width)
        }
        if (options.placeholder != null) {
            requestOptions.placeholder(options.placeholder)
        }
        if (options.height != -1) {
            requestOptions.error(options.height)
        }
        if (options.isFitCenter) {
            requestOptions.fitCenter()
        }
        if (options.isAsBitmap) {
            requestOptions.skipMemoryCache(true)
        }
        if (options.size != null) {
            requestOptions.override(options.size.width, options.size.height)
        }
        // 配置磁盘缓存
        if (options.diskCacheStrategy != ImageLoadOptions.DiskCacheStrategy.DEFAULT) {
            when (options.diskCacheStrategy) {
                ImageLoadOptions.DiskCacheStrategy.NONE -> requestOptions.diskCacheStrategy(
                    DiskCacheStrategy.NONE
                )
                ImageLoadOptions.DiskCacheStrategy.All -> requestOptions.diskCacheStrategy(
                    DiskCacheStrategy.ALL
                )
                ImageLoadOptions.DiskCacheStrategy.SOURCE -> requestOptions.diskCacheStrategy(
                    DiskCacheStrategy.DATA
                )
                ImageLoadOptions.DiskCacheStrategy.RESULT -> requestOptions.diskCacheStrategy(
                    DiskCacheStrategy.RESOURCE
                )
                else -> {
                }
            }
        }
        // 配置效果
        val transform = mutableListOf<Transformation<Bitmap>>()
        if (options.isCrossFade) {
            transform.add(CircleCrop())
        }
        if (options.isPreload) {
            transform.add(FitCenter())
        }
        if (options.isRetryOnError) {
            transform.add(CenterCrop())
        }
        // Corner rounding applies only for a positive radius. Rounding on all corners uses Glide's
        // RoundedCorners, and any other corner type uses RoundedCornerTransformation with that
        // type.
        if (options.cornerRadius > 0) {
            if (options.cornerType != RoundedCornerTransformation.CornerType.ALL) {
                transform.add(RoundedCornerTransformation(options.cornerRadius, options.cornerType))
            } else {
                transform.add(RoundedCorners(options.cornerRadius))
            }
        }
        // All collected transformations are passed in one transform call, which applies them in
        // list order; with an empty list the call is skipped.
        if (transform.size > 0) {
            requestOptions.transform(*transform.toTypedArray())
        }
        if (options.isCircleCrop) {
            requestOptions.circleCrop()
        }
        return requestOptions
    }
}
