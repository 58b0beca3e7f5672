/*
 * Shows the home screen: a RecyclerView with a header, a recommended-apps grid and, for
 * non-premium users, a premium bar, plus buttons for retry, subscription, the intro guide,
 * returning to the browser and opening a VPN app. When the view is created it renders the cached
 * app config or fetches it, then fetches subscribe info and refreshes the billing state.
 * renderAppConfig rebuilds the shared items list whenever the config or the premium state changes.
 * EventBus events arrive between the register in onViewCreated and the unregister in
 * onDestroyView. Webview events toggle the back-to-browser button, and premium events re-render
 * the list or refresh billing.
 */
package video.downloaderbrowser.app.home

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import me.vd.lib.appintro.AppIntroActivity
import me.vd.lib.appintro.CheckGotoSubscribePageEvent
import me.vd.lib.appintro.data.AppIntroData
import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.browser.webview.event.WebviewStateEvent
import me.vd.lib.log.glog.GLog
import me.vd.lib.service.loader.ServicesLoader

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.api.RxUtil
import video.downloaderbrowser.app.base.BaseFragment
import video.downloaderbrowser.app.businessmodule.AppUtils
import video.downloaderbrowser.app.businessmodule.ad.LocalAdManager
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.gpbilling.CheckPremiumEvent
import video.downloaderbrowser.app.gpbilling.GooglePlayBillingSdkUtil
import video.downloaderbrowser.app.gpbilling.PremiumStateChangeEvent
import video.downloaderbrowser.app.gpbilling.SubscribeIntroActivity
import video.downloaderbrowser.app.home.adapter.HomeRvAdapter
import video.downloaderbrowser.app.http.ApiManager
import video.downloaderbrowser.app.http.BaseObserver
import video.downloaderbrowser.app.listener.PremiumStateChangeListener
import video.downloaderbrowser.app.model.BaseResponse
import video.downloaderbrowser.app.model.home.HomeGridItemModel
import video.downloaderbrowser.app.model.home.HomeHeaderModel
import video.downloaderbrowser.app.model.home.HomePrimiumVarModel
import video.downloaderbrowser.app.model.vo.AppConfigVO
import video.downloaderbrowser.app.model.vo.SubscribeInfoVO
import video.downloaderbrowser.app.widget.dialog.LoadingDialog

class HomeFragment : BaseFragment(), PremiumStateChangeListener {

    private val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    
    ): View? {
        return inflater.inflate(R.layout.fragment_home, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is paired with the unregister in onDestroyView, so the handlers, which touch
        // synthetic views, run only while those views exist.
        EventBus.getDefault().register(this)

        btnRetry.setOnClickListener(clickListener)
        ivPremium.setOnClickListener(clickListener)
        ivGuide.setOnClickListener(clickListener)
        fl_back_web_browser.setOnClickListener(clickListener)
        ivVPN.setOnClickListener(clickListener)

        // An empty or missing recommended-app list is treated as no config yet, so the server is
        // asked. Otherwise the cached VDApplication.appConfig is rendered without a request.
        if (VDApplication.appConfig.listRecommendApp.isNullOrEmpty()) {
            fetchAppConfig()
        } else {
            val vo = VDApplication.appConfig
            renderAppConfig(vo)
        }
        // The button's label and star icon depend on the current premium state, so they are
        // refreshed each time the view is created.
        updatePremiumButton()
        fetchSubscribeInfo()
        GooglePlayBillingSdkUtil.refreshSubscribeState(vgNetError, recyclerView)
    }

    /**
     * Called directly by the PremiumStateChangeEvent handler. A re-render is needed because
     * renderAppConfig adds the premium bar only for non-premium users.
     */
    override fun onPremiumStateChanged() {
        updatePremiumButton()
        val vo = VDApplication.appConfig
        renderAppConfig(vo)
    }

    /**
     * Backing list for HomeRvAdapter. After renderAppConfig, index 0 is always the
     * HomeHeaderModel, which the WebviewStateEvent handler relies on.
     */
    private val items = ArrayList<Any>()
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                // Retry repeats all three start-up calls. Unlike onViewCreated, it fetches the
                // config even when a cached one exists.
                R.id.btnRetry -> {
                    fetchAppConfig()
                    fetchSubscribeInfo()
                    GooglePlayBillingSdkUtil.refreshSubscribeState(vgNetError, recyclerView)
                }
                R.id.ivPremium -> {
                    // For premium users the tap does nothing. The tracking event fires only just
                    // before the subscription intro opens.
                    if (!GooglePlayBillingSdkUtil.isPremium2()) {
                        VDDTUtil.onDT("subscription_1", null)
                        SubscribeIntroActivity.start(activity as Context)
                    }
                }
                R.id.ivGuide -> {
                    AppIntroActivity.startActivity(activity)
                }
                R.id.fl_back_web_browser -> {
                    val api = ServicesLoader.load(BrowserLibApi::class.java)
                    // If the loader returns null, the tap does nothing.
                    api?.gotoWebView(activity!!, "")
                }
                R.id.ivVPN -> {
                    val ctx = context!!
                    val pkn = "free.vpn.unblock.proxy.vpnforce"
                    // An installed app is launched directly. getLaunchIntentForPackage returns
                    // null for a package without a launcher activity, and then nothing happens.
                    if (AppUtils.isPackageInstalled(ctx, pkn)) {
                        val intent = ctx.packageManager.getLaunchIntentForPackage(pkn)
                        intent?.apply {
                            ctx.startActivity(intent)
                        }
                    } else {
                        // Otherwise the store listing is opened through the market scheme. If no
                        // app resolves that intent, the same intent is retried with the web
                        // listing address, which a browser can handle.
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("market://details?id=$pkn")
                        if (intent.resolveActivity(ctx.packageManager) != null) {
                            ctx.startActivity(intent)
                        } else {
                            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$pkn")
                            ctx.startActivity(intent)
                        }
                    }
                    // Tracked on every tap, whichever branch ran.
                    VDDTUtil.onDT("home_vpn", null)
                }
            }
        }
    }

    private fun updatePremiumButton() {
        // isPremium2 decides both the label and the icon: premium users get premium_btn text and
        // no star, and others get unpremium_btn with the star.
        ivPremium.setText(getString(if (GooglePlayBillingSdkUtil.isPremium2()) R.string.premium_btn else R.string.unpremium_btn))
        val drawable: Drawable = resources.getDrawable(R.drawable.icon_home_top_bar_premium_star)
        // setCompoundDrawables draws nothing without explicit bounds, unlike the
        // WithIntrinsicBounds variant, so the bounds are set to the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        ivPremium.setCompoundDrawables(if (GooglePlayBillingSdkUtil.isPremium2()) null else drawable, null, null, null)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WebviewStateEvent) {
        // The header holds webviewExist, so the flag is written into items[0] and a new adapter is
        // set to rebind the rows. Before any config is rendered the list is empty, and only the
        // button visibility changes.
        if (items.firstOrNull() is HomeHeaderModel) {
            (items[0] as HomeHeaderModel).webviewExist = event.isExists
            recyclerView.adapter = HomeRvAdapter(items, activity!!)
        }
        fl_back_web_browser.visibility = if (event.isExists) View.VISIBLE else View.GONE
    }

    /**
     * Rebuilds items from scratch, so repeated calls never duplicate rows. The order is the header
     * with the illustration, then the recommended-app grid, then the premium bar for non-premium
     * users only.
     */
    private fun renderAppConfig(vo: AppConfigVO) {
        items.clear()
        items.add(HomeHeaderModel(vo.illustration, ""))
        items.add(HomeGridItemModel(getString(R.string.title_recommended_visit), vo.listRecommendApp))
        if (!GooglePlayBillingSdkUtil.isPremium2()) {
            items.add(HomePrimiumVarModel())
        }
        // The single layoutManager field is reattached here, and a new adapter replaces the old
        // one instead of notifying it of changes.
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = HomeRvAdapter(items, activity!!)
    }

    private fun fetchAppConfig() {
        // The request runs on the IO scheduler and is observed on the main thread, so onSuccess
        // can touch views. The two transformers add a LoadingDialog and the
        // vgNetError/recyclerView pair around it.
        ApiManager.getOkHttpApi().getAppConfig(VDApplication.get().deviceModel?.country
                ?: "", 2004, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxUtil.withLoadingDialog(LoadingDialog(context!!)))
            .compose(RxUtil.withEmptyView(vgNetError, recyclerView))
            .subscribe(object : BaseObserver<AppConfigVO?>(context!!) {
            override fun onSuccess(vo: AppConfigVO?) {
                super.onSuccess(vo)
                // A null config is ignored and leaves the current list. A non-null one is stored
                // on VDApplication, its ad settings are passed to LocalAdManager, and then it is
                // rendered.
                if (vo != null) {
                    VDApplication.currentAppConfig = vo
                    LocalAdManager.instance.updateAdConfig(vo.ad)
                    renderAppConfig(vo)
                }
            }
        })
    }

    /**
     * Uses the same threading and wrappers as fetchAppConfig, but the result is handled in
     * handleResponse rather than onSuccess.
     */
    private fun fetchSubscribeInfo() {
        ApiManager.getOkHttpApi().getSubscribeInfo(VDApplication.get().deviceModel?.country ?: "", 2004, 5)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxUtil.withLoadingDialog(LoadingDialog(context!!)))
            .compose(RxUtil.withEmptyView(vgNetError, recyclerView))
            .subscribe(object : BaseObserver<Any>(context!!) {
                // Each emitted value is cast to BaseResponse and passed straight to
                // handleResponse.
                override fun onNext(value: Any) {
                    handleResponse(value as BaseResponse<Any>)
                }

                override fun handleResponse(value: BaseResponse<Any>) {
                    // Stores the response data as SubscribeInfoVO. CheckGotoSubscribePageEvent is
                    // posted only if the app intro has already been shown.
                    VDApplication.subscribeInfo = value.data as SubscribeInfoVO
                    if (AppIntroData.hasShown(context!!)) {
                        GLog.d("AppIntroData has show adjust check ad")
                        EventBus.getDefault().post(CheckGotoSubscribePageEvent())
                    }
                }

                // Errors from this request are only logged.
                override fun onError(e: Throwable) {
                    GLog.e(e.toString())
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PremiumStateChangeEvent) {
        onPremiumStateChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CheckPremiumEvent) {
        GLog.d("CheckPremiumEvent")
        // Refreshes billing with the same error view and list pair that the start-up path uses.
        GooglePlayBillingSdkUtil.refreshSubscribeState(vgNetError, recyclerView)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // The layoutManager field outlives the view, and a LayoutManager can be attached to only
        // one RecyclerView. Clearing it here detaches it so the next view's recyclerView can take
        // it.
        recyclerView.layoutManager = null
        super.onDestroyView()
    }
}
