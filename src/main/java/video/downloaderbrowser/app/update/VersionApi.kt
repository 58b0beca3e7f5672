/*
 * Asks the server for version info for the device's country and delivers the VersionVo to the
 * caller's observer.
 */
package video.downloaderbrowser.app.update

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.http.ApiManager
import video.downloaderbrowser.app.http.BaseObserver
import video.downloaderbrowser.app.model.vo.VersionVo

object VersionApi {


    fun requestVersion(observer: BaseObserver<VersionVo>) {
        // The request runs on an IO thread and results come back on the main thread; with no
        // device model or country, an empty string is sent.
        ApiManager.getOkHttpApi()
            .getVersionInfo(
                VDApplication.getInstance().deviceModel?.country ?: "",
                2004,
                3
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

}
