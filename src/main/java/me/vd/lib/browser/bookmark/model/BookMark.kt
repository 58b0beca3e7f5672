/*
 * Room entity for a saved bookmark in tab_bookmark; it is Serializable so it can travel as an
 * intent extra, and id 0 lets Room assign the key on insert.
 */
package me.vd.lib.browser.bookmark.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "tab_bookmark")
class BookMark : Serializable {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "bookmark_id")
    var id: Long = 0

    @ColumnInfo(name = "user_id")
    var uid: Long = 0

    var url: String = ""

    @ColumnInfo(name = "pic_url")
    var picUrl: String? = null

    var name: String = ""

    var time: Long = 0
}
