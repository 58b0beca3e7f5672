/*
 * One-shot timer that calls back on the Android main thread after the given delay. start
 * subscribes to an Rx timer on the computation scheduler and keeps its Disposable in one shared
 * field, so stop cancels only the most recently started timer; an earlier timer replaced by a
 * second start still fires.
 */
package video.downloaderbrowser.app.other

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class RxTimer(milliSeconds: Long) {

    private val delayMillis: Long = milliSeconds
    private var disposable: Disposable? = null

    fun start(callback: RxTimerCallback?) {
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                private var own: Disposable? = null

                override fun onNext(t: Any) {
                    callback?.onTimeout()
                }

                override fun onError(e: Throwable) {
                    stop()
                }

                override fun onComplete() {
                    // Clears the field only if it still holds this subscription, so a finished
                    // earlier timer does not dispose a newer one.
                    if (disposable === own) stop()
                }

                override fun onSubscribe(d: Disposable) {
                    own = d
                    disposable = d
                }
            })
    }

    fun stop() {
        disposable?.dispose()
        disposable = null
    }

    interface RxTimerCallback {
        fun onTimeout()
    }
}
