/*
 * Shows a three-page swipeable intro with one action button and a page indicator. The button moves
 * one page forward and, on the last page, closes the screen, first posting
 * CheckGotoSubscribePageEvent on EventBus when the launching intent asked for it. Every exit
 * through finish stores the shown flag in AppIntroData's preferences. On later launches that flag
 * makes the close icon visible and lets startActivity skip the screen when checkOnlyShowOnce is
 * set. initData must run before the click handlers can read the subscribe flag, which is why it
 * comes first in onCreate.
 */
package me.vd.lib.appintro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import me.vd.lib.appintro.data.AppIntroData
import me.vd.lib.ui.widget.viewpager.indicator.IndicatorView
import org.greenrobot.eventbus.EventBus

/**
 * 首次启动的功能介绍页
 */
class AppIntroActivity : AppCompatActivity() {
    private var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Set only from the intent extra; stays false when the extra is absent.
     */
    private var needCheckGotoSubscribe : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_app_intro_activity_app_intro)
        initData()

        findViewById<TextView>(R.id.tv_title).setText(R.string.lib_app_intro_app_intro_title)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // On the first run the close icon is hidden but keeps its space, so the only way out is
        // the action button on the last page.
        findViewById<ImageView>(R.id.iv_close).visibility =
                if (AppIntroData.hasShown(this)) View.VISIBLE else View.INVISIBLE

        findViewById<Button>(R.id.action).setOnClickListener {
            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            val curPosition = viewPager.currentItem
            // With three pages the last index is 2, so only a tap there closes; a null adapter
            // compares against -1, which never matches, so taps just try to advance.
            if (curPosition == viewPagerAdapter?.let { it.count - 1 } ?: -1) {
                Log.d("AppIntro","go to main page.., mNeedCheckGotoSubscrbie = $needCheckGotoSubscribe")
                if(needCheckGotoSubscribe){
                    EventBus.getDefault().post(CheckGotoSubscribePageEvent())
                }
                finish()
            } else {
                // Moves to the next page with the normal animated scroll.
                viewPager.also {
                    it.currentItem = ++viewPager.currentItem
                }
            }
        }

        //init vp adapter
        val dataList = arrayListOf(
            PagerData(
                titleRes = R.string.lib_app_intro_app_intro_step1,
                backgroundRes = R.drawable.lib_app_intro_ic_app_intro_step_1,
                animationRaw = R.raw.lib_app_intro_app_intro_step_1,
                actionRes = R.string.lib_app_intro_app_intro_next
            ),
            PagerData(
                titleRes = R.string.lib_app_intro_app_intro_step2,
                backgroundRes = R.drawable.lib_app_intro_ic_app_intro_step_2,
                animationRaw = R.raw.lib_app_intro_app_intro_step_2,
                actionRes = R.string.lib_app_intro_app_intro_next
            ),
            PagerData(
                titleRes = R.string.lib_app_intro_app_intro_step3,
                backgroundRes = R.drawable.lib_app_intro_ic_app_intro_step_3,
                animationRaw = R.raw.lib_app_intro_app_intro_step_3,
                actionRes = R.string.lib_app_intro_app_intro_done
            )
        )
        // Kept in a field so the button handler and the page listener can read the page count and
        // each page's button text.
        viewPagerAdapter = ViewPagerAdapter(this, dataList)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = viewPagerAdapter

        //选中页面
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(pageChangeListener)

        // do setting
        val sliderWidth = resources.getDimension(R.dimen.lib_app_intro_dp_8)
        val colorNormal = resources.getColor(R.color.lib_app_intro_color_normal)
        val colorSelected = resources.getColor(R.color.lib_app_intro_color_selected)
        // With base width w, each slider is w high and w apart, unselected w wide and selected 2w
        // wide.
        findViewById<IndicatorView>(R.id.indicatorView)
            .setSliderColor(colorNormal, colorSelected)
            .setSliderWidth(sliderWidth, 2 * sliderWidth)  // 设置选中位置滑块的长短两条边的长度
            .setSliderHeight(sliderWidth)
            .setSlideMode(4)
            .setSliderGap(sliderWidth)
            .setIndicatorStyle(4)
            .setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * The intent is checked for null, and a missing extra reads as false.
     */
    fun initData() {
        if(intent != null) {
            needCheckGotoSubscribe = intent.getBooleanExtra( NEED_CHECK_GOTO_SUBSCRIBE_PAGE,false)
        }
    }

    // back navigation is disabled on this page
    override fun onBackPressed() {
    }


    /**
     * Both the close icon and the final action pass through here, so either one marks the intro as
     * shown; apply writes the preference asynchronously after the activity starts finishing.
     */
    override fun finish() {
        super.finish()
        AppIntroData.getPreferences(this).edit().putBoolean(AppIntroData.KEY_SHOWN, true).apply()
    }

    /**
     * Holds its own scroll state across callbacks; gotoCheckPending is re-armed on every
     * scroll-state change and cleared at most once per drag.
     */
    private val pageChangeListener =
        object : ViewPager.OnPageChangeListener {
            private var scrollState = -1
            private var selectedPosition = 0
            private var gotoCheckPending = true

            // The button text follows the selected page, for example "done" on index 2, and falls
            // back to an empty string resource when there is no adapter.
            override fun onPageSelected(position: Int) {
                selectedPosition = position
                findViewById<Button>(R.id.action)
                    .setText(
                        viewPagerAdapter?.getData(position)?.actionRes
                            ?: R.string.lib_app_intro_app_intro_empty
                    )
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Matches a drag that rests exactly on the last page (offset 0, position count-1)
                // while the selection is the last or first page, as when the user keeps pulling
                // past the end.
                if (gotoCheckPending && scrollState == ViewPager.SCROLL_STATE_DRAGGING && positionOffset == 0f
                    && position == (viewPagerAdapter?.count?.let { it - 1 } ?: 0)
                    && (selectedPosition == viewPagerAdapter?.count?.let { it - 1 }
                        || selectedPosition == 0)
                ) {
                    gotoCheckPending = false
                }
            }

            // Each state change records the new state and re-arms the edge check.
            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
                gotoCheckPending = true
            }

        }

    companion object {
        /**
         * Intent extra key, readable by callers, with a private setter.
         */
        var NEED_CHECK_GOTO_SUBSCRIBE_PAGE = "NEED_CHECK_GOTO_SUBSCRIBE_PAGE"
            private set


        /**
         * Always launches, ignoring the shown flag, and never requests the subscribe event.
         */
        fun startActivity(context: Context?) {
            startActivity(context, false, false)
        }

        /**
         * Does nothing for a null context, or when checkOnlyShowOnce is set and the intro was
         * already shown.
         */
        fun startActivity(context: Context?,checkOnlyShowOnce: Boolean,needCheckGotoSubscrbie: Boolean) {
            if (context == null) {
                return
            }
            if (checkOnlyShowOnce && AppIntroData.hasShown(context)) {
                return
            }

            var intent = Intent(context, AppIntroActivity::class.java)
            intent.putExtra(NEED_CHECK_GOTO_SUBSCRIBE_PAGE,needCheckGotoSubscrbie)
            context.startActivity(intent)
        }
    }
}
