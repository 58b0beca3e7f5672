/*
 * Keeps the current user in memory and as JSON in MMKV, and registers a new user with the server
 * when none is stored. One shared instance loads the stored user on creation and passes its id to
 * VDDTUtil. register proceeds only when the network, permission and device model are available and
 * no user id exists. On success it saves the user and runs the setup that needs a registered user.
 */
package video.downloaderbrowser.app.user

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode
import me.dt.libbase.mmkv.MMKVManager
import me.dt.util.common.net.NetworkUtils
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.vdutils.utils.JsonUtil
import org.greenrobot.eventbus.EventBus
import video.downloaderbrowser.app.AppInit
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.attribute.SDKHelper4Adjust
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.gpbilling.CheckPremiumEvent
import video.downloaderbrowser.app.gpbilling.GooglePlayBillingSdkUtil
import video.downloaderbrowser.app.http.ApiManager
import video.downloaderbrowser.app.http.BaseObserver
import video.downloaderbrowser.app.model.vo.UserVO
import video.downloaderbrowser.app.model.vo.request.RequestRegister
import video.downloaderbrowser.app.model.vo.request.RequestRegisterSign
import video.downloaderbrowser.app.util.ClassUtil
import video.downloaderbrowser.app.util.PermissionController
import video.downloaderbrowser.app.util.SignUtil

class CurrentUserHelper {

    /**
     * Stays null until a read succeeds, and loadUser reads MMKV again on each call while it is
     * null.
     */
    private var user: UserVO? = null

    /**
     * Blocks overlapping registrations; each result callback and the missing-device-model path set
     * it back to false.
     */
    @Volatile
    var registering = false


    companion object {


        private val instanceLazy: Lazy<CurrentUserHelper> =
            lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
                CurrentUserHelper()
            }

        val instance
            get() = instanceLazy.value

    }


    fun getUserId(): Long {
        val user = loadUser()
        // 0 means no user, which is the only case where register continues.
        return user?.userId ?: 0L
    }

    private fun loadUser(): UserVO? {
        if (user == null) {
            user = JsonUtil.fromJson<UserVO?>(
                MMKVManager.getInstance().getString(null, "user", ""),
                UserVO::class.java
            )
        }
        return user
    }

    init {
        // Runs when the instance is created, so tracking gets any stored user id before
        // registration.
        loadUser()
        user?.let {
            VDDTUtil.setUserId(it.userId)
        }
    }

    @Synchronized
    fun register() {
        if (registering)
            return
        if (!NetworkUtils.isNetworkAvailable(VDApplication.getInstance())) {
            return
        }
        if (!PermissionController.isPermissionGranted()) {
            return
        }
        if (getUserId() != 0L) {
            return
        }
        // Set before the device model check, so that path must reset it when it returns early.
        registering = true
        val deviceModel = VDApplication.getInstance().deviceModel
        if (deviceModel == null) {
            registering = false
            return
        }
        val request = RequestRegister()
        request.initRequestRegister(deviceModel)

        val sign = RequestRegisterSign().apply {

            nonceStr = SignUtil.randomNonce()
            timestamp = System.currentTimeMillis()

            this.sign =
                SignUtil.sign(request.toMap(), "SIGN_SECRET_PLACEHOLDER",
                    nonceStr,
                    timestamp.toString())
        }

        ClassUtil.copyFieldsFromParent(sign,request);

        ApiManager.getOkHttpApi()
            .register(
                sign.requestBody
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<UserVO?>() {
                override fun onSuccess(vo: UserVO?) {
                    super.onSuccess(vo)
                    if (vo != null) {
                        // The JSON is stored and the field is replaced, because loadUser would not
                        // read MMKV again once user is set.
                        MMKVManager.getInstance().put(null, "user", JsonUtil.toJson(vo))
                        user = vo
                        // The resolve host is read from MMKV, with a built-in default when none is
                        // stored.
                        FileLibApi.instance.init(MMKVManager.getInstance().getString(null, "KEY_RESOLVE_HOST", "https://resolve.example/vu/"))
                        VDDTUtil.setUserId(vo.userId)
                        AppInit()
                        AppInit.initVddt()

                        // Cleared before billing and attribution, so a failure in those steps does
                        // not block a later register call.
                        registering = false
                        // Billing is initialized only if it is not set up yet, and then a
                        // CheckPremiumEvent is posted to subscribers.
                        if (!GooglePlayBillingSdkUtil.isInitialized()) {
                            VDApplication.getInstance().initGPBilling()
                            EventBus.getDefault().post(CheckPremiumEvent())
                        }
                        SDKHelper4Adjust.reportRegisterSuccess()
                    } else {
                        registering = false
                    }
                }

                // Both failure callbacks clear the flag so register can be called again.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    registering = false
                }

                override fun showError(code: Int?, message: String?) {
                    super.showError(code, message)
                    registering = false
                }
            })
    }


}
