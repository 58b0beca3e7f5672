package me.vd.lib.file.manager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import me.vd.lib.file.manager.R

/**
 * Bottom bar of edit mode: move to (or out of) the private folder, share, delete. A disabled item
 * is dimmed but still reports its tap, so the caller can explain why. With app:moveOut (the private
 * folder's bar) the move item reads "Move out" and there is no share item.
 */
class FileBottomLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnItemClickListener {
        fun onMoveFileClick()
        fun onShareFileClick()
        fun onDeleteFileClick()
    }

    open class OnItemClickListenerAdapter : OnItemClickListener {
        override fun onMoveFileClick() {}
        override fun onShareFileClick() {}
        override fun onDeleteFileClick() {}
    }

    var lockEnable = true
        private set
    var shareEnable = true
        private set
    private var listener: OnItemClickListener? = null
    private val moveView: View
    private val shareView: View

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.lib_file_manager_view_file_bottom, this, true)
        moveView = findViewById(R.id.ll_move_file)
        shareView = findViewById(R.id.ll_share_file)
        moveView.setOnClickListener { listener?.onMoveFileClick() }
        shareView.setOnClickListener { listener?.onShareFileClick() }
        findViewById<View>(R.id.ll_delete_file).setOnClickListener { listener?.onDeleteFileClick() }
        val array = context.obtainStyledAttributes(attrs, R.styleable.FileBottomLayout)
        if (array.getBoolean(R.styleable.FileBottomLayout_moveOut, false)) {
            findViewById<TextView>(R.id.tv_move_file).setText(R.string.files_move_out)
            shareView.visibility = View.GONE
        }
        array.recycle()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun changeMoveFileState(enable: Boolean) {
        lockEnable = enable
        moveView.alpha = if (enable) 1f else 0.4f
    }

    fun changeShareState(enable: Boolean) {
        shareEnable = enable
        shareView.alpha = if (enable) 1f else 0.4f
    }

    fun hideLockAndShare() {
        moveView.visibility = View.GONE
        shareView.visibility = View.GONE
    }
}
