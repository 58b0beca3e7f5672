/*
 * Loads one user's saved search keywords from a Room database on an IO coroutine and shows them on
 * the main thread in two ways: a header text and a two-column grid driven by SearchHistoryAdapter.
 * All instances share one database built lazily in the companion object. A caller must set a
 * nonzero userId and then call setView, which creates the adapter. Later additions and deletions
 * write to the database and then refresh through reLoadData, which updates that adapter in place.
 * Adapter events, button clicks and dialog choices are forwarded to the optional
 * SearchHistoryCallback.
 */
package me.vd.lib.search.history.view

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.vd.lib.search.history.R
import me.vd.lib.search.history.SearchHistoryCallback
import me.vd.lib.search.history.adapter.SearchHistoryAdapter
import me.vd.lib.search.history.db.SearchHistory
import me.vd.lib.search.history.db.VNDataBase
import me.vd.lib.search.history.util.TextUtil
import me.vd.lib.search.history.util.TimeUtil

/**
 * Search History View
 */
class SearchHistoryView : FrameLayout {

    /**
     * When null, every forwarded event is skipped through the safe calls.
     */
    private var callback: SearchHistoryCallback?=null
    /**
     * Zero means no user is set, and setView then loads nothing.
     */
    private var userId: Long=0L
    /**
     * Assigned in the constructor from the shared instance, so the later db!! uses depend on
     * construction having finished.
     */
    var db: VNDataBase? = null
    var tag = "SearchHistoryView"
    /**
     * Stays null until setView finds at least one entry, which is why reLoadData and the click
     * handlers reach it only through safe calls.
     */
    var searchHistoryAdapter: SearchHistoryAdapter? = null

    private companion object {
        /**
         * Volatile makes a database assigned on one thread visible to the unsynchronized first
         * check on another.
         */
        @Volatile
        private var sharedDb: VNDataBase? = null

        /**
         * Double-checked locking: the second check inside synchronized stops two views built at
         * the same time from each building a database. The application context keeps the singleton
         * from holding a view's context, and destructive migration drops stored history when the
         * schema version changes without a migration.
         */
        private fun getSharedDb(context: Context): VNDataBase =
            sharedDb ?: synchronized(this) {
                sharedDb ?: Room.databaseBuilder(context.applicationContext, VNDataBase::class.java, "dt-vd-searchhistory")
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { sharedDb = it }
            }
    }

    /**
     * Both shorter constructors delegate down to the three-argument one, with attrs null and
     * defStyleAttr 0 as needed.
     */
    constructor(context: Context) : this(context, null)
    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {

        // Inflating with this as root adds the layout's views as children; this must run before
        // initListener, whose findViewById calls need them.
        View.inflate(context, R.layout.lib_search_history_view, this)

        // init DB
        db = getSharedDb(context)

        // init View
        initListener()

    }

    /**
     * Only stores the id; call setView afterwards to show that user's history.
     */
    fun setUserId(userId: Long) {
        this.userId = userId
    }

    fun setCallback(callback: SearchHistoryCallback?) {
        this.callback = callback
    }

    /**
     * init view with the current user's history
     */
    fun setView() {

        if(userId != 0L && db != null){

            GlobalScope.launch(Dispatchers.IO) {
                // The query runs off the main thread; the order it returns decides which entries
                // fall within the first ten.
                var result = db!!.searchHistoryDao().getAll(this@SearchHistoryView.userId)

                // View changes must happen on the main thread, so the result is handed back to
                // Main.
                withContext(Dispatchers.Main){ // because need to init main view, so run in main thread

                    if(result.isNotEmpty()){
                        // show layout
                        findViewById<RelativeLayout>(R.id.searchHistoryContainer).visibility = VISIBLE

                        // The counter caps the loop, so with 12 results only the first 10 reach
                        // the header and the grid.
                        var i=0
                        var tempKeywords: MutableList<String> = mutableListOf()

                        // generate keywords string
                        var tempCompactStr=""

                        // take at most 10 histories
                        for (history in result) {
                            // Each keyword is followed by three spaces, so "a" and "b" give "a   b
                            // ", trailing spaces included.
                            tempCompactStr += "${history.content}   "
                            tempKeywords.add("${history.content}")
                            i++
                            if(i>=10){ break }
                        }

                        // set head view
                        findViewById<TextView>(R.id.historyContentTv).text = tempCompactStr

                        // recycle view data and item callbacks
                        searchHistoryAdapter = SearchHistoryAdapter(tempKeywords, context, object:SearchHistoryAdapter.Listener{
                            // Refreshes the list from the database before passing the tapped
                            // keyword and position on.
                            override fun onSearch(keyword: String?, pos: Int) {
                                reLoadData()
                                this@SearchHistoryView.callback?.onSearch(keyword, pos)
                            }

                            // A null keyword is passed as an empty string to the delete, but the
                            // callback still receives the original value.
                            override fun delHistory(keyword: String?) {
                                deleteSearchHistory(keyword?:"")
                                this@SearchHistoryView.callback?.onClickItemDelete(keyword)
                            }

                            // Edit mode swaps the garbage icon for the delete and cancel buttons;
                            // leaving it swaps them back.
                            override fun editMode(isEditMode:Boolean) {
                                if(isEditMode){ // enter edit mode
                                    findViewById<ImageView>(R.id.garbageHistoryIv).visibility = GONE
                                    findViewById<TextView>(R.id.deleteHistoryTv).visibility = VISIBLE
                                    findViewById<TextView>(R.id.cancelHistoryTv).visibility = VISIBLE
                                } else {
                                    findViewById<ImageView>(R.id.garbageHistoryIv).visibility = VISIBLE
                                    findViewById<TextView>(R.id.deleteHistoryTv).visibility = GONE
                                    findViewById<TextView>(R.id.cancelHistoryTv).visibility = GONE
                                }

                                // update adapter
                                searchHistoryAdapter?.notifyDataSetChanged()
                            }

                        })
                        // Each setView call replaces any earlier adapter with a new one.
                        findViewById<RecyclerView>(R.id.flSearchHistories).adapter = searchHistoryAdapter
                        // Two items per grid row.
                        findViewById<RecyclerView>(R.id.flSearchHistories).layoutManager = GridLayoutManager(context,2)

                    } else {
                        // hidden search history layout
                        findViewById<RelativeLayout>(R.id.searchHistoryContainer).visibility = GONE
                    }
                }

            }
        }
    }

    fun addSearchHistory(keyword:String?){

        Log.d(tag, "add search history = ${keyword}")
        // Blank input is ignored before any database work starts.
        if(TextUtil.isNull(keyword)){ return }

        GlobalScope.launch(Dispatchers.IO) {
            val searchHistory=SearchHistory().also {
                it.uid=this@SearchHistoryView.userId
                it.content=keyword ?: ""
                it.time= TimeUtil.getUTCTimestampLong()
            }

            // Removing a matching row first means a repeated keyword ends up as one row carrying
            // the newest timestamp.
            db!!.searchHistoryDao().delete(this@SearchHistoryView.userId, searchHistory.content)
            db!!.searchHistoryDao().insertHistory(searchHistory)

            // Called from the IO coroutine; reLoadData starts its own coroutine and switches to
            // Main for the view work.
            reLoadData() // update view after add search history
        }

    }

    /**
     * Clears every row for the user but only hides the container; the adapter's list is left as it
     * was.
     */
    fun deleteSearchHistory(){

        GlobalScope.launch(Dispatchers.IO) {
            db!!.searchHistoryDao().deleteAll(this@SearchHistoryView.userId)

            withContext(Dispatchers.Main){
                findViewById<RelativeLayout>(R.id.searchHistoryContainer).visibility = GONE
            }
        }
    }

    fun deleteSearchHistory(historyStr: String) {
        if(TextUtil.isNull(historyStr)){return}

        GlobalScope.launch(Dispatchers.IO) {
            // Removes only rows that match both this user and the given text.
            db!!.searchHistoryDao().delete(this@SearchHistoryView.userId, historyStr)

            withContext(Dispatchers.Main){
                // The entry is removed from the adapter's list in place, then the list and header
                // are reloaded from the database.
                searchHistoryAdapter?.listData?.remove(historyStr)
                searchHistoryAdapter?.notifyDataSetChanged()
                reLoadData()
            }
        }
    }

    /**
     * Init View Listeners
     */
    fun initListener(){
        // The delete button asks for confirmation first; the actual clear happens in the dialog's
        // positive button.
        findViewById<TextView>(R.id.deleteHistoryTv).setOnClickListener {
            // show dialog
            showDeleteTip()
        }
        // Tells the adapter to enter edit mode and notifies the callback.
        findViewById<ImageView>(R.id.garbageHistoryIv).setOnClickListener {
            // update adapter
            searchHistoryAdapter?.enterEditMode()
            this.callback?.onDeleteHistory()
        }
        // Undoes edit mode directly: it restores the icon, hides both buttons and clears the
        // adapter's flag before redrawing.
        findViewById<TextView>(R.id.cancelHistoryTv).setOnClickListener {
            // update view
            findViewById<ImageView>(R.id.garbageHistoryIv).visibility = VISIBLE
            findViewById<TextView>(R.id.deleteHistoryTv).visibility = GONE
            findViewById<TextView>(R.id.cancelHistoryTv).visibility = GONE

            // update adapter
            searchHistoryAdapter?.isEditMode = false
            searchHistoryAdapter?.notifyDataSetChanged()
            this.callback?.onClickCancle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }

    /**
     * update data
     */
    private fun reLoadData() {
        // Uses the same query and ten-entry limit as setView, but refills the existing adapter
        // instead of building a new one.
        GlobalScope.launch(Dispatchers.IO) {
            var result = db!!.searchHistoryDao().getAll(this@SearchHistoryView.userId)
            withContext(Dispatchers.Main){ // because need to init main view, so run in main thread

                if(result.isEmpty()){
                    // hidden history layout
                    findViewById<RelativeLayout>(R.id.searchHistoryContainer).visibility = GONE
                    // Returns only from the withContext block, so the adapter keeps its old items
                    // while the container is hidden.
                    return@withContext
                } else {
                    // show layout
                    findViewById<RelativeLayout>(R.id.searchHistoryContainer).visibility = VISIBLE
                }

                var i=0
                var tempKeywords: MutableList<String> = mutableListOf()


                // generate keywords string
                var tempCompactStr=""

                // take at most 10 histories
                for (history in result) {
                    tempCompactStr += "${history.content}   "
                    tempKeywords.add("${history.content}")
                    i++
                    if(i>=10){ break }
                }

                // set head view
                findViewById<TextView>(R.id.historyContentTv).text = tempCompactStr

                // Does nothing when setView never created an adapter, though the header text is
                // still updated.
                searchHistoryAdapter?.replaceAll(tempKeywords)
                searchHistoryAdapter?.notifyDataSetChanged()

            }

        }
    }

    fun isEmpty(): Boolean {
        val rv=findViewById<RecyclerView>(R.id.flSearchHistories)
        rv?.let {
            return it.adapter?.itemCount?:0 <= 0
        }
        // With no grid view found, the view counts as empty.
        return true
    }

    /**
     * show delete tips
     */
    private fun showDeleteTip(){
        // Built with the view's context, so the view must be attached to an activity for the
        // dialog to show.
        val dialog = AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.title_dialog_warning))
            .setMessage(context.getString(R.string.tip_delete_file_title))
            .setPositiveButton(context.getString(R.string.file_delete_confirm),
                DialogInterface.OnClickListener { di, _ ->

                    callback?.onClickDialogDelete()

                    // del all search history
                    deleteSearchHistory()

                    // The full clear is started before the dialog closes; it runs in the
                    // background.
                    di?.dismiss()

                }
            )
            .setNegativeButton(context.getString(R.string.file_delete_cancel),
                DialogInterface.OnClickListener { di, _ ->
                        callback?.onClickDialogCancle()
                    di?.dismiss()
                }
            )
            .create()

        // getButton returns the dialog's buttons only after show, so the styling below has to
        // follow this call.
        dialog.show()

        // update color style
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextAppearance(R.style.MyCustomTabTextAppearance)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextAppearance(R.style.MyCustomTabTextAppearance)
        // The colors are set after the text appearance so that they override any color the style
        // sets.
        val negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negButton.setTextColor(context!!.resources.getColor(R.color.color_999999))
        val posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        posButton.setTextColor(context!!.resources.getColor(R.color.color_primary))
    }

}
