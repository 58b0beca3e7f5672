/*
 * Shows MediaCheckedData rows in a frameless full-screen dialog whose right pane slides in.
 * Tapping a row makes it the only checked row, reports it to the callback and closes the dialog.
 * showDialog first dismisses any dialog under the same tag, passes the rows and height through the
 * arguments, and keeps the callback in a field. onViewCreated reads the rows back and binds them
 * to Adapter, whose clicks go through onChooseItem. Tapping the left pane closes the dialog with
 * no choice, and the callback is dropped on dismiss.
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
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.videoplayer.R
import me.vd.lib.videoplayer.api.bean.MediaCheckedData
import me.vd.lib.videoplayer.utils.MediaNavigationBarUtil

/** Landscape single-choice list sliding in from the right. */
class SingleChooseDialogFragment : DialogFragment() {

    companion object {
        const val DATA = "data"
        const val HEIGHT = "height"
        private const val DIALOG_FRAGMENT_TAG = "SingleChooseDialogFragment"

        fun dismissDialog(fragmentManager: FragmentManager) {
            (fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG) as? DialogFragment)?.dismiss()
        }

        fun showDialog(fragmentManager: FragmentManager, listData: ArrayList<out MediaCheckedData>?, singleChooseCallback: SingleChooseCallback?, height: Int? = 0) {
            // Because a dialog with this tag is closed first, only one single-choice dialog is
            // shown at a time.
            dismissDialog(fragmentManager)
            val fragment = SingleChooseDialogFragment()
            fragment.arguments = Bundle().apply {
                // A null list is stored as an empty one and a null height as 0, so onViewCreated
                // always finds a list under DATA.
                putSerializable(DATA, listData ?: arrayListOf<MediaCheckedData>())
                putInt(HEIGHT, height ?: 0)
            }
            // The callback is only a field on this instance. A fragment rebuilt from saved state
            // starts with null, so its taps mark a row and close the dialog without reporting.
            fragment.singleChooseCallback = singleChooseCallback
            fragment.show(fragmentManager.beginTransaction(), DIALOG_FRAGMENT_TAG)
        }
    }

    private var singleChooseCallback: SingleChooseCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no frame and a translucent full-screen theme, the layout's two panes cover the
        // whole screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This sets the window's enter and exit animation; the right pane also gets its own
        // slide-in at the end of onViewCreated.
        dialog?.window?.setWindowAnimations(R.style.animate_left_in_dialog)
        return inflater.inflate(R.layout.lib_media_player_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MediaNavigationBarUtil.hideSystemUI(dialog?.window)
        view.findViewById<FrameLayout>(R.id.flLeft).setOnClickListener { dismiss() }
        val right = view.findViewById<FrameLayout>(R.id.flRight)
        right.background = ContextCompat.getDrawable(requireContext(), R.color.lib_media_player_control_panel_alpha)
        @Suppress("UNCHECKED_CAST")
        val items = (arguments?.getSerializable(DATA) as? ArrayList<MediaCheckedData>) ?: ArrayList()
        val manager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = manager
            adapter = Adapter(items)
            // Scrolls to the first checked row, for example row 4 gives scrollToPosition(4). Index
            // 0 needs no scroll, and -1 (nothing checked) fails the same > 0 test.
            items.indexOfFirst { it.checked }.takeIf { it > 0 }?.let { scrollToPosition(it) }
        }
        right.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.right_in))
    }

    private fun onChooseItem(index: Int, item: MediaCheckedData) {
        // The adapter has already cleared every row's flag, so exactly one row in the dialog's
        // list ends up checked. The callback gets that row's index in the list.
        item.checked = true
        singleChooseCallback?.onChooseItem(index, item)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Once the dialog closes, nothing can reach the callback through this fragment.
        singleChooseCallback = null
        super.onDismiss(dialog)
    }

    private inner class Adapter(private val items: ArrayList<MediaCheckedData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.lib_media_player_dialog_item, parent, false)
        ) {}

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val text = holder.itemView.findViewById<TextView>(R.id.textView)
            text.text = item.text
            // The checked row is drawn in the highlight color and every other row in white.
            text.setTextColor(if (item.checked) Color.parseColor("#FFAC33") else Color.WHITE)
            // Rows with null or empty text get no click listener, so they can't be chosen. The
            // listener is set again on every bind because row views are recycled.
            holder.itemView.setOnClickListener(if (item.text.isNullOrEmpty()) null else View.OnClickListener {
                items.forEach { it.checked = false }
                onChooseItem(position, item)
            })
        }
    }
}
