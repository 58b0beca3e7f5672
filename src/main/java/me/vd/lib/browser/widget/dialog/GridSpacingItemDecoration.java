/*
 * Gives each cell of a grid RecyclerView spacing based on its column, so gaps are split evenly
 * across the columns of a row. With includeEdge the outer edges get spacing too; without it only
 * the inner gaps do, and every row after the first gets a top gap.
 */
package me.vd.lib.browser.widget.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private boolean includeEdge;
    private int leftEdge;

    public GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    /**
     * Position modulo spanCount gives the column. For example, with spanCount 2, spacing 16 and no
     * edge, column 0 gets left 0 and right 8 and column 1 gets left 8 and right 0, leaving 16
     * between cells and nothing outside.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        // With edges, the same example gives column 0 left 16 and right 8, and column 1 left 8 and
        // right 16.
        if (includeEdge) {
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;

            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }
}
