/*
 * Shows a full-screen "more options" dialog for the video player, with a three-column grid of
 * toggle-like menu entries, and forwards taps to a callback that the caller supplies. showDialog
 * builds the fragment and sets its player type, item info and caption flag directly on the
 * instance, then shows it and attaches the callback. When the view is created, the grid is built
 * from the player type, and the current speed and caption are pushed through the same handler that
 * receives EventBus updates. Each entry's state and label live on the MenuItem enum constants, so
 * every dialog instance in the process shares them and they survive between showings. Dismissal
 * clears the callback.
 */
package me.vd.lib.videoplayer.main.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.videoplayer.R
import me.vd.lib.videoplayer.api.bean.MediaPlayItemInfo
import me.vd.lib.videoplayer.api.bean.MediaRate
import me.vd.lib.videoplayer.api.bean.MediaText
import me.vd.lib.videoplayer.main.background.music.MusicService
import me.vd.lib.videoplayer.main.player.event.MediaCheckedDataChangedEvent
import me.vd.lib.videoplayer.main.player.view.MediaPlayerType
import me.vd.lib.videoplayer.utils.MediaNavigationBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MoreChooseDialogFragment2 : DialogFragment() {

    /**
     * Read at click time by each item's listener, so a null value (before registerCallback or
     * after onDismiss) makes taps do nothing.
     */
    internal var moreChooseCallback2: MoreChooseCallback2? = null


    /**
     * lateinit: must be set before onViewCreated, because onCreateItem reads it; showDialog
     * assigns it before show.
     */
    private lateinit var playerType: MediaPlayerType

    private var viewAdapter: MenuListAdapter? = null

    private var mediaPlayItemInfo: MediaPlayItemInfo? = null

    /**
     * When false, MENU_ITEM_CAPTION is left out of the grid for styles 2 and 3.
     */
    private var hasCaption = false

    private fun registerCallback(moreChooseCallback: MoreChooseCallback2) {
        this.moreChooseCallback2 = moreChooseCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        // Registered here and unregistered in onDestroy, so speed and caption changes arrive for
        // the fragment's whole lifetime, including before the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread because it changes enum state and notifies the RecyclerView
     * adapter. Only MediaRate and MediaText payloads change anything; other types fall through.
     * viewAdapter is null until createView, and in that case only the enum state changes, which
     * the grid picks up when first bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MediaCheckedDataChangedEvent) {

        val data = event.mediaCheckedData
        // Only a rate of exactly 1f counts as normal speed. For example, 1.5f marks the item
        // active, and its label is replaced by the rate's text, or by the plain label when that
        // text is null.
        if (data is MediaRate) {
            //倍速
            if (data.rate == 1f) {
                MenuItem.MENU_ITEM_PLAYBACK_SPEED.state = MoreChooseDialogFragment2.STATE_NORMAL
            } else {
                MenuItem.MENU_ITEM_PLAYBACK_SPEED.state = MoreChooseDialogFragment2.STATE_ACTIVE
                MenuItem.MENU_ITEM_PLAYBACK_SPEED.activeText = data.text ?: ""
            }
            viewAdapter?.notifyDataSetChanged()
            return
        }

        // A blank track name means no caption is selected. Otherwise the item turns active and its
        // label becomes the track's text, falling back to the string resource when that text is
        // null or empty.
        if (data is MediaText) {
            //字幕
            if (data.name.isBlank())
                MenuItem.MENU_ITEM_CAPTION.state = MoreChooseDialogFragment2.STATE_NORMAL
            else {
                MenuItem.MENU_ITEM_CAPTION.state = MoreChooseDialogFragment2.STATE_ACTIVE
                //Caption 显示当前字幕
                MenuItem.MENU_ITEM_CAPTION.activeText = data.text ?: ""
            }
            viewAdapter?.notifyDataSetChanged()
            return
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.lib_media_player_more_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the player's immersive mode while the dialog window is on top.
        MediaNavigationBarUtil.hideSystemUI(dialog?.window)
        // R.id.empty is the area around the menu; tapping it closes the dialog.
        requireView().findViewById<View>(R.id.empty).setOnClickListener {
            dismiss()
        }
        // Order matters: createView sets viewAdapter, so the updates made by initData refresh a
        // grid that already exists.
        createView()
        initData()
    }

    /**
     * 初始数据, 用当前的字幕和倍速更新菜单状态
     */
    private fun initData() {
        // Replays the current caption and then the current rate through onMessageEvent, so the
        // menu reflects them even if no event arrives while the dialog is open. A null info or a
        // null field skips that step.
        mediaPlayItemInfo?.mediaText?.let { onMessageEvent(MediaCheckedDataChangedEvent(it)) }
        mediaPlayItemInfo?.mediaRate?.let { onMessageEvent(MediaCheckedDataChangedEvent(it)) }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        // The style supplies the enter and exit animation; the 0.5 dim only takes effect because
        // FLAG_DIM_BEHIND is added below.
        window?.attributes?.windowAnimations = R.style.AnimBottomDialog
        window?.attributes?.dimAmount = 0.5f
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )
        }
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return dialog
    }

    private fun createView() {
        // Three columns: the five style 2 items show as a row of three, then a row of two.
        val viewManager = GridLayoutManager(context, 3)
        val menuItemArray = onCreateItem()
        val viewAdapter = MenuListAdapter(this, menuItemArray)
        with(requireView().findViewById<RecyclerView>(R.id.recycler_view)) {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
        this.viewAdapter = viewAdapter
    }

    /**
     * Builds the ordered item list for the player type. Style 1 gets three items and no speed or
     * caption entry, while styles 2 and 3 share one order. Afterwards it syncs the background-play
     * and audio-only states from the MusicService flags, so these two entries reflect the service
     * each time the dialog opens.
     */
    private fun onCreateItem(): ArrayList<MenuItem> {
        val itemArray = ArrayList<MenuItem>()
        when (playerType) {
            MediaPlayerType.PLAYER_STYLE_1 -> {
                itemArray.add(MenuItem.MENU_ITEM_PLAY_AUDIO_ONLY)
                itemArray.add(MenuItem.MENU_ITEM_PIP)
                itemArray.add(MenuItem.MENU_ITEM_BACKGROUND_PLAY)

            }
            MediaPlayerType.PLAYER_STYLE_2 -> {
                itemArray.add(MenuItem.MENU_ITEM_PLAYBACK_SPEED)
                if (hasCaption) {
                    itemArray.add(MenuItem.MENU_ITEM_CAPTION)
                }
                itemArray.add(MenuItem.MENU_ITEM_PIP)
                itemArray.add(MenuItem.MENU_ITEM_BACKGROUND_PLAY)
                itemArray.add(MenuItem.MENU_ITEM_PLAY_AUDIO_ONLY)
            }
            MediaPlayerType.PLAYER_STYLE_3 -> {
                itemArray.add(MenuItem.MENU_ITEM_PLAYBACK_SPEED)
                if (hasCaption) {
                    itemArray.add(MenuItem.MENU_ITEM_CAPTION)
                }
                itemArray.add(MenuItem.MENU_ITEM_PIP)
                itemArray.add(MenuItem.MENU_ITEM_BACKGROUND_PLAY)
                itemArray.add(MenuItem.MENU_ITEM_PLAY_AUDIO_ONLY)
            }
        }
        if (MusicService.needBackPlayer) {
            MenuItem.MENU_ITEM_BACKGROUND_PLAY.state = STATE_ACTIVE
        } else {
            MenuItem.MENU_ITEM_BACKGROUND_PLAY.state = STATE_NORMAL
        }
        if (MusicService.isAudioPlayer) {
            MenuItem.MENU_ITEM_PLAY_AUDIO_ONLY.state = STATE_ACTIVE
        } else
            MenuItem.MENU_ITEM_PLAY_AUDIO_ONLY.state = STATE_NORMAL

        return itemArray
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Drops the callback before dismissal, so the dialog keeps no reference to the player and
        // later taps are ignored.
        this.moreChooseCallback2 = null
        super.onDismiss(dialog)
    }

    /**
     * 菜单列表的Adapter
     */
    inner class MenuListAdapter(
        private val fragment: MoreChooseDialogFragment2,
        private val itemArray: ArrayList<MenuItem>
    ) :
        RecyclerView.Adapter<MenuListAdapter.ViewHolder>() {

        /**
         * Each cell is inflated from its own item layout; all cells use one view type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.lib_media_player_more_2_item, parent, false)

            return ViewHolder(view)

        }

        override fun getItemCount() = itemArray.size
        /**
         * Binds icon, label and color from the item's current state, so calling
         * notifyDataSetChanged after a state change is enough to redraw. The click listener
         * captures the item and reads fragment.moreChooseCallback2 when tapped, not when bound.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemArray = this.itemArray
            holder.itemView.findViewById<ImageView>(R.id.iv_menu_icon)
                .setImageResource(itemArray[position].getImageResId())

            holder.itemView.findViewById<TextView>(R.id.tv_menu_text).text =
                itemArray[position].getText(holder.itemView.context)

            holder.itemView.findViewById<TextView>(R.id.tv_menu_text).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    itemArray[position].getTextColorResId()
                )
            )

            val item = itemArray[position]
            holder.itemView.setOnClickListener {
                item.handleMenuClick(fragment.moreChooseCallback2)
            }

        }

        inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    }

    /**
     * Each constant carries a label string and a normal icon, plus optional active and disabled
     * icons that default to 0. state, activeText and disableText are mutable fields on enum
     * singletons, so a change made while one dialog is open is still present in the next.
     */
    enum class MenuItem(
        @StringRes val textStrId: Int,
        @DrawableRes val imageRId: Int,
        @DrawableRes val imageRIdActive: Int = 0,
        @DrawableRes val imageRIdDisable: Int = 0
    ) {
        MENU_ITEM_PLAYBACK_SPEED(
            R.string.lib_media_player_playback_speed,
            R.mipmap.icon_video_player_bottom_more_speed_normal,
            R.mipmap.icon_video_player_bottom_more_speed_active
        ),
        MENU_ITEM_PIP(R.string.lib_media_player_pip_mode, R.mipmap.icon_video_player_bottom_more_pip),
        MENU_ITEM_BACKGROUND_PLAY(
            R.string.lib_media_player_background_play,
            R.mipmap.icon_video_player_bottom_more_play_background_normal,
            R.mipmap.icon_video_player_bottom_more_play_background_active
        ),
        MENU_ITEM_CAPTION(
            R.string.lib_media_player_captions
            , R.mipmap.icon_video_player_bottom_more_subtitle_normal
            , R.mipmap.icon_video_player_bottom_more_subtitle_active
            , R.mipmap.icon_video_player_bottom_more_subtitle_disable
        ),
        MENU_ITEM_PLAY_AUDIO_ONLY(
            R.string.lib_media_player_play_audio_only,
            R.mipmap.icon_video_player_bottom_more_audio_only_normal,
            R.mipmap.icon_video_player_bottom_more_audio_only_active
        );

        /**
         * Holds one of STATE_NORMAL, STATE_ACTIVE or STATE_DISABLE; any other value falls back to
         * the normal label and icon.
         */
        var state: Int = STATE_NORMAL
        val NORMAL_COLOR_RESID = R.color.lib_media_player_color_bottom_more_text_normal

        val ACTIVE_COLOR_RESID = R.color.lib_media_player_color_bottom_more_text_active

        val DISABLE_COLOR_RESID = R.color.lib_media_player_color_bottom_more_text_disable
        var activeText: String = ""
            set(value) {
                field = if (value.isEmpty()) "" else value
            }
        var disableText: String = ""
            set(value) {
                field = if (value.isEmpty()) "" else value
            }

        /**
         * The active and disabled states use their custom text only when it is non-empty, and
         * otherwise the string resource. For example, the speed item with activeText set from a
         * MediaRate shows that text while active, and shows its resource label again once reset to
         * normal.
         */
        fun getText(context: Context): String = when (state) {
            STATE_NORMAL -> {
                context.getString(textStrId)
            }
            STATE_ACTIVE -> {
                if (activeText.isEmpty()) {
                    context.getString(textStrId)
                } else activeText
            }
            STATE_DISABLE -> {
                if (disableText.isEmpty()) {
                    context.getString(textStrId)
                } else disableText
            }
            else -> context.getString(textStrId)
        }

        fun getTextColorResId() = when (state) {
            STATE_NORMAL -> NORMAL_COLOR_RESID
            STATE_ACTIVE -> ACTIVE_COLOR_RESID
            STATE_DISABLE -> DISABLE_COLOR_RESID
            else -> imageRId
        }

        /**
         * Returns the icon for the current state. In the active or disabled state this is
         * imageRIdActive or imageRIdDisable, which is 0 for any constant that does not set it.
         */
        fun getImageResId() = when (state) {
            STATE_NORMAL -> {
                imageRId
            }
            STATE_ACTIVE -> {
                imageRIdActive
            }
            STATE_DISABLE -> {
                imageRIdDisable
            }
            else -> imageRId
        }

        /**
         * Dispatches to the callback method that matches this constant and passes the constant
         * itself, so the callback can read or change its state; nothing happens when the callback
         * is null.
         */
        fun handleMenuClick(moreChooseCallback2: MoreChooseCallback2?) {
            when (this) {
                MENU_ITEM_PLAYBACK_SPEED -> {
                    moreChooseCallback2?.handleClickPlaybackSpeed(this)
                }
                MENU_ITEM_PIP -> {
                    moreChooseCallback2?.handleClickPip(this)
                }
                MENU_ITEM_PLAY_AUDIO_ONLY -> {
                    moreChooseCallback2?.handleClickPlayAudioOnly(this)
                }
                MENU_ITEM_BACKGROUND_PLAY -> {
                    moreChooseCallback2?.handleClickBackgroundPlay(this)
                }
                MENU_ITEM_CAPTION -> {
                    moreChooseCallback2?.handleClickCaptions(this)
                }
            }
        }
    }

    companion object {
        /**
         * Values stored in MenuItem.state and compared in its getters.
         */
        const val STATE_NORMAL = 0
        const val STATE_ACTIVE = 1
        const val STATE_DISABLE = 2


        /**
         * Tag under which the dialog is shown and later looked up by dismissDialog.
         */
        private const val DIALOG_FRAGMENT_TAG = "MoreChooseDialogFragment2"


        /**
         * 取消弹窗
         */
        fun dismissDialog(fragmentManager: FragmentManager) {
            // Looks up a dialog shown under the tag and dismisses it; when none is found, nothing
            // is dismissed.
            val ft = fragmentManager.beginTransaction()
            fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG)?.let {
                ft.remove(it)
                (it as DialogFragment).dismiss()
            }
            ft.addToBackStack(null)
        }


        fun showDialog(
            playerType: MediaPlayerType,
            fragmentManager: FragmentManager,
            moreChooseCallback2: MoreChooseCallback2,
            mediaPlayItem: MediaPlayItemInfo,
            hasCaption: Boolean = false
        ) {
            // Closes any dialog already shown under the tag before a new one is shown.
            dismissDialog(fragmentManager)
            val ft = fragmentManager.beginTransaction()
            val moreChooseDialog2 = MoreChooseDialogFragment2()
            // The inputs are set as instance fields rather than in this bundle.
            moreChooseDialog2.arguments = Bundle()
            moreChooseDialog2.mediaPlayItemInfo = mediaPlayItem
            moreChooseDialog2.playerType = playerType
            moreChooseDialog2.hasCaption = hasCaption
            moreChooseDialog2.show(ft, DIALOG_FRAGMENT_TAG)
            // Registering after show is enough: show commits its transaction asynchronously, so
            // the view and its click listeners come later, and the listeners read the field only
            // at tap time.
            moreChooseDialog2.registerCallback(moreChooseCallback2)
        }
    }
}
