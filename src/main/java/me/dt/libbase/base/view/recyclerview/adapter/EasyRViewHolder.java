/*
 * ViewHolder that only wraps a row view; getConvertView returns that same itemView.
 */
package me.dt.libbase.base.view.recyclerview.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EasyRViewHolder extends RecyclerView.ViewHolder {

    public EasyRViewHolder(View itemView) {
        super(itemView);
    }

    public View getConvertView() {
        return itemView;
    }
}
