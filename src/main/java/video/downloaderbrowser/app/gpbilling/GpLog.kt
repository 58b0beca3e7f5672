/*
 * Adapts the ILog logging interface to GLog, forwarding debug, error and info messages to the
 * matching tagged GLog calls.
 */
package video.downloaderbrowser.app.gpbilling

import me.tz.gpbilling.utils.log.ILog
import me.vd.lib.log.glog.GLog

class GpLog : ILog {
    override fun debug(tag: String, msg: String) {
        GLog.dTag(tag, msg)
    }

    override fun error(tag: String, msg: String) {
        GLog.eTag(tag, msg)
    }

    override fun info(tag: String, msg: String) {
        GLog.iTag(tag, msg)
    }
}
