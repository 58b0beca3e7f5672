/*
 * Creates and opens the local SQLite database that stores billing orders, with one table keyed by
 * developerPayload. getInstance builds a single helper on first use, and SQLiteOpenHelper calls
 * onCreate the first time the database file is opened, which runs SQL_CREATE_TABLE. onUpgrade only
 * logs, so raising DB_VERSION leaves the existing schema as it is.
 */
package me.tz.gpbilling.model.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import me.tz.gpbilling.utils.logDebug

class GpSQLiteOpenHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        const val DB_NAME = "gpbilling"
        const val DB_VERSION = 1

        const val TABLE_ORDER = "orders"

        const val ROW_CREATE_TIME = "createTime"
        const val ROW_SKU_TYPE = "skuType"
        const val ROW_STATE = "state"
        const val ROW_SKU = "sku"
        const val ROW_DEVELOPER_PAYLOAD = "developerPayload"
        /**
         * The column is named purchaseInfo but holds Order.originalJson, so code must use this
         * constant and not the Order field name.
         */
        const val ROW_ORIGINAL_JSON = "purchaseInfo"

        const val TAG = "GpSQLiteOpenHelper"

        // createTime	skuType	state	sku	developerPayload	purchaseInfo
        const val SQL_CREATE_TABLE =
            """CREATE TABLE IF NOT EXISTS $TABLE_ORDER(
            $ROW_DEVELOPER_PAYLOAD varchar(50) PRIMARY KEY,
            $ROW_CREATE_TIME varchar(15),
            $ROW_SKU_TYPE varchar(10),
            $ROW_STATE varchar(20),
            $ROW_SKU varchar(50),
            $ROW_ORIGINAL_JSON TEXT
            );
        """

        @JvmStatic
        private var INSTANCE: GpSQLiteOpenHelper? = null

        /**
         * The application context of the first call is kept; later calls return the same helper.
         */
        fun getInstance(context: Context): GpSQLiteOpenHelper {
            if (INSTANCE == null) {
                // Keeping applicationContext means the helper never holds on to an Activity that a
                // caller passed in.
                INSTANCE = GpSQLiteOpenHelper(context.applicationContext)
            }

            return INSTANCE!!
        }
    }

    /**
     * Runs only when the database is first created, and IF NOT EXISTS makes a repeat run harmless.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.apply {
            execSQL(SQL_CREATE_TABLE)
        }
        logDebug(TAG, "onCreate")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        logDebug(TAG, "onUpgrade oldVersion=$oldVersion newVersion=$newVersion")

    }
}
