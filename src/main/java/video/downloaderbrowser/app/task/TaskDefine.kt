package video.downloaderbrowser.app.task

import me.vd.android.lib_router.task.TaskPool

/**
 * The app's router tasks, run by links such as vdrouter://task/update or vdrouter://task/toast?msg=...
 */
class TaskDefine : TaskPool() {

    override fun registerTasks() {
        mTaskMap[OPEN_URL] = OpenUrlTask::class.java
        mTaskMap[TOAST] = ToastTask::class.java
        mTaskMap[UPDATE] = UpdateTask::class.java
    }

    companion object {
        const val OPEN_URL = "openUrl"
        const val TOAST = "toast"
        const val UPDATE = "update"
    }
}
