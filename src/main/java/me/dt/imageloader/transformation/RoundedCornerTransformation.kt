/*
 * Glide bitmap transformation that draws the source through a shader into a pooled bitmap of the
 * same size as one rounded rectangle, then paints plain rectangles over the edges whose corners
 * must stay square. Cache identity comes from ID, radius and cornerType, used alike by the disk
 * cache key, equals and hashCode.
 */
package me.dt.imageloader.transformation

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Rounds the corners named by cornerType with radius px; the other corners stay square.
 */
class RoundedCornerTransformation(private val radius: Int, private val cornerType: CornerType) : BitmapTransformation() {

    enum class CornerType { ALL, TOP, BOTTOM, LEFT, RIGHT }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = toTransform.width
        val h = toTransform.height
        // The output keeps the source size, not outWidth and outHeight; ARGB_8888 with alpha lets
        // the cut-off corners stay transparent.
        val out = pool.get(w, h, Bitmap.Config.ARGB_8888)
        out.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The CLAMP shader maps source pixels one to one onto the canvas, so each shape drawn with
        // this paint shows the matching part of the image.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(out)
        val r = radius.toFloat()
        val wf = w.toFloat()
        val hf = h.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, wf, hf), r, r, paint)
        // Squares over the corners that stay sharp.
        when (cornerType) {
            CornerType.ALL -> {}
            // TOP keeps the top corners round by refilling a strip of height r along the bottom
            // edge; for example, h 100 and r 20 fill y 80 to 100.
            CornerType.TOP -> canvas.drawRect(0f, hf - r, wf, hf, paint)
            CornerType.BOTTOM -> canvas.drawRect(0f, 0f, wf, r, paint)
            CornerType.LEFT -> canvas.drawRect(wf - r, 0f, wf, hf, paint)
            CornerType.RIGHT -> canvas.drawRect(0f, 0f, r, hf, paint)
        }
        // Detaches the output bitmap from the canvas before returning it.
        canvas.setBitmap(null)
        return out
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$radius$cornerType".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is RoundedCornerTransformation && other.radius == radius && other.cornerType == cornerType

    /**
     * Example: radius 8 with TOP adds 80 plus ordinal 1 to the ID hash.
     */
    override fun hashCode(): Int = ID.hashCode() + radius * 10 + cornerType.ordinal

    companion object {
        private const val ID = "me.dt.imageloader.transformation.RoundedCornerTransformation"
    }
}
