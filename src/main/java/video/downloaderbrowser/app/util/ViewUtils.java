/*
 * Adds transparent dividers to a RecyclerView as item decorations, so the dividers work as
 * spacing; also hides the soft keyboard. Each divider helper builds a Paint whose stroke width
 * sets the gap and whose colour is transparent, and gives it to a divider builder.
 */
package video.downloaderbrowser.app.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import video.downloaderbrowser.app.util.itemdecoration.FlexibleDividerDecoration;
import video.downloaderbrowser.app.util.itemdecoration.HorizontalDividerItemDecoration;
import video.downloaderbrowser.app.util.itemdecoration.VerticalDividerItemDecoration;

public class ViewUtils {

    /**
     *@param widthDp 分割线宽度
     */
    public static void addHorizontalDivider(RecyclerView recyclerView, int widthDp) {
        // A null view is ignored, and no decoration is added.
        if (recyclerView == null)
            return;

        Paint paint = new Paint();
        // The value reaches the Paint without conversion, so passing 8 sets a stroke width of 8.
        paint.setStrokeWidth(widthDp);
        // Because the colour is transparent, the divider takes up space but draws nothing visible.
        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        HorizontalDividerItemDecoration itemDecoration =
                new HorizontalDividerItemDecoration.Builder(recyclerView.getContext())
                        .paint(paint)
                        .build();
        // Decorations accumulate, so calling this twice on the same view adds two gaps.
        recyclerView.addItemDecoration(itemDecoration);
    }


    /**
     * Rv 网格布局 item 的竖向透明分割线
     */
    public static void addVerticalDivider(RecyclerView recyclerView, int widthDp) {
        if (recyclerView == null)
            return;

        Paint paint = new Paint();
        paint.setStrokeWidth(widthDp);
        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        FlexibleDividerDecoration.Builder builder = new VerticalDividerItemDecoration.Builder(recyclerView.getContext());
        // 位置为 spanCount - 1 的 item 不画分割线
        builder.visibilityProvider = new FlexibleDividerDecoration.VisibilityProvider() {
            @Override
            public boolean shouldHideDivider(int position, RecyclerView recyclerView) {
                // Under any layout manager other than a grid, no divider is hidden.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int spanCount = layoutManager.getSpanCount();
                    // Only adapter position spanCount - 1 matches: with a spanCount of 3, position
                    // 2 is hidden, while positions 5 and 8 still get dividers.
                    if (spanCount == position + 1) {
                        return true;
                    }
                }
                return false;
            }
        };
        builder.showLastDivider = true;

        // The builder was created as a VerticalDividerItemDecoration.Builder, so this downcast
        // holds.
        VerticalDividerItemDecoration itemDecoration = ((VerticalDividerItemDecoration.Builder) builder).paint(paint).build();
        recyclerView.addItemDecoration(itemDecoration);
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so the method returns.
        if (activity == null || activity.getCurrentFocus() == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
