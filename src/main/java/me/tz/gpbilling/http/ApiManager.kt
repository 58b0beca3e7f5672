/*
 * Hands out an ApiService, building a new ApiServiceImpl on every call.
 */
package me.tz.gpbilling.http

object ApiManager {

    @JvmStatic
    fun getApiService(): ApiService {
        return ApiServiceImpl()
    }
}
