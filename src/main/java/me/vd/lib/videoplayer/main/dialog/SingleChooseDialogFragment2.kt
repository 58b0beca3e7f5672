/*
 * Shows a full-screen translucent dialog whose right-hand panel slides in with a three-column grid
 * of MediaCheckedData items, and reports the one the user taps through a SingleChooseCallback.
 * showDialog first removes any instance under the shared tag, passes the list and a panel height
 * through the arguments bundle, then attaches the callback after show(). onViewCreated hides the
 * right panel and posts resetViewHeight, which applies the height, builds the grid only when the
 * height is positive, and then reveals and animates the panel. A tap unchecks the items the
 * adapter recorded as checked, marks the tapped one, calls back and dismisses; onDismiss then
 * drops the callback.
 */
package me.vd.lib.videoplayer.main.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.videoplayer.R
import me.vd.lib.videoplayer.api.bean.MediaCheckedData
import me.vd.lib.videoplayer.utils.MediaNavigationBarUtil

class SingleChooseDialogFragment2 : DialogFragment() {

    companion object {
        const val DATA = "data"
        const val HEIGHT = "height"
        private const val DIALOG_FRAGMENT_TAG = "SingleChooseDialogFragment2"

        /**
         * Finds the dialog by its shared tag and removes and dismisses it; when nothing is
         * registered under the tag, no fragment is touched.
         */
        fun dismissDialog(fragmentManager: FragmentManager) {
            val transaction = fragmentManager.beginTransaction()
            val fragment = fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG)
            if (fragment != null) {
                transaction.remove(fragment)
                (fragment as DialogFragment).dismiss()
            }
            transaction.addToBackStack(null)
        }

        /**
         * A null height is stored as 0, and any height that is not positive leaves the grid
         * without an adapter.
         */
        fun showDialog(
            fragmentManager: FragmentManager,
            listData: ArrayList<out MediaCheckedData>,
            singleChooseCallback: SingleChooseCallback?,
            height: Int? = 0
        ) {
            dismissDialog(fragmentManager)
            val transaction = fragmentManager.beginTransaction()
            val fragment = SingleChooseDialogFragment2()
            val args = Bundle()
            args.putSerializable(DATA, listData)
            args.putInt(HEIGHT, height ?: 0)
            fragment.arguments = args
            fragment.show(transaction, DIALOG_FRAGMENT_TAG)
            // The callback is kept only in a field, not in the arguments bundle, so it has to be
            // set on this instance directly rather than passed through the arguments.
            fragment.registerCallback(singleChooseCallback)
        }
    }

    private var singleChooseCallback: SingleChooseCallback? = null

    private fun registerCallback(singleChooseCallback: SingleChooseCallback?) {
        this.singleChooseCallback = singleChooseCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME with a translucent fullscreen theme lets the inflated layout cover the
        // whole screen without a dialog frame.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.run {
            window?.run {
                setWindowAnimations(R.style.animate_left_in_dialog)
            }
        }

        return inflater.inflate(R.layout.lib_media_player_dialog_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MediaNavigationBarUtil.hideSystemUI(dialog?.window)
        // The panel stays invisible until resetViewHeight has sized it, so it never shows before
        // the slide-in animation starts.
        requireView().findViewById<FrameLayout>(R.id.flRight).visibility = View.INVISIBLE
        val playCoverLayout: View = requireView().findViewById(R.id.layoutPlayerCover)
        resetViewHeight(playCoverLayout)

        // Tapping the left area closes the dialog without choosing, so the callback is not
        // invoked.
        requireView().findViewById<FrameLayout>(R.id.flLeft).setOnClickListener {
            dismiss()
        }
    }

    private fun resetViewHeight(view: View) {
        // Posting defers the work until the view is attached, so layoutParams and requireView()
        // are usable.
        view.post {
            val height = arguments?.getInt(HEIGHT) ?: 0
            // For example, a height of 600 makes the cover layout 600 px tall and fills the grid;
            // a height of 0 still reveals and animates the panel, but with no adapter and no
            // tinted background.
            if (height > 0) {
                val param = view.layoutParams
                param?.height = height
                if (param != null) {
                    view.layoutParams = param
                }
                view.requestLayout()

                createRecycleView()
                requireView().findViewById<FrameLayout>(R.id.flRight)
                    .background =
                    ContextCompat.getDrawable(requireActivity(), R.color.lib_media_player_control_panel_alpha)
            }
            requireView().findViewById<FrameLayout>(R.id.flRight).visibility = View.VISIBLE

            val slideUp = AnimationUtils.loadAnimation(view.context, R.anim.right_in)
            requireView().findViewById<FrameLayout>(R.id.flRight).startAnimation(slideUp)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 去除标题bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    private fun createRecycleView() {
        val gridLayoutManager = GridLayoutManager(context, 3)
        val items = onCreateItem()
        val adapter =
            StringArrayAdapter(
                this,
                items
            )
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            layoutManager = gridLayoutManager
            setAdapter(adapter)
        }

        // With no checked item the index is -1 and no scroll happens; if the layout has not placed
        // any children yet, the last visible position is also -1, so any checked item triggers the
        // scroll.
        val index = items.indexOfFirst { mediaCheckedData -> mediaCheckedData.checked }
        if (index > gridLayoutManager.findLastCompletelyVisibleItemPosition()) {
            requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(index)
        }
    }

    private fun onCreateItem(): ArrayList<MediaCheckedData> {
        // A missing argument, or one that is not an ArrayList, yields an empty list instead of
        // failing.
        return (arguments?.getSerializable(DATA) as? ArrayList<MediaCheckedData>) ?: ArrayList()
    }

    class StringArrayAdapter(
        private val fragment: SingleChooseDialogFragment2,
        private val itemArray: ArrayList<MediaCheckedData>
    ) : RecyclerView.Adapter<StringArrayAdapter.ViewHolder>() {
        // 单值选择颜色
        private val singleChooseColor = Color.parseColor("#FFAC33")

        /**
         * Positions of items that were checked when bound, so clearChecked can uncheck them before
         * a new pick is marked.
         */
        private val singleValueIndexes = arrayListOf<Int>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lib_media_player_dialog_item_2, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val adapterItem = itemArray[position]
            holder.itemView.findViewById<ImageView>(R.id.imageview).setImageResource(adapterItem.imageRId)
            holder.itemView.findViewById<TextView>(R.id.textView).text = adapterItem.text
            holder.itemView.findViewById<TextView>(R.id.textView).setTextColor(
                when (adapterItem.checked) {
                    true -> {
                        // Rebinding the same row can record its position again; clearChecked
                        // handles duplicates by simply setting false twice.
                        singleValueIndexes.add(position)
                        singleChooseColor
                    }

                    false -> {
                        Color.WHITE
                    }
                }
            )
            // Rows with null or empty text are not clickable, and their listener is cleared
            // explicitly because a recycled holder may still carry a previous row's listener.
            if (!adapterItem.text.isNullOrEmpty()) {
                holder.itemView.setOnClickListener {
                    // Clearing first means that, among the recorded positions, only the newly
                    // tapped item is left checked.
                    clearChecked()
                    fragment.onChooseItem(position, adapterItem)
                }
            } else {
                holder.itemView.setOnClickListener(null)
            }
        }

        override fun getItemCount() = itemArray.size

        private fun clearChecked() {
            singleValueIndexes.forEach {
                itemArray[it].checked = false
            }
            singleValueIndexes.clear()
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val view = view
        }
    }

    /**
     * Marks the item, notifies the caller with its grid position, then dismisses, which runs
     * onDismiss and releases the callback.
     */
    private fun onChooseItem(index: Int, mediaCheckedData: MediaCheckedData) {
        mediaCheckedData.checked = true
        singleChooseCallback?.onChooseItem(index, mediaCheckedData)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Dropping the callback on dismiss means the closed dialog keeps no reference to the
        // caller.
        singleChooseCallback = null
        super.onDismiss(dialog)
    }
}
