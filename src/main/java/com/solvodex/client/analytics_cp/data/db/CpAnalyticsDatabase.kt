package com.solvodex.client.analytics_cp.data.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.solvodex.client.analytics_cp.data.db.converter.CpAnalyticsMapConverter
import com.solvodex.client.analytics_cp.data.db.dao.CpAnalyticsEventDao
import com.solvodex.client.analytics_cp.data.db.entity.CpAnalyticsEventEntity
import com.solvodex.client.base.ContextProvider

/**
 * Room database holding the queue of analytics events that wait to be sent.
 */
@Database(exportSchema = false, version = 1, entities = [CpAnalyticsEventEntity::class])
@TypeConverters(CpAnalyticsMapConverter::class)
abstract class CpAnalyticsDatabase : RoomDatabase() {
    /**
     * Changing CpAnalyticsEventEntity needs a higher version and a migration. The builder sets no
     * fallback, so otherwise Room refuses to open the old file.
     */
    abstract fun cpAnalyticsEventDao(): CpAnalyticsEventDao

    companion object {
        /**
         * Renaming the file opens an empty database, and events still queued in the old one are
         * never sent.
         */
        private const val DB_NAME = "CpAnalyticsDatabase.db"

        /**
         * Builds a new Room database on each call; callers keep the result.
         */
        fun build(contextProvider: ContextProvider): CpAnalyticsDatabase = Room.databaseBuilder(
            contextProvider.get(), CpAnalyticsDatabase::class.java, DB_NAME
        ).build()
    }
}
