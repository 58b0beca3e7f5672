/*
 * Shows a full-screen, frameless dialog that lists MediaCheckedData entries in a RecyclerView and
 * reports a single choice. Callers go through showDialog. It first dismisses any dialog already
 * shown under the same tag. It then passes the list as a Serializable argument and registers the
 * callback after show(). Tapping a row with non-empty text does four things: it unchecks the rows
 * the adapter saw as checked, marks the tapped item, forwards its index and item to the callback,
 * and dismisses. Tapping anywhere else on the root view dismisses without a choice.
 */
package me.vd.lib.videoplayer.main.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import me.vd.lib.videoplayer.R
import me.vd.lib.videoplayer.api.bean.MediaCheckedData
import me.vd.lib.videoplayer.utils.MediaNavigationBarUtil

/**
 * 竖屏单选dialog
 */
class SingleChooseDialogFragmentPortrait : DialogFragment() {

    /**
     * Held only in a field, not in the arguments, so a fragment recreated by the system has no
     * callback and reports nothing.
     */
    private var singleChooseCallback: SingleChooseCallback? = null

    private fun registerCallback(singleChooseCallback: SingleChooseCallback?) {
        this.singleChooseCallback = singleChooseCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lib_media_player_dialog_portrait, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog already exists here because onCreateDialog runs before the view callbacks, so
        // its window can be passed.
        MediaNavigationBarUtil.hideSystemUI(dialog?.window)
        createRecycleView()
        // Row clicks are consumed by the row's TextView, so this root listener fires only for taps
        // outside the rows.
        view.setOnClickListener { dismiss() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.AnimBottomDialog
        // The 0.5 dim only shows because FLAG_DIM_BEHIND is added below.
        dialog.window?.attributes?.dimAmount = 0.5f
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return dialog
    }

    private fun createRecycleView() {
        val layoutManager = LinearLayoutManager(context)
        val itemArray = onCreateItem()
        val adapter = StringArrayAdapter(this, itemArray)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            setAdapter(adapter)
        }
        // This is read right after the adapter is set, before any layout pass. With no children
        // laid out it is -1. So any checked index of 0 or more causes a scroll, while no checked
        // item (indexOfFirst gives -1) causes none.
        val findVisible = layoutManager.findLastCompletelyVisibleItemPosition()
        val index = itemArray.indexOfFirst { it.checked }
        if (index > findVisible) { //如果选中了底部显示不出来的item 滑动到
            view!!.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(index)
        }
    }


    private fun onCreateItem(): ArrayList<MediaCheckedData> {
        // A missing argument, or one of another type, gives an empty list and so an empty dialog.
        val list = (arguments?.getSerializable(DATA) as? ArrayList<MediaCheckedData>)
        return list ?: arrayListOf()
    }


    private fun onChooseItem(index: Int, itemArray: MediaCheckedData) {
        // Sets the flag on the same object held by the adapter's list before the callback sees it.
        itemArray.checked = true
        singleChooseCallback?.onChooseItem(index, itemArray)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Cleared before super so no later click can reach the caller after dismissal.
        singleChooseCallback = null
        super.onDismiss(dialog)
    }

    class StringArrayAdapter(
        private val fragment: SingleChooseDialogFragmentPortrait,
        private val itemArray: ArrayList<MediaCheckedData>
    ) : RecyclerView.Adapter<StringArrayAdapter.ViewHolder>() {
        private val singleChooseColor = Color.parseColor("#FFAC33")
        /**
         * Records each position bound while checked. Rebinding the same row adds it again, but
         * duplicates only reset the flag twice.
         */
        private var singleValueIndexes: ArrayList<Int> = arrayListOf()

        class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lib_media_player_dialog_item_portrait, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Reset to black first because recycled views keep the colour from their previous row.
            val adapterItem = itemArray[position]
            holder.view.findViewById<TextView>(R.id.textView).text = adapterItem.text
            //clear color
            holder.view.findViewById<TextView>(R.id.textView).setTextColor(Color.BLACK)
            if (adapterItem.checked) {
                //add color
                holder.view.findViewById<TextView>(R.id.textView).setTextColor(singleChooseColor)
                singleValueIndexes.add(position)
            }
            // Rows with empty text get no listener, and the old one is removed, so a recycled view
            // cannot select the wrong item.
            if (!TextUtils.isEmpty(adapterItem.text)) {
                holder.view.findViewById<TextView>(R.id.textView).setOnClickListener {
                    clearChecked()
                    // Uses the position and item captured at bind time.
                    fragment.onChooseItem(position, adapterItem)
                }
            } else {
                holder.view.findViewById<TextView>(R.id.textView).setOnClickListener(null)
            }
        }

        override fun getItemCount(): Int {
            return itemArray.size
        }

        private fun clearChecked() {
            // Only positions seen as checked during binding are reset, so the tapped item ends up
            // the only one this adapter marked.
            singleValueIndexes.forEach { itemArray[it].checked = false }
            singleValueIndexes.clear()
        }
    }


    companion object {
        private const val DIALOG_FRAGMENT_TAG = "SingleChooseDialogFragmentPortrait"
        const val DATA = "data"
        const val HEIGHT = "height"
        fun dismissDialog(fragmentManager: FragmentManager) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            // The found fragment is cast to DialogFragment, so anything else stored under this tag
            // would throw.
            val currentFragment: Fragment? = fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG)
            if (currentFragment != null) {
                fragmentTransaction.remove(currentFragment)
                (currentFragment as DialogFragment).dismiss()
            }
            fragmentTransaction.addToBackStack(null)
        }

        fun showDialog(
            fragmentManager: FragmentManager,
            listData: ArrayList<out MediaCheckedData>,
            singleChooseCallback: SingleChooseCallback?,
            height: Int? = 0
        ) {
            // Keeps at most one such dialog under the tag before a new one is shown.
            dismissDialog(fragmentManager)
            val fragmentTransaction = fragmentManager.beginTransaction()
            val dialogFragment = SingleChooseDialogFragmentPortrait()
            val bundle = Bundle()
            bundle.putSerializable(DATA, listData)
            // A null height is stored as 0.
            bundle.putInt(HEIGHT, height ?: 0)
            dialogFragment.arguments = bundle
            dialogFragment.show(fragmentTransaction, DIALOG_FRAGMENT_TAG)
            // Safe to register after show() because the callback is first needed on a row click,
            // which happens only once the view exists.
            dialogFragment.registerCallback(singleChooseCallback)
        }
    }
}
