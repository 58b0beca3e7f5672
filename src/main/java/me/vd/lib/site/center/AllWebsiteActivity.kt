/*
 * Shows a site-center screen with a title and one scrollable tab and pager page for each website
 * tab of the country passed in the launching intent. onCreate uses the manager's cached config
 * when there is one; otherwise it shows a spinner and fetches the config, and showCentre then sets
 * the title and rebuilds the tabs and fragments. The pager adapter reads listFragments and
 * tabsTitle by position, so setupTabs has to fill both in step. An adult-website switch event
 * redraws the screen from the cache, which adds or drops the adult tabs.
 */
package me.vd.lib.site.center

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import me.vd.lib.site.center.listener.SiteCenterCallback
import me.vd.lib.site.center.model.WebsiteCentre
import me.vd.lib.site.center.model.WebsiteTabInfo
import me.vd.lib.site.center.util.SiteCenterSPUtils
import me.vd.lib.site.center.util.TextUtil
import me.vd.lib.site.center.view.BaseActivity
import me.vd.lib.site.center.view.BaseFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AllWebsiteActivity : BaseActivity() {
    val tag = "AllWebsiteActivity"

    var tabsTitle = ArrayList<String>()
    var tabsDot = ArrayList<String>()
    var dynamicTabsFragment: ArrayList<BaseFragment> = ArrayList()
    private var listFragments: ArrayList<BaseFragment> = ArrayList()
    var dynamicTabs: ArrayList<WebsiteTabInfo> = ArrayList()
    var mCountry = ""
    var mLan = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_website_page)
        if (intent != null) {
            // Both extras are written by startActivity in the companion. mCountry is the key for
            // the config lookups below and in onMessageEvent.
            mCountry = intent.getStringExtra(EXTRA_STRING_COUNTRY)
            mLan = intent.getStringExtra(EXTRA_STRING_LAN)
        }
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.site_center_title)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_title_menu).visibility = View.GONE
        // On a cache hit the config is read from the manager and drawn at once, with no spinner
        // and no network request.
        if (SiteCenterManager.getInstance().getWebsitesConfigVO(mCountry) != null) {
            val websiteCentre = SiteCenterManager.getInstance().getWebsitesConfigVO(mCountry)
            Log.d(tag, "get sitecenter cache config =" + websiteCentre.toString())
            showCentre(websiteCentre)
        } else {
            findViewById<ProgressBar>(R.id.loadingPb)?.visibility = View.VISIBLE
            // The view work is posted with runOnUiThread. If data is null, the spinner hides and
            // the screen keeps only the default title.
            SiteCenterManager.getInstance().getConfigFromService(this, mCountry, mLan, object : SiteCenterManager.DataCallback {
                override fun onSuccess(data: WebsiteCentre?) {
                    runOnUiThread {
                        if (data != null) {
                            Log.d(tag, "getWebsiteAppConfig onResults  -> $data")
                            showCentre(data)
                        } else {
                            Log.d(tag, "getWebsiteAppConfig onResults , data = null")
                        }
                        findViewById<ProgressBar>(R.id.loadingPb)?.visibility = View.GONE
                    }
                }

                override fun onFail(code: Int, msg: String) {
                    runOnUiThread {
                        findViewById<ProgressBar>(R.id.loadingPb)?.visibility = View.GONE
                    }
                    Log.e(tag, "getWebsiteAppConfig onFail , status = $code msg= $msg")
                }
            })
        }
        // Unregistered in onDestroy, so EventBus does not keep delivering switch events to a
        // destroyed activity.
        EventBus.getDefault().register(this)
    }

    fun showCentre(websiteCentre: WebsiteCentre) {
        // Falls back to the built-in title when the config has none.
        val title: String = if (TextUtil.isNull(websiteCentre.title)) {
            getString(R.string.site_center_title)
        } else {
            websiteCentre.title
        }
        findViewById<TextView>(R.id.tv_title).text = title
        setupTabs(websiteCentre)
        findViewById<TabLayout>(R.id.websiteTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // Each call creates a new adapter, so a redraw after the switch event replaces the old set
        // of pages.
        findViewById<ViewPager>(R.id.viewPager).adapter = WebsiteItemPagerAdapter(supportFragmentManager)
        // Keeps every page alive. For example, 4 tabs give a limit of 4, so swiping between them
        // never tears down a page's fragment.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = listFragments.size
    }

    private fun setupTabs(t: WebsiteCentre?) {
        // A null config or an empty tab list returns early, leaving the current tabs and fragments
        // as they are.
        if (t == null || t.websiteTabs.isEmpty()) return

        findViewById<TabLayout>(R.id.websiteTabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        tabsTitle.clear()
        tabsDot.clear()
        // Removes the fragments from the previous build before adding new ones, so a redraw does
        // not duplicate pages.
        if (dynamicTabsFragment.size > 0) {
            listFragments.removeAll(dynamicTabsFragment)
            dynamicTabsFragment.clear()
        }
        for (item in t.websiteTabs) {
            if (item.isAdult()) {
                // A missing preference counts as on (default true), so adult tabs show unless the
                // switch was turned off.
                val isAdultWebsiteOn = SiteCenterSPUtils.get(this, "ADULT_WEBSITE_SWITCH_BTN", true) as Boolean
                if (!isAdultWebsiteOn) continue
            }
            findViewById<TabLayout>(R.id.websiteTabLayout).addTab(findViewById<TabLayout>(R.id.websiteTabLayout).newTab())
            // Title, event name and fragment are added together for each kept item, so index i
            // refers to the same tab in all three lists.
            tabsTitle.add(item.getTitle())
            tabsDot.add(item.getEventName())
            dynamicTabsFragment.add(WebsiteDataFragment(item))
        }
        listFragments.addAll(dynamicTabsFragment)
        dynamicTabs.addAll(t.websiteTabs)

        // On a redraw the existing adapter is told its data changed before showCentre attaches a
        // new one.
        if (findViewById<ViewPager>(R.id.viewPager).adapter != null) {
            findViewById<ViewPager>(R.id.viewPager).adapter!!.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so runOnUiThread below runs the body at once instead of
     * posting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AdultWebsiteSwitchEvent) {
        Log.d(tag, "AdultWebsiteSwitchEvent country =$mCountry")
        runOnUiThread {
            // Uses only the cached config. With an empty country or no cache entry, nothing is
            // redrawn and no fetch is made.
            if (!TextUtil.isNull(mCountry) && SiteCenterManager.getInstance().getWebsitesConfigVO(mCountry) != null) {
                val websiteCentre = SiteCenterManager.getInstance().getWebsitesConfigVO(mCountry)
                showCentre(websiteCentre)
            }
        }

    }

    /**
     * Only the visible page's fragment is resumed; the other pages are held but not resumed.
     */
    inner class WebsiteItemPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return listFragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Uses the same position as getItem, so tabsTitle and listFragments must stay the same
            // length.
            return tabsTitle[position]
        }

        override fun getCount(): Int {
            return listFragments.size
        }
    }

    companion object {
        val EXTRA_STRING_COUNTRY = "EXTRA_STRING_COUNTRY"
        val EXTRA_STRING_LAN = "EXTRA_STRING_LAN"
        /**
         * Stores isDn and the callback on the shared manager before launching, so they are
         * available to the new screen. lan and country are passed as intent extras and read back
         * in onCreate.
         */
        fun startActivity(context: Context, isDn: Boolean, lan: String, country: String, listener: SiteCenterCallback) {
            SiteCenterManager.getInstance().setDn(isDn)
            SiteCenterManager.getInstance().setSiteCenterCallback(listener)
            val intent = Intent()
            intent.setClass(context, AllWebsiteActivity::class.java)
            intent.putExtra(EXTRA_STRING_LAN, lan)
            intent.putExtra(EXTRA_STRING_COUNTRY, country)
            context.startActivity(intent)
        }
    }
}
