/*
 * Declares the Room queries on tab_bookmark, each limited to one user id. The two list queries
 * return rows in ascending bookmark_id order, either once or as LiveData that Room refreshes when
 * the table changes.
 */
package me.vd.lib.browser.bookmark.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import me.vd.lib.browser.bookmark.model.BookMark

@Dao
interface BookMarkDao {
    @Query("SELECT * FROM tab_bookmark WHERE user_id = :uid ORDER BY bookmark_id ASC")
    fun getBookMarks(uid: Long): List<BookMark>?

    @Query("SELECT * FROM tab_bookmark WHERE user_id = :uid ORDER BY bookmark_id ASC")
    fun observeBookMarks(uid: Long): LiveData<List<BookMark>>

    /**
     * The url must match exactly, and null comes back when no row does.
     */
    @Query("SELECT * FROM tab_bookmark WHERE user_id = :uid AND url = :url")
    fun getBookMark(uid: Long, url: String): BookMark?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBookMark(bookMark: BookMark)

    /**
     * Room matches the row to delete by the entity's primary key, so the passed BookMark must
     * carry it.
     */
    @Delete
    fun deleteBookMark(bookMark: BookMark)
}
