package me.vd.lib.search.history.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each row is one search entry. It is stored with its creation time so lists can be ordered.
 */
@Entity(tableName = "t_search_history")
class SearchHistory {
    /**
     * With autoGenerate, an id of 0 lets Room assign a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    /**
     * The user the entry belongs to.
     */
    var uid: Long = 0
    @ColumnInfo(name = "create_time")
    var time: Long = 0
    @ColumnInfo(name = "content")
    var content: String = ""
}
