/*
 * Room database at schema version 2 whose only table is search history, reached through its DAO.
 */
package me.vd.lib.search.history.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [SearchHistory::class], version = 2,exportSchema = false)
abstract class VNDataBase : RoomDatabase() {
    abstract fun searchHistoryDao(): SearchHistoryDao
}
