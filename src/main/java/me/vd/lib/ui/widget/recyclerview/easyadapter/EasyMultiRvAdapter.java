/*
 * Keeps its own copy of the items and leaves view creation, view types and binding to subclass
 * hooks, each given the item at a position. Every change method here ends with
 * notifyDataSetChanged. The list returned by getData is the live one, so edits made through it
 * need their own notice.
 */
package me.vd.lib.ui.widget.recyclerview.easyadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list with several view types; subclasses create the item views and bind the data.
 */
public abstract class EasyMultiRvAdapter<T> extends RecyclerView.Adapter<EasyRViewHolder<?>> {
    protected List<T> listData;

    /**
     * A null list gives an empty copy, so listData starts non-null.
     */
    public EasyMultiRvAdapter(List<? extends T> list) {
        listData = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public abstract int getMultiItemViewType(int position, Object data);

    public abstract View createItemView(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindData(EasyRViewHolder<?> holder, Object data, int position);

    @NonNull
    @Override
    public EasyRViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EasyRViewHolder<T>(createItemView(parent, viewType));
    }

    @Override
    public void onBindViewHolder(@NonNull EasyRViewHolder<?> holder, int position) {
        onBindData(holder, listData.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return getMultiItemViewType(position, listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public List<T> getData() {
        return listData;
    }

    public void replaceAll(List<? extends T> list) {
        // Copying before clear stops replaceAll(getData()) from wiping its own source, so the
        // items are kept.
        List<T> copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
        listData.clear();
        listData.addAll(copy);
        notifyDataSetChanged();
    }

    public void clear() {
        listData.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<? extends T> list) {
        // Unlike the constructor and replaceAll, this method does not treat a null list as empty.
        listData.addAll(list);
        notifyDataSetChanged();
    }
}
