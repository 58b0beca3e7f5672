/*
 * Reads the cached private file list, logging any exception and returning null so callers can tell
 * failure from an empty list.
 */
package me.vd.lib.file.manager.ui.fragment.privatefolder

import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.log.glog.GLog

internal suspend fun loadPrivateFiles(): List<PrivateFile>? {
    return try {
        PrivateFolderManager.instant.getCacheList()
    } catch (e: Exception) {
        GLog.e(e.message)
        null
    }
}
