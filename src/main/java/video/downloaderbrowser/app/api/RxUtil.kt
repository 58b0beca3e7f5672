/*
 * Supplies RxJava transformers that tie view state to an Observable's lifecycle. The loading
 * transformer shows the dialog on subscribe and hides it on error or completion. The empty-view
 * transformer hides the content on subscribe and restores it only on error.
 */
package video.downloaderbrowser.app.api

import android.view.View

import io.reactivex.ObservableTransformer

import me.vd.lib.log.glog.GLog

import video.downloaderbrowser.app.widget.dialog.LoadingDialog

/**
 *  rxjava 的一些常用方法
 */
class RxUtil {

    companion object {

        /**
         * 指定统一的Loading框，RxJava中使用
         */
        fun <T> withLoadingDialog(dialog: LoadingDialog): ObservableTransformer<T, T> {
            dialog.setCancelable(true)
            return ObservableTransformer { observable ->
                observable.doOnSubscribe {
                    dialog.show()
                }.doOnError {
                    // Checking isShowing skips dismissing a dialog the user has already cancelled.
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }.doOnComplete {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            }
        }

        fun <T> withEmptyView(contentView: View, emptyView: View): ObservableTransformer<T, T> {
            return ObservableTransformer { observable ->
                observable.doOnSubscribe {
                    contentView.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                }.doOnError {
                    GLog.d("error")
                    // Only an error brings the content view back; the doOnComplete below does
                    // nothing, so the empty view stays visible after a normal completion.
                    contentView.visibility = View.VISIBLE
                    emptyView.visibility = View.GONE
                }.doOnComplete {

                }
            }
        }

    }
}
