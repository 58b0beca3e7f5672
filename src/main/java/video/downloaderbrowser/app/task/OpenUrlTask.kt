/*
 * Router task that opens the "url" input parameter in the in-app web view, with an empty title
 * argument.
 */
package video.downloaderbrowser.app.task

import android.content.Context
import me.vd.android.lib_router.task.BaseTask
import me.vd.android.lib_router.task.TaskParam
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.setting.SimpleWebViewActivity

class OpenUrlTask(taskParams: TaskParam) : BaseTask(taskParams) {
    /**
     * Uses the top activity when one exists and otherwise falls back to the application instance.
     */
    val context: Context get() = VDApplication.topActivity ?: VDApplication.getInstance()
    override fun execute() {
        val url = params?.inParams?.getString("url", "");
        SimpleWebViewActivity.start(context, url ?: "", "")
    }
}
