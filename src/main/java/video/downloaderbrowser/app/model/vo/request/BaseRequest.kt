/*
 * Base class for JSON requests: each read of requestBody builds a new UTF-8 JSON body from this
 * object as converted by GsonUtil.parseBeanToStr.
 */
package video.downloaderbrowser.app.model.vo.request

import me.dt.libbase.json.GsonUtil

import okhttp3.MediaType
import okhttp3.RequestBody

import video.downloaderbrowser.app.VDApplication

open class BaseRequest {

    val requestBody: RequestBody
        get() = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtil.parseBeanToStr(this))

    var appType: Int = VDApplication.get()!!.versionCode

}
