/*
 * Declares the Retrofit endpoints of a private folder service as suspend functions that all return
 * the shared BaseResponse envelope. The companion builds one service instance on first use from
 * HttpLib's client, a Gson converter, a coroutine call adapter and FileLibApi's host. The POST
 * calls take an untyped body that Gson turns into JSON, and PrivateFolderRequestBody has the
 * fields those calls use. Callers read the result through isSuccess().
 */
package me.vd.lib.file.manager.network.api

import com.google.gson.annotations.SerializedName
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFolderInfo
import me.vd.lib.http.HttpLib
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import java.io.Serializable

interface PrivateFolderHttpService {

    /**
     * 查询是否有创建隐私空间
     */
    @GET("privateFolder/info")
    suspend fun checkPrivateFolder(
        @Query("deviceId") deviceId: String
    ): BaseResponse<PrivateFolderInfo>

    /**
     * 创建隐私空间
     */
    @Headers("Content-Type: application/json")
    @POST("privateFolder/create")
    suspend fun createPrivateFolder(
        @Body info: Any
    ): BaseResponse<Any>

    /**
     * 忘记密码
     */
    @Headers("Content-Type: application/json")
    @POST("privateFolder/forgetPwd")
    suspend fun findPrivateFolderPwd(
        @Body info: Any
    ): BaseResponse<String>

    /**
     * 修改密码
     */
    @Headers("Content-Type: application/json")
    @POST("privateFolder/modifyPwd")
    suspend fun resetPrivateFolderPwd(
        @Body info: Any
    ): BaseResponse<Any>

    /**
     * 同步隐私空间资源
     */
    @Headers("Content-Type: application/json")
    @POST("privateFolder/syncFileList")
    suspend fun syncPrivateFiles(
        @Body info: Any
    ): BaseResponse<Any>

    /**
     * 获取隐私空间资源
     */
    @GET("privateFolder/getFileList")
    suspend fun getPrivateFiles(
        @Query("deviceId") deviceId: String
    ): BaseResponse<List<PrivateFile>>

    companion object {
        // Only this Result value counts as success, so a response with no Result field keeps the
        // default 0 and fails.
        const val STATE_SUCCESS = 1

        fun checkBackgroundRequest(url: String): Boolean {
            return url.contains("privateFolder/info")
                    || url.contains("privateFolder/syncFileList")
        }

        // The client and host are read once, when first accessed under a lock, so later host
        // changes don't reach this instance. If HttpLib has no client yet, the !! throws, and
        // since lazy keeps no failed result the next access tries again.
        val instant: PrivateFolderHttpService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Retrofit.Builder()
                .client(HttpLib.getInstance().client!!)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .baseUrl(FileLibApi.instance.host)
                .build()
                .create(PrivateFolderHttpService::class.java)
        }

        // Result, ErrCode and Reason come from capitalised JSON keys, while data is matched by its
        // own field name.
        class BaseResponse<T> : Serializable {
            @SerializedName(value = "Result")
            var result: Int = 0
            @SerializedName(value = "ErrCode")
            var errorCode: Int = 0
            @SerializedName(value = "Reason")
            var msg: String? = null
            var data: T? = null

            fun isSuccess(): Boolean {
                return STATE_SUCCESS == this.result
            }
        }

        // Every field has a non-null default, so Gson writes every key on each request, including
        // empty strings and empty lists.
        class PrivateFolderRequestBody : Serializable {
            var deviceId: String = ""
            var userId: String = ""
            var passWord: String = ""
            var email: String = ""
            var delFileList: List<String> = emptyList()
            var addFileList: List<PrivateFile> = emptyList()
            var oldPwd: String = ""
            var newPwd: String = ""
        }
    }
}
