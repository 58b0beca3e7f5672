package video.downloaderbrowser.app.api

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

import video.downloaderbrowser.app.model.BaseResponse

/**
 * Retrofit Kotlin 协程风格
 */
interface KotlinCoroutineApi {

    /**
     * 用户反馈
     */
    @Headers("Content-Type: application/json")
    @POST("user/feedback")
    suspend fun submitFeedback(@Body body: RequestBody): BaseResponse<Any>
}
