/*
 * Divider decoration whose subclasses choose the side. getItemOffsets reserves size() pixels
 * through setOffset, and onDraw paints the bounds rectangle of each visible child with the shared
 * Paint. Both go through hidden, so reserved space and drawing stay consistent. Three kinds of
 * child get no divider: a child without an adapter position, the last item when showLastDivider is
 * off, and any position the VisibilityProvider hides. The builder is self-typed, so chained calls
 * keep the subclass builder's type.
 */
package video.downloaderbrowser.app.util.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView divider drawn with a Paint; its thickness is the paint's stroke width. */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView recyclerView);
    }

    protected final Paint paint;
    protected final VisibilityProvider visibilityProvider;
    protected final boolean showLastDivider;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        paint = builder.paint != null ? builder.paint : new Paint();
        visibilityProvider = builder.visibilityProvider;
        showLastDivider = builder.showLastDivider;
    }

    protected int size() {
        // The stroke width is truncated with a floor of 1, so the default stroke of 0 still gives
        // a 1-pixel divider, and 2.7 gives 2.
        return Math.max(1, (int) paint.getStrokeWidth());
    }

    private boolean hidden(int position, RecyclerView parent) {
        if (position == RecyclerView.NO_POSITION) return true;
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With 5 items the last position is 4; for an empty adapter getItemCount() - 1 is -1,
        // which matches no child.
        if (!showLastDivider && adapter != null && position == adapter.getItemCount() - 1) return true;
        return visibilityProvider != null && visibilityProvider.shouldHideDivider(position, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hidden(parent.getChildAdapterPosition(view), parent)) outRect.set(0, 0, 0, 0);
        else setOffset(outRect, size());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hidden(parent.getChildAdapterPosition(child), parent)) c.drawRect(bounds(child, size()), paint);
        }
    }

    protected abstract void setOffset(Rect outRect, int size);

    protected abstract Rect bounds(View child, int size);

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {
        protected final Context context;
        protected Paint paint;
        public VisibilityProvider visibilityProvider;
        public boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public T paint(Paint paint) {
            this.paint = paint;
            return (T) this;
        }
    }
}
