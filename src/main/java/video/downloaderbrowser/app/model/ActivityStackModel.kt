package video.downloaderbrowser.app.model

/** The last two started activities and how many are started now. */
class ActivityStackModel {
    var preActivityName: String = ""
    var curActivityName: String = ""
    var startActivityCount: Int = 0

    fun updateActivityName(name: String) {
        if (name == curActivityName) return
        preActivityName = curActivityName
        curActivityName = name
    }

    fun plusStartCount() {
        startActivityCount++
    }

    fun reduceStartCount() {
        if (startActivityCount > 0) startActivityCount--
    }
}
