/*
 * Room data access for the private_file table: single and batch upsert, lookup by path, per-device
 * listing, and update and delete of rows.
 */
package me.vd.lib.file.manager.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile

/** Rows of the private folder; rows marked delete=1 wait for the next sync. */
@Dao
interface PrivateFileDao {
    /**
     * A row that conflicts on a key replaces the stored one instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPrivateFile(file: PrivateFile)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPrivateFiles(files: List<PrivateFile>)

    /**
     * Returns null when no row has the path.
     */
    @Query("SELECT * FROM private_file WHERE filePathName = :filePathName LIMIT 1")
    fun getPrivateFile(filePathName: String): PrivateFile?

    @Query("SELECT * FROM private_file WHERE filePathName IN (:fileNames)")
    fun getPrivateFilesByFileNames(fileNames: List<String>): List<PrivateFile>

    /**
     * Newest first, and rows marked for deletion are left out. `delete` is quoted because it is an
     * SQL keyword.
     */
    @Query("SELECT * FROM private_file WHERE deviceId = :deviceId AND `delete` = 0 ORDER BY createTime DESC")
    fun getAllPrivateFile(deviceId: String): List<PrivateFile>

    /**
     * This query has no delete filter, so rows marked for deletion are returned as well.
     */
    @Query("SELECT * FROM private_file WHERE deviceId = :deviceId AND needSync = 1")
    fun getAllNeedSyncPrivateFile(deviceId: String): List<PrivateFile>

    @Update
    fun updatePrivateFile(file: PrivateFile)

    @Update
    fun updatePrivateFileList(files: List<PrivateFile>)

    @Delete
    fun deletePrivateFile(file: PrivateFile)

    @Delete
    fun deletePrivateFileList(files: List<PrivateFile>)
}
