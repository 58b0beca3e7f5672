/*
 * Base for the private-folder tabs. It builds a vertical list backed by a PrivateFileAdapter, then
 * asks the subclass to load data. Between attach and destroy it listens on the default EventBus.
 * Change events either redraw the list in place or make the subclass reload it, and then refresh
 * the host activity's editor title bar. Subclasses supply loadData, reloadData, and a fragmentTag
 * that picks which selection set selectedItems reads.
 */
package me.vd.lib.file.manager.ui.fragment.privatefolder

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.eventbus.event.EventType
import me.vd.lib.file.manager.eventbus.event.PrivateFolderDataChangeEvent
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.file.manager.ui.BaseFragment
import me.vd.lib.file.manager.ui.activity.NewPrivateFolderActivity
import me.vd.lib.file.manager.ui.adapter.PrivateFileAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BasePrivateFragment : BaseFragment() {
    var adapter: PrivateFileAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without a parent, so layout params from the container are not
        // applied to its root.
        return inflater.inflate(R.layout.lib_file_manager_fragment_private_file, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvFile: RecyclerView = requireView().findViewById(R.id.rv_file)
        rvFile.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter is created only once and outlives view recreation. It starts empty and takes
        // its edit state from the host, which must be a NewPrivateFolderActivity or the cast
        // throws.
        if (adapter == null) {
            adapter = PrivateFileAdapter(emptyList(), context!!)
            adapter?.isEdit = (activity as NewPrivateFolderActivity).getEditState()
        }
        rvFile.adapter = adapter
        adapter?.notifyDataSetChanged()
        // This runs on every view creation, even when the adapter already holds data.
        loadData()
    }

    protected abstract fun loadData()
    protected abstract fun reloadData()
    abstract val fragmentTag: Int
    val isAllSelected: Boolean
        get() {
            if (adapter == null) return false
            return adapter?.isAllSelected() ?: false
        }
    /**
     * Selection is read from PrivateFolderManager by fragmentTag, not from this adapter.
     */
    val selectedItems: List<PrivateFile?>?
        get() = PrivateFolderManager.instant.getSelectedFile(fragmentTag)

    fun changeSelectedState(isAllSelected: Boolean) {
        adapter?.changeSelectedState(isAllSelected)
    }

    fun changeEditState(isEdit: Boolean) {
        adapter?.changeEditState(isEdit)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is paired with unregister in onDestroy, so events can arrive while no view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onDataChanged(event: PrivateFolderDataChangeEvent) {
        when (event.eventType) {
            EventType.ADD -> return
            EventType.UPDATE -> {
                adapter?.notifyDataSetChanged()
                (activity as NewPrivateFolderActivity).changeEditorTitleBarState()
                return
            }

            // Move and delete change which files exist, so the list is reloaded rather than just
            // redrawn.
            EventType.MOVE, EventType.DELETE -> {
                reloadData()
                (activity as NewPrivateFolderActivity).changeEditorTitleBarState()
            }
            else -> {}
        }
    }
}
