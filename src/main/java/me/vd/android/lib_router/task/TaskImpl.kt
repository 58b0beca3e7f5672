/*
 * Runs a task named by a router URL: the URL's params are copied into a TaskParam, the router name
 * is looked up in the injected TaskPool's mTaskMap, and the matching class is built by reflection
 * and executed. injectPool must run first, because until then start(String) finds no task and
 * returns silently.
 */
package me.vd.android.lib_router.task

import me.vd.android.lib_router.VDUrl

class TaskImpl : ITask {

    companion object{
        val INSTANCE:TaskImpl by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED){
            TaskImpl()
        }
    }

    var taskPool:TaskPool? = null

    override fun injectPool(taskPools: TaskPool) {
        // The pool registers its tasks before it is stored, so a lookup never sees a pool that is
        // only partly filled.
        taskPools.registerTasks()
        this.taskPool = taskPools
    }

    override fun start(task: BaseTask?) {
        task?.execute()
    }

    override fun start(taskUrl: String?){

        if(taskUrl.isNullOrEmpty()){
            return
        }

        val vdUrl = VDUrl(taskUrl)

        if (!vdUrl.isTaskRouter()) {
            return
        }

        val taskParam = TaskParam()
        for ((key, value) in vdUrl.params) {
            taskParam.inParams.putString(key,value)
        }

        // A name with no entry in the pool, or no pool yet, yields null and the URL is ignored
        // without an error.
        val task = findTask(vdUrl.getRouterName(), taskParam)?: return
        start(task)
    }


    private fun findTask(taskName: String, taskParam: TaskParam):BaseTask? {
        taskPool?.run {
            for (mutableEntry in mTaskMap) {
                if (mutableEntry.key == taskName) {
                    val mClass = mutableEntry.value
                    // Each registered class needs a public constructor that takes exactly a
                    // TaskParam, or getConstructor throws.
                    val constructor = mClass.getConstructor(TaskParam::class.java)
                    return constructor.newInstance(taskParam) as BaseTask
                }
            }
        }
        return null
    }

}
