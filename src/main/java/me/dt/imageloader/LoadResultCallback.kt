package me.dt.imageloader

/**
 * Has only a success method, so a failed or skipped load produces no call.
 */
interface LoadResultCallback<T> {
    fun onLoadSuccess(resource: T)
}
