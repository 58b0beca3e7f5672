package video.downloaderbrowser.app.ad

import android.app.Application
import android.os.CountDownTimer
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode
import video.downloaderbrowser.app.ad.listener.ADListener
import video.downloaderbrowser.app.ad.listener.VideoStategyListener

class ADManager {
    private var applicationRef: WeakReference<Application>? = null

    val adListener = ADListener()

    // Stays true until the pending ad callback has been answered
    @Volatile
    var notifyAdVideo = true

    var adLoading = false

    var timer: CountDownTimer? = null

    companion object {
        /**
         * Created on first access; synchronized so concurrent first calls share one instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ADManager() }

        var adTimeout = 4200
    }


    /**
     * Removing during dispatch is allowed because the list is copy-on-write; a loop already
     * running keeps its own snapshot.
     */
    fun removeListener(listener: VideoStategyListener) {
        adListener.listeners.remove(listener)

    }


}
