/*
 * Adapter where every row comes from createItemView, and onBindData receives both the item and its
 * position. Each mutator changes mListData first and then notifies RecyclerView, with
 * notifyDataSetChanged for whole-list changes and notifyItemRemoved for single removals.
 */
package me.dt.libbase.base.view.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout adapter over its own copy of the list it is given.
 */
@SuppressWarnings("unchecked")
public abstract class EasySingleRvAdapter extends RecyclerView.Adapter<EasyRViewHolder> {
    /**
     * Raw list that holds items of any type; it is not final, so a subclass may replace it.
     */
    protected List mListData = new ArrayList();

    public EasySingleRvAdapter(List<?> listData) {
        if (listData != null) mListData.addAll(listData);
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract void onBindData(EasyRViewHolder holder, Object data, int position);

    @Override
    public EasyRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EasyRViewHolder(createItemView(parent, viewType));
    }

    @Override
    public void onBindViewHolder(EasyRViewHolder holder, int position) {
        onBindData(holder, mListData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    public void clear() {
        mListData.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<?> list) {
        if (list != null) mListData.addAll(list);
        notifyDataSetChanged();
    }

    public void replaceAll(List<?> list) {
        mListData.clear();
        // addAll sends the notify, so replaceAll signals one change after both clearing and
        // refilling.
        addAll(list);
    }

    /**
     * No range check: an out-of-range position throws IndexOutOfBoundsException from the list.
     */
    public void remove(int position) {
        mListData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes the first element equal to data by equals; an absent item leaves the list unchanged.
     */
    public void remove(Object data) {
        int position = mListData.indexOf(data);
        if (position >= 0) remove(position);
    }
}
