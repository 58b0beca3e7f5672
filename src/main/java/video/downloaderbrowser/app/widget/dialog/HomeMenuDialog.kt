/*
 * Shows a full-height bottom dialog holding a circular menu whose items open history, bookmarks,
 * settings, the store page or feedback. Every item tap, and any tap on the background, goes
 * through the overridden dismiss. That dismiss does not close at once: it starts the menu button's
 * collapse animator and registers this dialog as its finish listener. Only finishDismiss calls the
 * real super.dismiss. The dismissing flag keeps repeated taps from starting the animation twice.
 */
package video.downloaderbrowser.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.service.loader.ServicesLoader
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.other.GooglePlay
import video.downloaderbrowser.app.setting.SettingActivity
import video.downloaderbrowser.app.setting.feedback.FeedbackActivity
import video.downloaderbrowser.app.widget.CircleMenuButton

class HomeMenuDialog(mContext: Context? = null) : BottomFragmentDailog(), View.OnClickListener, CircleMenuButton.OnDismissFinishListener {

    private val context: Context? = mContext
    private var menuButton: CircleMenuButton? = null
    /**
     * True from the first dismiss call until finishDismiss runs; while set, further dismiss calls
     * return without doing anything.
     */
    private var dismissing = false

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_history -> {
                // If ServicesLoader returns no BrowserLibApi, the safe call skips navigation, but
                // the dialog is still dismissed below.
                ServicesLoader.load(BrowserLibApi::class.java)?.gotoHistory(v.context)
            }
            R.id.ll_bookmark -> {
                ServicesLoader.load(BrowserLibApi::class.java)?.gotoBookMark(v.context)
            }
            R.id.ll_setting -> {
                SettingActivity.start(v.context)
            }
            R.id.ll_rate_us -> {
                GooglePlay.openStorePage(v.context)
            }
            R.id.ll_feedback -> {
                FeedbackActivity.start(v.context)
            }
        }
        // Runs for every click, including ids not matched above, so any handled view closes the
        // menu through the animated path.
        dismiss()
    }

    override fun createContentView(): View {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_home_circle_menu, null, false)
        menuButton = view.findViewById(R.id.circleMenuButton)
        view.findViewById<LinearLayout>(R.id.ll_feedback).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_history).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_bookmark).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_rate_us).setOnClickListener(this)
        // Taps on the root layout outside the item rows also close the menu.
        view.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window dim is turned off and a translucent ColorDrawable is set as the window
        // background instead.
        dialog.window?.setDimAmount(0.0f)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0x33000000))
        return dialog
    }


    override fun getDialogHeight(): Int {
        // Makes the dialog fill the screen height, so the background tap area covers the whole
        // screen.
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getAnimationStyle(): Int {
        // Supplies no animation style resource; closing is animated by the menu button's animator
        // instead.
        return 0
    }

    override fun dismiss() {
        if (dismissing) {
            return
        }

        dismissing = true
        // 先播放收起动画，动画结束后在 finishDismiss 中真正关闭
        menuButton?.onDismissFinishListener = this
        menuButton?.dismissAnimator?.start()
    }

    override fun finishDismiss() {
        // Performs the actual close; the flag is cleared afterwards so a later dismiss can animate
        // again.
        super.dismiss()
        dismissing = false
    }
}
