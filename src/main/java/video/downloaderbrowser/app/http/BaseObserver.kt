/*
 * RxJava observer that unwraps BaseResponse results: on success it passes the data to onSuccess,
 * and otherwise it passes the result code and message to showError. When built with a context, the
 * subscription is registered with DisposableManager under that context's class name.
 */
package video.downloaderbrowser.app.http

import android.content.Context

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import me.dt.libbase.json.GsonUtil
import me.dt.util.ui.tips.ToastUtil
import me.vd.lib.log.glog.GLog

import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.api.DisposableManager
import video.downloaderbrowser.app.model.BaseResponse

open class BaseObserver<T>: Observer<Any> {
    protected var context: Context? = null

    constructor() {}

    constructor(context: Context?) {
        this.context = context
    }

    override fun onSubscribe(d: Disposable) {
        if (context != null) {
            // Every subscription made from the same context class shares one key.
            DisposableManager.add(context!!.javaClass.toString(), d)
        }
    }

    override fun onNext(baseResponse: Any) {
        // The cast throws ClassCastException when the emitted item is not a BaseResponse; T itself
        // is not checked because of erasure.
        handleResponse(baseResponse as BaseResponse<T>)
    }

    open fun handleResponse(response: BaseResponse<T>) {
        GLog.i("BaseObserver  " + GsonUtil.toJson(response))
        if (response.isSuccess()) {
            onSuccess(response.getData())
        } else {
            // By default only the message is toasted, and the code is ignored.
            showError(response.getResult(), response.getMsg())
        }
    }

    /**
     * Transport and parse errors are only logged; neither showError nor onSuccess runs.
     */
    override fun onError(e: Throwable) {
        GLog.i("BaseObserver  " + e.toString())
    }

    override fun onComplete() {
        GLog.i("BaseObserver  complete")
    }

    open fun onSuccess(t: T) {}

    open fun showError(code: Int?, msg: String?) {
        ToastUtil.show(VDApplication.get(), msg)
    }
}
