/*
 * Reads and writes rows of the orders table and maps each row to and from an Order. Each blocking
 * method gets the shared helper's database through getDatabase and runs one query, insert, update
 * or delete. The Async variants pass the same call to the AppExecutors diskIO executor. Queries
 * hand back their list in one of two ways: through a callback posted to the mainThread executor,
 * or through a coroutine on Dispatchers.IO. Rows are identified by developerPayload, the primary
 * key, so an update or delete by payload affects at most one row.
 */
package me.tz.gpbilling.model.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import android.database.SQLException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.tz.gpbilling.model.Order
import me.tz.gpbilling.model.db.GpSQLiteOpenHelper.Companion.ROW_CREATE_TIME
import me.tz.gpbilling.model.db.GpSQLiteOpenHelper.Companion.ROW_DEVELOPER_PAYLOAD
import me.tz.gpbilling.model.db.GpSQLiteOpenHelper.Companion.ROW_ORIGINAL_JSON
import me.tz.gpbilling.model.db.GpSQLiteOpenHelper.Companion.ROW_SKU
import me.tz.gpbilling.model.db.GpSQLiteOpenHelper.Companion.ROW_SKU_TYPE
import me.tz.gpbilling.model.db.GpSQLiteOpenHelper.Companion.ROW_STATE
import me.tz.gpbilling.model.db.GpSQLiteOpenHelper.Companion.TABLE_ORDER
import me.tz.gpbilling.utils.AppExecutors
import me.tz.gpbilling.utils.logException
import me.tz.gpbilling.utils.logInfo

object OrdersDao {
    const val TAG = "GPBilling_OrdersDao"

    /**
     * 查询在本地的订单信息
     */
    fun queryOrders(context: Context, skuType: String? = null): List<Order> {
        val database = getDatabase(context)
        // A null skuType returns every row, and otherwise the type is bound as a ? argument. Both
        // queries order rows by createTime descending, and the comparison is by text because the
        // column is varchar.
        val cursor: Cursor = if (skuType == null) {
            database.query(TABLE_ORDER, null, null, null, null, null, "$ROW_CREATE_TIME DESC")
        } else {
            val where = "$ROW_SKU_TYPE=?"
            val whereArgs = arrayOf(skuType)
            database.query(TABLE_ORDER, null, where, whereArgs, null, null, "$ROW_CREATE_TIME DESC")
        }
        val orders: MutableList<Order> = ArrayList()
        while (cursor != null && cursor.moveToNext()) {
            val order = Order()
            // Columns are looked up by name on each row, and all six names are columns of the
            // created table.
            order.createTime = cursor.getString(cursor.getColumnIndex(ROW_CREATE_TIME))
            order.skuType = cursor.getString(cursor.getColumnIndex(ROW_SKU_TYPE))
            order.state = cursor.getString(cursor.getColumnIndex(ROW_STATE))
            order.sku = cursor.getString(cursor.getColumnIndex(ROW_SKU))
            order.developerPayload = cursor.getString(cursor.getColumnIndex(ROW_DEVELOPER_PAYLOAD))
            order.originalJson = cursor.getString(cursor.getColumnIndex(ROW_ORIGINAL_JSON))
            orders.add(order)
        }
        // The cursor is closed only after the loop has copied every row into orders.
        cursor.close()
        return orders
    }

    /**
     * 异步查询在本地的订单信息
     */
    fun queryOrdersAsync(context: Context, skuType: String? = null, callBack: (List<Order>) -> Unit) {
        // The query runs on diskIO, and only the finished list is passed to the mainThread
        // executor, so callBack never runs on the disk thread.
        AppExecutors.getOrCreate().diskIO.execute {
            val orders = queryOrders(context, skuType)
            AppExecutors.getOrCreate().mainThread.execute {
                callBack.invoke(orders)
            }
        }
    }

    /**
     * 协程查询在本地的订单信息
     */
    suspend fun queryOrdersAsync(context: Context, skuType: String? = null): List<Order> {
        // This overload differs from the callback version only by signature, and the caller
        // resumes with the list after the IO-dispatched query returns.
        return withContext(Dispatchers.IO) {
            queryOrders(context, skuType)
        }
    }


    /**
     * 插入一条订单信息
     */
    fun insert(context: Context, order: Order) {
        val database = getDatabase(context)
        val values = ContentValues()
        values.put(ROW_CREATE_TIME, order.createTime)
        values.put(ROW_SKU_TYPE, order.skuType)
        values.put(ROW_STATE, order.state)
        values.put(ROW_SKU, order.sku)
        values.put(ROW_DEVELOPER_PAYLOAD, order.developerPayload)
        values.put(ROW_ORIGINAL_JSON, order.originalJson)
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. A second insert with the
        // same developerPayload breaks the primary key, so the log shows -1 and the row is not
        // replaced.
        logInfo(TAG, "insert row ${database.insert(TABLE_ORDER, null, values)}")
    }

    /**
     * 异步插入一条订单信息
     */
    fun insertAsync(context: Context, order: Order) {
        // Fire and forget: the insert result is only logged, and the caller is never told when it
        // finishes.
        AppExecutors.getOrCreate().diskIO.execute {
            insert(context, order)
        }
    }

    /**
     * 更新一行订单信息
     */
    fun update(context: Context, developerPayload: String, orderState: String? = null, originalJson: String? = null) {
        logInfo(TAG, "update order developerPayload=$developerPayload" +
            ", orderState=${orderState}, originalJson=${originalJson}")
        // Only non-null arguments are put into values, so passing just orderState leaves
        // purchaseInfo as it was.
        val values = ContentValues()
        orderState?.also {
            values.put(ROW_STATE, it)
        }
        originalJson?.also {
            values.put(ROW_ORIGINAL_JSON, it)
        }

        try {
            val writableDatabase = getDatabase(context)
            // Matches on the primary key, so count is 0 when the payload is unknown and 1
            // otherwise.
            val count = writableDatabase.update(
                TABLE_ORDER,
                values, "$ROW_DEVELOPER_PAYLOAD=?", arrayOf(developerPayload))
            logInfo(TAG, "update $count rows")
        } catch (e: SQLException) {
            Log.e(TAG, Log.getStackTraceString(e))
        }

    }

    /**
     * 异步更新一行订单信息
     */
    fun updateAsync(context: Context, developerPayload: String, orderState: String? = null, originalJson: String? = null) {
        AppExecutors.getOrCreate().diskIO.execute {
            update(context, developerPayload, orderState, originalJson)
        }
    }

    /**
     * 根据 developerPayload 唯一标识删除订单
     */
    fun delete(context: Context, developerPayload: String) {
        try {
            val writableDatabase = getDatabase(context)
            // Removes the single row whose primary key equals developerPayload, and an unknown
            // payload deletes 0 rows.
            val count = writableDatabase.delete(TABLE_ORDER, "$ROW_DEVELOPER_PAYLOAD=?", arrayOf(developerPayload))
            logInfo(TAG, "deleteBySkuType delete $count rows")
        } catch (e: SQLException) {
            logException(TAG, e)
        }
    }

    /**
     * 根据 developerPayload 唯一标识异步删除订单
     */
    fun deleteAsync(context: Context, developerPayload: String) {
        AppExecutors.getOrCreate().diskIO.execute {
            delete(context, developerPayload)
        }
    }

    /**
     * 根据 skuType 删除订单
     */
    fun deleteBySkuType(context: Context, skuType: String) {
        try {
            val writableDatabase = getDatabase(context)
            // Deletes every order with this skuType, not just one row.
            val count = writableDatabase.delete(TABLE_ORDER, "$ROW_SKU_TYPE=?", arrayOf(skuType))
            logInfo(TAG, "deleteBySkuType delete $count rows")
        } catch (e: SQLException) {
            logException(TAG, e)
        }
    }


    /**
     * All callers share the helper singleton's cached database object, and the writing methods
     * also go through readableDatabase.
     */
    private fun getDatabase(context: Context): SQLiteDatabase {
        return GpSQLiteOpenHelper.getInstance(context).readableDatabase
    }

}
