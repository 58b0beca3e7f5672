package me.vd.lib.http

import okhttp3.OkHttpClient

/**
 * Supplies the OkHttp client HttpLib hands to the libraries.
 */
interface HttpClientFactory {
    fun createHttpClient(): OkHttpClient
}
