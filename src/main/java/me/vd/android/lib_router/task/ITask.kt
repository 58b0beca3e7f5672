package me.vd.android.lib_router.task

/**
 * Runs tasks given as objects or as router links.
 */
interface ITask {
    fun injectPool(taskPools: TaskPool)
    fun start(task: BaseTask?)
    fun start(taskUrl: String?)
}
