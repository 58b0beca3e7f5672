/*
 * Room entity for a visited page in tab_history; Room assigns id on insert.
 */
package me.vd.lib.browser.history.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tab_history")
class History {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var uid: Long = 0

    var url: String = ""

    var title: String = ""

    var time: Long = 0
}
