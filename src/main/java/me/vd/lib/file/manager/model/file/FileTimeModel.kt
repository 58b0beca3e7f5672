package me.vd.lib.file.manager.model.file

/** Date header row in the file and private lists. */
class FileTimeModel(var date: String = "")
