package me.vd.lib.file.manager.model.file.privatefolder

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/** A file hidden in the private folder: filePathName is its path without the extension, suffix keeps the extension. */
@Entity(tableName = "private_file")
class PrivateFile {
    @PrimaryKey
    var filePathName: String = ""
    var oriFilePathName: String = ""
    var suffix: String = ""
    var createTime: Long = 0
    var deviceId: String = ""
    var mediaName: String = ""
    var mediaCreateTime: Long = 0
    var mediaSize: Long = 0
    var mediaAlbum: String = ""
    var mediaType: String = ""
    var needSync: Int = 1
    var delete: Int = 0
    var audioPlayTime: Long = 0
    var videoPlayTime: Long = 0
    var videoThumbPath: String = ""
    var thumbPath: String = ""
    var width: Int = 0
    var height: Int = 0

    @Ignore
    @Transient
    var isChecked: Boolean = false
}
