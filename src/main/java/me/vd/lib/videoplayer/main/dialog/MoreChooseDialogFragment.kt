/*
 * Shows the player's "more" side menu as a translucent full-screen dialog fragment, with a
 * captions row and audio-only, picture-in-picture and background-play entries. showDialog first
 * removes any instance under the same tag. It then passes the height through arguments and the
 * caption list, PIP flag and player type through plain fields, and attaches the callback after
 * show. When the view is created, the icons mirror MusicService flags and the captions row shows
 * the checked caption. A posted step then wires the entries, sizes the cover and slides the right
 * panel in. Taps forward index 0, 1 or 2 to MoreChooseCallback and dismiss, and EventBus caption
 * events refresh the captions row.
 */
package me.vd.lib.videoplayer.main.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import me.vd.lib.videoplayer.R
import me.vd.lib.videoplayer.api.bean.MediaCheckedData
import me.vd.lib.videoplayer.api.bean.MediaText
import me.vd.lib.videoplayer.main.background.music.MusicService
import me.vd.lib.videoplayer.main.player.event.MediaCheckedDataChangedEvent
import me.vd.lib.videoplayer.main.player.view.MediaPlayerType
import me.vd.lib.videoplayer.utils.MediaLogUtil
import me.vd.lib.videoplayer.utils.MediaNavigationBarUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MoreChooseDialogFragment : DialogFragment() {

    companion object {
        private const val DIALOG_FRAGMENT_TAG = "MoreChooseDialogFragment"

        /**
         * show commits its transaction later rather than at once, so the callback set just after
         * it is in place before any view or click exists; a null height is stored as 0, which
         * skips resizing.
         */
        fun showDialog(
            fragmentManager: FragmentManager,
            moreChooseCallback: MoreChooseCallback?,
            height: Int? = 0,
            listCaptions:ArrayList<out MediaCheckedData>,
            hasPIP:Boolean = false,
            playerType: MediaPlayerType?
        ) {
            dismissDialog(fragmentManager)
            val transaction = fragmentManager.beginTransaction()
            val moreChooseDialogFragment = MoreChooseDialogFragment()
            val bundle = Bundle()
            bundle.putInt(HEIGHT, height ?: 0)
            moreChooseDialogFragment.arguments = bundle
            moreChooseDialogFragment.listCaptions = listCaptions
            moreChooseDialogFragment.hasPIP = hasPIP
            moreChooseDialogFragment.playerType = playerType
            moreChooseDialogFragment.show(transaction, DIALOG_FRAGMENT_TAG)
            moreChooseDialogFragment.registerCallback(moreChooseCallback)
        }

        /**
         * Looks up the fragment under DIALOG_FRAGMENT_TAG and dismisses it; when none is found,
         * nothing is dismissed.
         */
        fun dismissDialog(fragmentManager: FragmentManager) {
            val transaction = fragmentManager.beginTransaction()
            val oldMoreChooseDialogFragment =
                fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG)
            if (oldMoreChooseDialogFragment != null) {
                transaction.remove(oldMoreChooseDialogFragment)
                (oldMoreChooseDialogFragment as DialogFragment).dismiss()
            }
            transaction.addToBackStack(null)
        }

        /**
         * resetViewHeight reads the literal "height", which matches this key.
         */
        const val HEIGHT = "height"
    }

    private var moreChooseCallback: MoreChooseCallback? = null
    /**
     * Only the type of the first element decides whether the captions row is shown at all.
     */
    private var listCaptions:List<MediaCheckedData>? = null
    private var playerType: MediaPlayerType? = null
    private var hasPIP = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        // Registration here is paired with unregistration in onDestroy, so onMessageEvent receives
        // events for the whole fragment lifetime.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window animation is set before the layout is inflated, so the dialog enters with the
        // left-in style.
        dialog?.window?.let {
            it.setWindowAnimations(R.style.animate_left_in_dialog)
        }
        return inflater.inflate(R.layout.lib_media_player_more, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MediaNavigationBarUtil.hideSystemUI(dialog?.window)
        initView(view)

        requireView().findViewById<FrameLayout>(R.id.flLeft).setOnClickListener {
            dismiss()
        }
    }

    private fun initView(view:View){
        initCaptions(view)
        initMenu(view)

        // flRight starts hidden and is made visible in the posted block of resetViewHeight, so the
        // right-in animation starts from an invisible panel.
        requireView().findViewById<FrameLayout>(R.id.flRight).visibility = View.INVISIBLE

        resetViewHeight(requireView().findViewById<LinearLayout>(R.id.layoutPlayerCover))

        // A tap on the root outside the panels closes the menu, and dismissAllowingStateLoss keeps
        // this working even after state is saved.
        view.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun initMenu(view: View){
        // The top menu and its divider appear only when the caller said picture-in-picture is
        // available.
        if(hasPIP) {
            requireView().findViewById<View>(R.id.ll_captions_divider).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_top_menu).visibility = View.VISIBLE
        }else {
            requireView().findViewById<View>(R.id.ll_captions_divider).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_top_menu).visibility = View.GONE
        }

        // The icons show the current MusicService flags each time the view is built; they are not
        // refreshed while the menu is open.
        if(MusicService.needBackPlayer) {
            requireView().findViewById<ImageView>(R.id.background_play_img).setImageResource(R.mipmap.icon_video_player_right_more_play_background_active)
        }else {
            requireView().findViewById<ImageView>(R.id.background_play_img).setImageResource(R.mipmap.icon_video_player_right_more_play_background)
        }

        if(MusicService.isAudioPlayer) {
            requireView().findViewById<ImageView>(R.id.play_audio_img).setImageResource(R.mipmap.icon_video_player_right_more_play_audio_only_active)
        }else {
            requireView().findViewById<ImageView>(R.id.play_audio_img).setImageResource(R.mipmap.icon_video_player_right_more_play_audio_only)
        }
    }

    private fun initCaptions(view: View){
        // Without a context the fragment is not attached, and the getString and getColor calls
        // below would fail.
        if(context == null) return

        val capList = this.listCaptions

        if(capList == null || capList.isEmpty()) {
            view.findViewById<LinearLayout>(R.id.ll_captions).visibility = View.GONE
            return
        }

        val firstItem = capList[0]

        if(firstItem !is MediaText) {
            view.findViewById<LinearLayout>(R.id.ll_captions).visibility = View.GONE
        }else{
            view.findViewById<LinearLayout>(R.id.ll_captions).visibility = View.VISIBLE

            // pos is the index of the first checked MediaText. Index 0 is treated as "captions
            // off" in white, and any later index shows the item's name in yellow. For example,
            // with [off, English, French] and French checked, pos is 2 and "French" appears in
            // yellow. If nothing is checked, the text keeps its layout default.
            var pos = 0
            for (item in capList) {
                if (item is MediaText && item.checked) {
                    if (pos == 0) {
                        view.findViewById<TextView>(R.id.tv_current_caption).text =
                            requireContext().getString(R.string.lib_media_player_captions_off)
                    } else {
                        view.findViewById<TextView>(R.id.tv_current_caption).text = item.name
                    }
                    view.findViewById<TextView>(R.id.tv_current_caption).setTextColor(ContextCompat.getColor(requireContext(), if(pos == 0) R.color.lib_media_player_color_white else R.color.lib_media_player_color_yellow))
                    break
                }
                pos++
            }

            // The callback runs before dismiss, because onDismiss clears moreChooseCallback.
            view.findViewById<LinearLayout>(R.id.ll_captions).setOnClickListener {
                moreChooseCallback?.handleClickCaption()
                dismissAllowingStateLoss()
            }
        }

    }


    /**
     * The event's data is only checked for its type; the row is rebuilt from listCaptions, so it
     * reflects the change only if the items of that same list were updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventTab:MediaCheckedDataChangedEvent) {
        if (view != null && eventTab.mediaCheckedData is MediaText) {
            initCaptions(requireView())
        }
    }

    /**
     * dp转px
     */
    private fun dp2px(dp: Int): Int {
        // applyDimension multiplies by the screen density and toInt truncates; for example, 10 dp
        // at density 2.0 gives 20 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            this.requireContext().resources.displayMetrics
        ).toInt()
    }

    private fun resetViewHeight(view:View) {
        // PLAYER_STYLE_1 centers llRight in its parent and every other type pins it to the top;
        // the cast needs llRight's parent to be a FrameLayout.
        if(playerType == MediaPlayerType.PLAYER_STYLE_1) {
            val layoutParams = requireView().findViewById<LinearLayout>(R.id.llRight).layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER
            requireView().findViewById<LinearLayout>(R.id.llRight).layoutParams = layoutParams
        }else {
            val layoutParams = requireView().findViewById<LinearLayout>(R.id.llRight).layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.TOP
            requireView().findViewById<LinearLayout>(R.id.llRight).layoutParams = layoutParams
        }

        // Posting defers this work until the view is attached and laid out, so requireView and the
        // layout params are ready.
        view.post {
            val height = arguments?.getInt("height") ?: 0
            // Only a positive height resizes the cover and tints flRight; the menu rows are wired
            // and flRight is shown and animated in either case.
            createView()
            if (height > 0) {
                // The height is assigned as raw pixels; for example, 600 makes the cover 600 px
                // tall, and null layout params leave the size unchanged.
                val layoutParams = view.layoutParams
                    layoutParams?.apply {
                        this.height = height
                    }
                if (layoutParams != null) {
                    view.layoutParams = layoutParams
                }
                view.requestLayout()

                // The translucent control-panel color is applied only when a height was given.
                requireView().findViewById<FrameLayout>(R.id.flRight).background = ContextCompat.getDrawable(requireActivity(), R.color.lib_media_player_control_panel_alpha)
            }

            requireView().findViewById<FrameLayout>(R.id.flRight).visibility = View.VISIBLE
            val startRightInAnim = AnimationUtils.loadAnimation(view.context, R.anim.right_in)
            requireView().findViewById<FrameLayout>(R.id.flRight).startAnimation(startRightInAnim)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The title feature must be requested before the dialog's content is set, which is why
            // it is done here while the dialog is created.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    private fun createView() {

        // These listeners are attached only inside the posted block, so the entries do not respond
        // to taps until it runs; each tap is logged through UIEventClicker only when one is set.
        requireView().findViewById<LinearLayout>(R.id.play_audio).setOnClickListener {
            // 仅播放音频
            onChooseItem(0)
            MediaLogUtil.UIEventClicker?.checkTitleMore("play_audio")
        }



        requireView().findViewById<LinearLayout>(R.id.pipMode).setOnClickListener {
            // 画中画
            onChooseItem(1)
            MediaLogUtil.UIEventClicker?.checkTitleMore("PIP Mode")
        }

        requireView().findViewById<LinearLayout>(R.id.background_play).setOnClickListener {
            // 后台播放
            onChooseItem(2)
            MediaLogUtil.UIEventClicker?.checkTitleMore("background_play")
        }
    }

    /**
     * @param item 0 - 仅音频
     * 1 - 画中画
     * 2 - 后台播放
     */
    private fun onChooseItem(item: Int) {
        // The index is forwarded before dismiss, since dismiss leads to onDismiss, which drops the
        // callback.
        moreChooseCallback?.onChooseItem(item)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Clearing the callback stops later taps or events from reaching the caller and drops the
        // reference once the menu closes.
        moreChooseCallback = null
        super.onDismiss(dialog)
    }

    private fun registerCallback(moreChooseCallback: MoreChooseCallback?) {
        this.moreChooseCallback = moreChooseCallback
    }
}
