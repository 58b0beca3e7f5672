package video.downloaderbrowser.app.api

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

import video.downloaderbrowser.app.model.BaseResponse
import video.downloaderbrowser.app.model.ProductModel
import video.downloaderbrowser.app.model.vo.AppConfigVO
import video.downloaderbrowser.app.model.vo.SubscribeInfoVO
import video.downloaderbrowser.app.model.vo.TextConfigVO
import video.downloaderbrowser.app.model.vo.UserVO
import video.downloaderbrowser.app.model.vo.VersionVo

/**
 * 标准 后台接口
 */
interface OkHttpApi {

    /**
     * 订阅列表
     */
    @GET("subscribe/list")
    fun getSubscribeList(@Query("userId") userId: Long): Observable<BaseResponse<ArrayList<ProductModel>>>

    /**
     * 应用配置
     */
    @GET("common/config")
    fun getAppConfig(
        @Query("countryCode") countryCode: String,
        @Query("appType") appType: Int, // 应用渠道
        @Query("configType") configType: Int  // 配置类型
    ): Observable<BaseResponse<AppConfigVO>>

    /**
     * 文本配置
     */
    @GET("common/config")
    fun getTextConfig(
        @Query("countryCode") countryCode: String,
        @Query("appType") appType: Int, // 应用渠道
        @Query("lang") lang: String, // 语言
        @Query("configType") configType: Int  // 配置类型
    ): Observable<BaseResponse<TextConfigVO>>

    /**
     * 用户注册
     */
    @Headers("Content-Type: application/json")
    @POST("user/register")
    fun register(@Body body: RequestBody): Observable<BaseResponse<UserVO>>

    /**
     * 订阅配置信息
     */
    @GET("common/config")
    fun getSubscribeInfo(
        @Query("countryCode") countryCode: String,
        @Query("appType") appType: Int, // 应用渠道
        @Query("configType") configType: Int  // 配置类型
    ): Observable<BaseResponse<SubscribeInfoVO>>

    /**
     * 版本配置信息
     */
    @GET("common/config")
    fun getVersionInfo(
        @Query("countryCode") countryCode: String,
        @Query("appType") appType: Int, // 应用渠道
        @Query("configType") configType: Int  // 配置类型
    ): Observable<BaseResponse<VersionVo>>
}
