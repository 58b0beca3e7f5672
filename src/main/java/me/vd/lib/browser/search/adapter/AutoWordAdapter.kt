/*
 * Shows suggestion strings as rows of a recycler list; each row displays its text and reports a
 * tap, by row position, to an optional listener that the owner sets.
 */
package me.vd.lib.browser.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter
import me.vd.lib.browser.R

class AutoWordAdapter(dataList: MutableList<String>, val context: Context) : EasySingleRvAdapter(dataList) {

    var onItemClickListner: OnItemClickListner? = null

    /**
     * A null holder or a null item skips binding, so that row keeps the text and click handler it
     * was bound with before.
     */
    override fun onBindData(holder: EasyRViewHolder?, obj: Any?, position: Int) {
        val data = obj as String?
        holder?.let {
            data?.let {
                holder.convertView.findViewById<TextView>(R.id.tv_autoword_txt).text = data
                holder.convertView.setOnClickListener {
                    onItemClickListner?.onClickItem(position)
                }
            }
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.adapter_auto_word_item, parent, false)
    }


    interface OnItemClickListner {
        fun onClickItem(position: Int)
    }
}
