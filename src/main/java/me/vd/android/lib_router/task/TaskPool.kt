package me.vd.android.lib_router.task

/**
 * Task classes by router name; a subclass fills mTaskMap in registerTasks().
 */
abstract class TaskPool {

    val mTaskMap = HashMap<String, Class<out BaseTask>>()

    abstract fun registerTasks()
}
