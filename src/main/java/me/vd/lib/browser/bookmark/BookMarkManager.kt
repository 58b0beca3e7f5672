/*
 * Keeps one lazily created BookMarkManager, whose saveBookMark checks and stores a bookmark off
 * the main thread. The repository is queried on the IO dispatcher. The outcome is reported only by
 * setting the caller's MutableLiveData on the main thread, so callers observe that value instead
 * of waiting for a return.
 */
package me.vd.lib.browser.bookmark

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.model.repository.WebBrowserRepository

class BookMarkManager {

    companion object {
        const val BOOK_MARK_LIMIT_NUM = 200

        const val BOOK_MARK_NAME_LIMIT_LENGTH = 200
        private val instanceLazy =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BookMarkManager() }

        fun getInstance(): BookMarkManager {
            return instanceLazy.value
        }
    }

    /**
     * Posts -2 if the url is already bookmarked, -1 if the bookmark limit is reached, 0 on success.
     */
    fun saveBookMark(
        uid: Long,
        url: String,
        picUrl: String,
        name: String,
        result: MutableLiveData<Int>
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val currentFav =
                WebBrowserRepository.instance.getBookMark(uid, url)
            if (null != currentFav) {
                withContext(Dispatchers.Main) {
                    result.value = -2
                }

                return@launch
            }

            val bookmarks =
                WebBrowserRepository.instance.getBookMarks(uid)
            // The limit counts all of the user's bookmarks: with 200 already saved, the 201st is
            // refused with -1.
            if (bookmarks.size >= BOOK_MARK_LIMIT_NUM) {
                withContext(Dispatchers.Main) {
                    result.value = -1
                }

                return@launch
            }
            // An empty name or the literal "Title" falls back to the url. For example, a
            // 250-character url then becomes the name and is cut to its first 200 characters by
            // the next step.
            var realName = name.takeIf { it.isNotEmpty() && it != "Title" } ?: url
            realName =
                if (realName.length > BOOK_MARK_NAME_LIMIT_LENGTH) realName.subSequence(
                    0,
                    BOOK_MARK_NAME_LIMIT_LENGTH
                )
                    .toString() else realName
            WebBrowserRepository.instance
                .saveBookMark(
                    uid,
                    url,
                    picUrl,
                    realName
                )


            // The callback runs only after a successful save and is skipped if none is registered.
            WebViewManager.getInstance().localWebViewCallback
                ?.onDTAddBookMark(url)

            withContext(Dispatchers.Main) {
                result.value = 0
            }
        }
    }

}
