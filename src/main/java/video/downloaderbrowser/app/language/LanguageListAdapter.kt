/*
 * RecyclerView adapter listing language codes, each row showing a localized name, a native name
 * and a checkbox. The checked row is the tapped code, or LanguageManager's current language before
 * any tap. A tap on a different row records it, notifies the listener and rebinds every row so
 * that only that one stays checked.
 */
package video.downloaderbrowser.app.language

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter

import video.downloaderbrowser.app.R

class LanguageListAdapter(
    listData: List<String>,
    private val context: Context
) :
    EasySingleRvAdapter(listData) {

    /**
     * Stays null until a row is tapped; set from outside, it overrides the manager's current
     * language.
     */
    var selectLanguage: String? = null
    var selectedListener: OnItemSelectedListener? = null
    override fun createItemView(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater
            .from(context).inflate(
                R.layout.holder_language,
                parent,
                false
            )
    }

    override fun onBindData(holder: EasyRViewHolder, data: Any?, position: Int) {
        val t = data as String
        var selected = selectLanguage
        if (selected == null) {
            selected = LanguageManager.instance.currentSelectLanguage
        }

        val itemView = holder.itemView
        val cb = itemView.findViewById<CheckBox>(R.id.cb)
        cb.isChecked = selected == t

        // When no resource id exists for the code, the label keeps whatever text the recycled row
        // last showed.
        LanguageManager.getLanguageStringResId(t)?.let {
            itemView.findViewById<TextView>(R.id.tv_language).setText(it)
        }


        itemView.findViewById<TextView>(R.id.tv_language_native).text =
            LanguageManager.getLanguageNativeString(t)

        holder.itemView.setOnClickListener(View.OnClickListener {
            selectLanguage(t)
        })
    }

    private fun selectLanguage(localCode: String) {
        // Tapping the already selected code does nothing, so the listener never gets a repeat.
        if (selectLanguage == localCode) {
            return
        }
        selectLanguage = localCode
        selectedListener?.onItemSelected(localCode)
        // Full rebind so the previously checked row is unchecked.
        notifyDataSetChanged()
    }

    interface OnItemSelectedListener {
        fun onItemSelected(localCode: String)
    }
}
