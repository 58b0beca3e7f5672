/*
 * Defines the Room database that stores PrivateFile rows and exposes a single shared instance of
 * it. The instance is built lazily on first access, using the context held by ContextRef. Its file
 * sits in the app directory from SDCardUtil. The builder registers the one explicit schema
 * migration before the destructive fallback.
 */
package me.vd.lib.file.manager.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import kotlin.LazyThreadSafetyMode
import me.dt.util.common.sdcard.SDCardUtil
import me.vd.lib.file.manager.ContextRef
import me.vd.lib.file.manager.db.dao.PrivateFileDao
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile

@Database(
    entities = [PrivateFile::class], version = 2,
    exportSchema = false
)
abstract class AppDataBase : RoomDatabase() {

    abstract fun privateFileDao(): PrivateFileDao

    companion object {
        /**
         * The SYNCHRONIZED lazy makes concurrent first callers build one database. The file name
         * is appended straight to getAppDirPath's result, with no separator added. Room applies
         * MIGRATION_1_2 when upgrading from version 1. For any upgrade with no migration path, it
         * drops and recreates the tables.
         */
        val instant: AppDataBase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Room.databaseBuilder(
                ContextRef.getInstance().context,
                AppDataBase::class.java,
                "${SDCardUtil.getAppDirPath(ContextRef.getInstance().context)}file_manager.db"
            ).addMigrations(MIGRATION_1_2)
                .fallbackToDestructiveMigration()
                .openHelperFactory(SupportSQLiteOpenHelper.Factory { configuration ->
                    FrameworkSQLiteOpenHelperFactory().create(configuration)
                })
                .build()
        }

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite requires a default when adding a NOT NULL column, so existing rows
                // receive the declared default.
                database.execSQL("ALTER TABLE private_file ADD COLUMN deviceId TEXT " +
                        " NOT NULL DEFAULT '' ")
            }
        }
    }

}
