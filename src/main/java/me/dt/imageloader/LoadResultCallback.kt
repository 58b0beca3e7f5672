package me.dt.imageloader

/**
 * Result of a load into a callback: the resource, or the failure.
 */
interface LoadResultCallback<T> {
    fun onLoadSuccess(resource: T?)

    fun onLoadFailed(e: Exception?) {}
}
