/*
 * Subscribes the given observer, for the owner's lifecycle, to the current user's bookmarks, so it
 * receives the list again whenever the DAO's query result changes.
 */
package me.vd.lib.browser.bookmark

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import me.vd.lib.browser.bookmark.db.BookMarkDao
import me.vd.lib.browser.bookmark.model.BookMark
import me.vd.lib.browser.user.CurrentUserHelper

class BookMarksViewModel(
    private val bookMarkDao: BookMarkDao,
    owner: LifecycleOwner,
    observer: Observer<List<BookMark>?>
) : ViewModel() {

    private val bookMarks: LiveData<List<BookMark>>

    init {
        // The user id is read once here, so this view model stays bound to that user's bookmarks
        // for its whole life.
        bookMarks = bookMarkDao.observeBookMarks(CurrentUserHelper.instance.currentUserId)
        bookMarks.observe(owner, observer)
    }
}
