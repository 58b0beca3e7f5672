/*
 * Adds a coloured gap after every RecyclerView item: getItemOffsets reserves px below or to the
 * right of each child, and onDraw, which runs before the children are drawn, fills that reserved
 * strip with the paint colour.
 */
package me.vd.lib.browser.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

object ViewUtils {
    /** A line of the given colour and height under each row. */
    @JvmStatic
    fun addHorizonDecorationToRecyclerView(rv: RecyclerView, color: Int, px: Int) = rv.addItemDecoration(GapDecoration(color, px, true))

    /** A line of the given colour and width right of each item. */
    @JvmStatic
    fun addVertialDecorationToRecyclerView(rv: RecyclerView, color: Int, px: Int) = rv.addItemDecoration(GapDecoration(color, px, false))

    private class GapDecoration(color: Int, private val px: Int, private val horizontal: Boolean) : RecyclerView.ItemDecoration() {
        private val paint = Paint().apply { this.color = color }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (horizontal) outRect.bottom = px else outRect.right = px
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount) {
                val v = parent.getChildAt(i)
                // The strip spans the child's width from its bottom edge down px pixels, e.g.
                // bottom 100 and px 2 fill 100 to 102.
                if (horizontal) c.drawRect(v.left.toFloat(), v.bottom.toFloat(), v.right.toFloat(), (v.bottom + px).toFloat(), paint)
                else c.drawRect(v.right.toFloat(), v.top.toFloat(), (v.right + px).toFloat(), v.bottom.toFloat(), paint)
            }
        }
    }
}
