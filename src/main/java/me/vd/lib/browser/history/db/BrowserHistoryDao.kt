/*
 * Room data access for the tab_history table, scoped by uid, where queries return rows newest
 * first and an insert replaces any row it conflicts with.
 */
package me.vd.lib.browser.history.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import me.vd.lib.browser.history.model.History

@Dao
interface BrowserHistoryDao {

    /**
     * The second parameter is a row count, not a timestamp: "limit 0,:time" returns at most that
     * many of the uid's newest rows.
     */
    @Query("select * from tab_history where uid = :uid order by time desc limit 0,:time")
    fun getAllHistory(uid: Long, time: Long): List<History>

    @Query("select * from tab_history where uid = :uid and time >= :startTime order by time desc")
    fun getHistoriesSince(uid: Long, startTime: Long): List<History>

    @Query("delete from tab_history where uid = :uid")
    fun deleteAllHistory(uid: Long)

    @Delete
    fun deleteHistory(history: History)

    /**
     * When the insert conflicts with an existing row, that row is replaced instead of the insert
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHistory(history: History)
}
