package video.downloaderbrowser.app.api

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Subscriptions by owner (its class name), disposed when the owner goes. */
object DisposableManager {
    private val map = HashMap<String, CompositeDisposable>()

    @JvmStatic
    @Synchronized
    fun add(key: String, d: Disposable) {
        map.getOrPut(key) { CompositeDisposable() }.add(d)
    }

    @JvmStatic
    @Synchronized
    fun dispose(owner: Any) {
        map.remove(owner.javaClass.toString())?.dispose()
    }
}
