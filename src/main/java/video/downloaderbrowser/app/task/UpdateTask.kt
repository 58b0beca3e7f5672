/*
 * Router task that opens this app's store page, found by its own package name.
 */
package video.downloaderbrowser.app.task

import me.vd.android.lib_router.task.BaseTask
import me.vd.android.lib_router.task.TaskParam
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.other.GooglePlay

class UpdateTask(taskParam: TaskParam) : BaseTask(taskParam) {
    override fun execute() {
        // The page is launched from the foreground activity, so with none on top the task does
        // nothing.
        if (VDApplication.topActivity == null) return
        GooglePlay.openAppPage(
            VDApplication.topActivity,
            VDApplication.getInstance().packageName
        )
    }
}
