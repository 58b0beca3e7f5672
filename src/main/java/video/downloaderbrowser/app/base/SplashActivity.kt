/*
 * Entry screen that opens MainActivity, reports an open_app event carrying the current time in
 * epoch milliseconds as a string, and finishes itself so back navigation skips it.
 */
package video.downloaderbrowser.app.base

import android.os.Bundle
import video.downloaderbrowser.app.MainActivity
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil

class SplashActivity:BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        MainActivity.startActivity(this)
        val map:MutableMap<String,String> = mutableMapOf()
        map["time"] = System.currentTimeMillis().toString()
        VDDTUtil.onDT("open_app",map)
        finish()
    }

}
