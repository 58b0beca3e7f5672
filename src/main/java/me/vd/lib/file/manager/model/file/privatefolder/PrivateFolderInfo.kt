package me.vd.lib.file.manager.model.file.privatefolder

/** Answer of privateFolder/info: the stored (encoded) PIN and e-mail of this device's folder. */
data class PrivateFolderInfo(var password: String? = null, var email: String? = null)
