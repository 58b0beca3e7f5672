/*
 * Debug screen that shows stored values in four text views: the int under KEY_OPEN_TIME, the
 * download count from DownloadManager, the KEY_HAS_RATE_US flag, and the formatted time saved
 * under KEY_SHOW_RATE_DIALOG_TIME.
 */
package video.downloaderbrowser.app.base

import android.os.Bundle
import android.widget.TextView
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.download.DownloadManager
import me.vd.lib.vdutils.utils.TimeUtil
import video.downloaderbrowser.app.R

class TestActivity:BaseActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        findViewById<TextView>(R.id.tvInfo1).text = MMKVManager.getInstance().getInt(null, "KEY_OPEN_TIME",0).toString()
        findViewById<TextView>(R.id.tvInfo2).text = DownloadManager.instance.downloadCount.toString()
        findViewById<TextView>(R.id.tvInfo3).text =MMKVManager.getInstance().getBoolean(null, "KEY_HAS_RATE_US",false).toString()
        val queryLongValueFromMMKV =MMKVManager.getInstance().getLong(null, "KEY_SHOW_RATE_DIALOG_TIME",0L)

        // Zero is the default returned when nothing was stored, so in that case tvInfo4 keeps its
        // layout text instead of showing the formatted epoch start.
        if(queryLongValueFromMMKV != 0L){
            findViewById<TextView>(R.id.tvInfo4).text =TimeUtil.getTimeFormatMMDDHHMMSS(queryLongValueFromMMKV)
        }

        findViewById<TextView>(R.id.tvInfo1).setOnClickListener {

        }

    }

}
