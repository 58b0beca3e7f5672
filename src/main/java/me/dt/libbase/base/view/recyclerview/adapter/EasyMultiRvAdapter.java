/*
 * RecyclerView adapter over its own copy of a list, where a subclass maps each item to a view
 * type, builds the row view for that type and binds the item into it. RecyclerView calls
 * getItemViewType, then onCreateViewHolder with that type, then onBindViewHolder, and each of
 * these reads mListData by position.
 */
package me.dt.libbase.base.view.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows pick their layout by getViewType of the item.
 */
public abstract class EasyMultiRvAdapter<T> extends RecyclerView.Adapter<EasyRViewHolder> {
    /**
     * Final, so it is only cleared and refilled; the caller's list object is not kept after
     * construction or setData.
     */
    protected final List<T> mListData = new ArrayList<>();

    public EasyMultiRvAdapter(List<T> listData) {
        if (listData != null) mListData.addAll(listData);
    }

    public abstract int getViewType(Object data);

    public abstract View onCreateItemView(ViewGroup parent, int viewType);

    public abstract void onBindItem(EasyRViewHolder holder, Object data);

    @Override
    public int getItemViewType(int position) {
        return getViewType(mListData.get(position));
    }

    @Override
    public EasyRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EasyRViewHolder(onCreateItemView(parent, viewType));
    }

    @Override
    public void onBindViewHolder(EasyRViewHolder holder, int position) {
        onBindItem(holder, mListData.get(position));
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    public void setData(List<T> list) {
        mListData.clear();
        if (list != null) mListData.addAll(list);
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        // Out-of-range positions are ignored instead of throwing; notifyItemRemoved lets
        // RecyclerView update just that row.
        if (position < 0 || position >= mListData.size()) return;
        mListData.remove(position);
        notifyItemRemoved(position);
    }

    public void clearData() {
        mListData.clear();
        notifyDataSetChanged();
    }
}
