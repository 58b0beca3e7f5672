/*
 * Supplies the geometry for a divider on the right of each item. setOffset reserves size pixels to
 * the right of the item. bounds gives the strip just right of the child, from its top to its
 * bottom, so the strip lies inside that reserved gap. Instances come from Builder.build(), because
 * the constructor is protected.
 */
package video.downloaderbrowser.app.util.itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/** Divider right of each item. */
public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected void setOffset(Rect outRect, int size) {
        // Only the right inset is set, so a size of 4 leaves a 4-pixel gap after each item and
        // none above, below or to the left.
        outRect.set(0, 0, size, 0);
    }

    @Override
    protected Rect bounds(View child, int size) {
        // For a child spanning x 100..200 with size 4, the strip runs from x 200 to 204 over the
        // child's full height.
        return new Rect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
