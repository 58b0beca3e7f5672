/*
 * Holds one bookmark in LiveData that the given observer watches for the owner's lifecycle, and
 * lets callers replace it or delete it. Deletion runs in a background coroutine, then clears the
 * held value so the observer receives null.
 */
package me.vd.lib.browser.bookmark

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.vd.lib.browser.bookmark.model.BookMark
import me.vd.lib.browser.model.repository.WebBrowserRepository

class BookMarkViewModel(owner: LifecycleOwner, observer: Observer<BookMark?>) : ViewModel() {

    var bookMark = MutableLiveData<BookMark>()

    init {
        bookMark.observe(owner, observer)
    }

    fun updateBookMark(bm: BookMark?) {
        bookMark.value = bm
    }

    fun delete() {
        GlobalScope.launch(Dispatchers.Default) {
            bookMark.value?.let {
                WebBrowserRepository.instance.deleteBookMark(it)
            }
            // postValue is needed here because this runs off the main thread, where assigning
            // value directly would throw.
            bookMark.postValue(null)
        }
    }
}
