/*
 * Wraps the bookmark and history DAOs and builds entities from plain arguments. Bookmark writes
 * are suspend functions that switch to the injected dispatcher. Reads and all history calls run on
 * the caller's thread, and Room rejects main-thread queries by default. The shared instance takes
 * its database from WebViewManager.
 */
package me.vd.lib.browser.model.repository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.bookmark.model.BookMark
import me.vd.lib.browser.history.model.History
import me.vd.lib.browser.model.db.VDDataBase
import kotlin.LazyThreadSafetyMode

class WebBrowserRepository(
    private val vdDataBase: VDDataBase = WebViewManager.getInstance().db!!,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    companion object {
        /**
         * Created on first access under a lock, so concurrent first callers all get the same
         * instance.
         */
        val instance: WebBrowserRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {//设置懒加载模式为同步
            WebBrowserRepository()
        }
    }

    fun getBookMark(uid: Long, url: String): BookMark? {
        return vdDataBase.bookMarkDao().getBookMark(uid, url)
    }

    suspend fun saveBookMark(uid: Long, url: String, picUrl: String, name: String) {
        withContext(ioDispatcher) {
            val bookMark = BookMark()
            bookMark.uid = uid
            bookMark.url = url
            bookMark.picUrl = picUrl
            bookMark.name = name
            // The save time is stamped here, while saveHistory takes its time from the caller.
            bookMark.time = System.currentTimeMillis()
            vdDataBase.bookMarkDao().insertBookMark(bookMark)
        }
    }


    /**
     * Updates by going through the same insert call that saveBookMark uses.
     */
    suspend fun updateBookMark(bookMark: BookMark) {
        withContext(ioDispatcher) {
            vdDataBase.bookMarkDao().insertBookMark(bookMark)
        }
    }

    suspend fun deleteBookMark(bookMark: BookMark) {
        withContext(ioDispatcher) {
            vdDataBase.bookMarkDao().deleteBookMark(bookMark)
        }
    }

    fun getBookMarks(uid: Long): List<BookMark> {
        // A null result from the DAO becomes an empty list, so callers never get null.
        return vdDataBase.bookMarkDao().getBookMarks(uid) ?: listOf()
    }

    /**
     * Here time is a lower bound: this returns the uid's rows at or after it, newest first, with
     * no count limit.
     */
    fun getHistories(uid: Long, time: Long): List<History> {
        return vdDataBase.browserHistoryDao().getHistoriesSince(uid, time)
    }

    fun deleteAllHistory(uid: Long) {
        vdDataBase.browserHistoryDao().deleteAllHistory(uid)
    }

    fun deleteHistory(history: History) {
        vdDataBase.browserHistoryDao().deleteHistory(history)
    }

    /**
     * Builds a new History from the arguments and inserts it with the DAO's replace-on-conflict
     * rule, on the calling thread.
     */
    fun saveHistory(uid: Long, url: String, title: String, time: Long) {
        val history = History()
        history.uid = uid
        history.title = title
        history.url = url
        history.time = time
        vdDataBase.browserHistoryDao().insertHistory(history)
    }
}
