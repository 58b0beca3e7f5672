/*
 * Room data access for t_search_history, where every query is limited to a single uid.
 */
package me.vd.lib.search.history.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SearchHistoryDao {
    /**
     * REPLACE acts only on a primary-key clash. A new entry with id 0 gets a fresh key, so
     * repeating a search adds another row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHistory(searchHistory: SearchHistory)

    /**
     * Returns the newest 20 rows by create_time. Older rows stay in the table.
     */
    @Query("SELECT * FROM t_search_history where uid = :uid order by create_time desc limit 20")
    fun getAll(uid : Long): List<SearchHistory>

    /**
     * Matches content exactly, so all duplicate rows for that user are removed together.
     */
    @Query("DELETE FROM t_search_history WHERE uid = :uid and content = :content")
    fun delete(uid : Long,content: String)

    @Query("DELETE FROM t_search_history WHERE uid = :uid")
    fun deleteAll(uid : Long)
}
