/*
 * Wraps one FirebaseAnalytics instance and logs named events with a Bundle of parameters.
 */
package video.downloaderbrowser.app.thirdpart.firebase

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import video.downloaderbrowser.app.VDApplication

class FireBaseAnalyticsUtils {
    companion object{
        /**
         * Created when the companion is first used, so the application instance must already exist
         * by then.
         */
        private val analytics: FirebaseAnalytics =
            FirebaseAnalytics.getInstance(
                VDApplication.getInstance()
            )

        fun logEvent(eventName:String,bundle: Bundle){
            analytics.logEvent(eventName, bundle)
        }

    }

}
