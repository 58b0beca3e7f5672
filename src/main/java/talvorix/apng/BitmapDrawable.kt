/*
 * A Drawable that paints one fixed bitmap at its top-left corner without scaling, and reports the
 * bitmap's size as both its intrinsic and its minimum size.
 */
package talvorix.apng

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class BitmapDrawable : Drawable {
    private val bitmap: Bitmap

    constructor(
        bitmap: Bitmap
    ) : super() {
        this.bitmap = bitmap
    }

    override fun draw(canvas: Canvas) {
        // The bitmap is drawn at (0,0) with no Paint, so the drawable's bounds neither move nor
        // scale it.
        canvas.drawBitmap(
            bitmap,
            0f,
            0f,
            null
        )
    }

    /**
     * Alpha and color filter requests are ignored, so they have no effect on drawing.
     */
    override fun setAlpha(i: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    /**
     * TRANSLUCENT is returned whatever pixels the bitmap holds.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicWidth(): Int {
        return bitmap.width
    }

    override fun getIntrinsicHeight(): Int {
        return bitmap.height
    }

    override fun getMinimumWidth(): Int {
        return bitmap.width
    }

    override fun getMinimumHeight(): Int {
        return bitmap.height
    }
}
