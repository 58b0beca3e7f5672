/*
 * Wraps one item view and caches its child views by id, so an id that is found is looked up only
 * once.
 */
package me.vd.lib.ui.widget.recyclerview.easyadapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder over one item view; child views found by id are cached.
 */
public class EasyRViewHolder<T> extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public EasyRViewHolder(View itemView) {
        super(itemView);
    }

    public View getConvertView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V retrieveView(int id) {
        View view = views.get(id);
        // A missing id stores null, which this check treats as absent, so that id is searched
        // again on the next call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked: asking for the wrong view type fails at the caller's assignment.
        return (V) view;
    }
}
