package me.tz.gpbilling.utils.log

/**
 * Logging sink with three levels, each taking a tag and a non-null message.
 */
interface ILog {
    fun info(tag: String, message: String)
    fun debug(tag: String, message: String);
    fun error(tag: String, message: String);

}
