/*
 * Bottom-edge divider: each shown item gets size() extra pixels below it, and the divider is drawn
 * in that gap from the child's left edge to its right edge. The Builder binds the generic builder
 * type to itself, so paint() returns this Builder and build() can follow it in a chain.
 */
package video.downloaderbrowser.app.util.itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/** Divider below each item. */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected void setOffset(Rect outRect, int size) {
        outRect.set(0, 0, 0, size);
    }

    @Override
    protected Rect bounds(View child, int size) {
        return new Rect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
