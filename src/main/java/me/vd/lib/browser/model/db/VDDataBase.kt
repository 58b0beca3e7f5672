/*
 * Room database holding the bookmark and history tables at schema version 2 without an exported
 * schema, and exposing one DAO for each table.
 */
package me.vd.lib.browser.model.db

import androidx.room.Database
import androidx.room.RoomDatabase
import me.vd.lib.browser.bookmark.db.BookMarkDao
import me.vd.lib.browser.bookmark.model.BookMark
import me.vd.lib.browser.history.db.BrowserHistoryDao
import me.vd.lib.browser.history.model.History

@Database(entities = [BookMark::class, History::class], version = 2, exportSchema = false)
abstract class VDDataBase : RoomDatabase() {
    abstract fun bookMarkDao(): BookMarkDao

    abstract fun browserHistoryDao(): BrowserHistoryDao

}
