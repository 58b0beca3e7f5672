/*
 * Shows a small transparent popup that counts down from five seconds. Each tick value is
 * subtracted from the total and the whole seconds left go into tvCountTime. Reaching zero
 * dismisses the window, and any dismissal stops timeTask.
 */
package video.downloaderbrowser.app.widget.popupWindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.other.TimeTask

class CountTimePW(private val context: Context) : PopupWindow(context) {

    private val dismissListener = PopupWindow.OnDismissListener {
        timeTask.stop()
    }

    private val totalTime = 5 * 1000L
    val timeTask = TimeTask(1000)
    val timeListener = object : TimeTask.OnTimeTaskListener {

        override fun onTick(tick: Long?) {
            if (tick != null) {
                // Tick is taken as elapsed milliseconds: tick 3000 leaves 2000, shown as "2s", and
                // integer division shows 1500 as "1s".
                val remainder = totalTime - tick
                val tvCountTime = contentView.findViewById<TextView>(R.id.tvCountTime)
                tvCountTime.text = "${remainder / 1000}s"

                // Only an exact zero closes the window. A tick past 5000 leaves a negative
                // remainder and the window stays open.
                if (remainder == 0L) {
                    // 倒计时时间到了
                    dismiss()
                }
            }
        }
    }

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_count_time, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true

        // 设置背景透明
        setBackgroundDrawable(ColorDrawable(0))
        setOnDismissListener(dismissListener)
    }
}
