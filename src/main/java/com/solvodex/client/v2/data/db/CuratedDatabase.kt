/*
 * Declares the Room database at schema version 14: its entity and join tables, the type converters
 * applied across it, and one accessor per DAO. The companion's build opens the database file,
 * registers the migration chain from version 1 up to 14, and on first creation installs two SQLite
 * triggers that prune images and ratings after an activity or itinerary row is deleted. DAOs share
 * MAX_TRANSACTION_ITEMS to split long id lists into several statements. runInTransaction wraps a
 * lambda so callers get its value back from a single transaction.
 */
package com.solvodex.client.v2.data.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.solvodex.client.base.ContextProvider
import com.solvodex.client.v2.data.db.converter.EmbeddedListConverter
import com.solvodex.client.v2.data.db.converter.IntListConverter
import com.solvodex.client.v2.data.db.converter.StringListConverter
import com.solvodex.client.v2.data.db.dao.ActivityDao
import com.solvodex.client.v2.data.db.dao.ActivityDocumentDao
import com.solvodex.client.v2.data.db.dao.ActivityImageDao
import com.solvodex.client.v2.data.db.dao.ActivityRatingDao
import com.solvodex.client.v2.data.db.dao.CountryDao
import com.solvodex.client.v2.data.db.dao.CurrencyDao
import com.solvodex.client.v2.data.db.dao.ItineraryActivityDao
import com.solvodex.client.v2.data.db.dao.ItineraryDao
import com.solvodex.client.v2.data.db.dao.ItineraryDayDao
import com.solvodex.client.v2.data.db.dao.ItineraryImageDao
import com.solvodex.client.v2.data.db.dao.ItineraryPreTripItemDao
import com.solvodex.client.v2.data.db.dao.ItineraryTimeSlotDao
import com.solvodex.client.v2.data.db.dao.OntripDocumentDao
import com.solvodex.client.v2.data.db.dao.PreTripItemDao
import com.solvodex.client.v2.data.db.dao.PreTripItemTypeDao
import com.solvodex.client.v2.data.db.dao.RegionDao
import com.solvodex.client.v2.data.db.dao.SettingsDao
import com.solvodex.client.v2.data.db.dao.SettingsDao_Impl
import com.solvodex.client.v2.data.db.dao.SupportContactDao
import com.solvodex.client.v2.data.db.dao.SupportContactDao_Impl
import com.solvodex.client.v2.data.db.dao.TimelineTypeDao
import com.solvodex.client.v2.data.db.dao.TourActivityDao
import com.solvodex.client.v2.data.db.dao.TourActivityDocumentDao
import com.solvodex.client.v2.data.db.dao.TourDao
import com.solvodex.client.v2.data.db.dao.TourDayDao
import com.solvodex.client.v2.data.db.dao.TourOperatorDao
import com.solvodex.client.v2.data.db.dao.TourParticipantDao
import com.solvodex.client.v2.data.db.dao.TourParticipantDao_Impl
import com.solvodex.client.v2.data.db.dao.TourParticipantUserDao
import com.solvodex.client.v2.data.db.dao.TourPreTripItemDao
import com.solvodex.client.v2.data.db.dao.TourTimeSlotDao
import com.solvodex.client.v2.data.db.dao.TourTimeSlotSelectionDao
import com.solvodex.client.v2.data.db.dao.TransportTypeDao
import com.solvodex.client.v2.data.db.dao.TripTypeDao
import com.solvodex.client.v2.data.db.dao.UserDao
import com.solvodex.client.v2.data.models.entity.ActivityDocumentEntity
import com.solvodex.client.v2.data.models.entity.ActivityEntity
import com.solvodex.client.v2.data.models.entity.ActivityImageEntity
import com.solvodex.client.v2.data.models.entity.ActivityRatingEntity
import com.solvodex.client.v2.data.models.entity.CountryEntity
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.ItineraryActivityEntity
import com.solvodex.client.v2.data.models.entity.ItineraryDayEntity
import com.solvodex.client.v2.data.models.entity.ItineraryEntity
import com.solvodex.client.v2.data.models.entity.ItineraryImageEntity
import com.solvodex.client.v2.data.models.entity.ItineraryPreTripItemEntity
import com.solvodex.client.v2.data.models.entity.ItineraryTimeSlotEntity
import com.solvodex.client.v2.data.models.entity.OntripDocumentEntity
import com.solvodex.client.v2.data.models.entity.PreTripItemEntity
import com.solvodex.client.v2.data.models.entity.PreTripItemTypeEntity
import com.solvodex.client.v2.data.models.entity.RegionEntity
import com.solvodex.client.v2.data.models.entity.SettingsEntity
import com.solvodex.client.v2.data.models.entity.SupportContactEntity
import com.solvodex.client.v2.data.models.entity.TimelineTypeEntity
import com.solvodex.client.v2.data.models.entity.TourActivityDocumentEntity
import com.solvodex.client.v2.data.models.entity.TourActivityEntity
import com.solvodex.client.v2.data.models.entity.TourDayEntity
import com.solvodex.client.v2.data.models.entity.TourEntity
import com.solvodex.client.v2.data.models.entity.TourOperatorEntity
import com.solvodex.client.v2.data.models.entity.TourParticipantEntity
import com.solvodex.client.v2.data.models.entity.TourParticipantUserEntity
import com.solvodex.client.v2.data.models.entity.TourPreTripItemEntity
import com.solvodex.client.v2.data.models.entity.TourTimeSlotEntity
import com.solvodex.client.v2.data.models.entity.TourTimeSlotSelectionEntity
import com.solvodex.client.v2.data.models.entity.TransportTypeEntity
import com.solvodex.client.v2.data.models.entity.TripTypeEntity
import com.solvodex.client.v2.data.models.entity.UserEntity
import com.solvodex.client.v2.data.models.entity.join.ActivityAndActivityDocumentJoin
import com.solvodex.client.v2.data.models.entity.join.ActivityAndActivityImageJoin
import com.solvodex.client.v2.data.models.entity.join.ActivityAndActivityRatingJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndImageWrapperJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndItineraryDayJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndItineraryPreTripItemJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndRegionJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryAndTripTypeJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryDayAndItineraryTimeSlotJoin
import com.solvodex.client.v2.data.models.entity.join.ItineraryTimeSlotAndItineraryActivityJoin
import com.solvodex.client.v2.data.models.entity.join.RegionAndCountryJoin
import com.solvodex.client.v2.data.models.entity.join.TourActivityAndTourActivityDocumentJoin
import com.solvodex.client.v2.data.models.entity.join.TourAndTourDayJoin
import com.solvodex.client.v2.data.models.entity.join.TourAndTourParticipantJoin
import com.solvodex.client.v2.data.models.entity.join.TourAndTourPreTripItemJoin
import com.solvodex.client.v2.data.models.entity.join.TourDayAndTourTimeSlotJoin
import com.solvodex.client.v2.data.models.entity.join.TourOperatorAndSupportContactJoin
import com.solvodex.client.v2.data.models.entity.join.TourTimeSlotAndTourActivityJoin
import java.util.concurrent.Callable

/**
 * Every class listed here becomes a table, the join classes included; Room rejects DAO queries
 * that name a table whose entity is missing from this list. Raising version needs a matching
 * migration registered in build, because Room throws on open when no path leads from the stored
 * version to this one. With exportSchema false, no schema file is written to check migrations
 * against.
 */
@Database(
    exportSchema = false, version = 14, entities = [
        UserEntity::class,
        CountryEntity::class, RegionEntity::class, RegionAndCountryJoin::class,
        TripTypeEntity::class,
        TimelineTypeEntity::class,
        TransportTypeEntity::class,
        CurrencyEntity::class,
        SupportContactEntity::class,
        ActivityImageEntity::class, ActivityAndActivityImageJoin::class,
        ActivityDocumentEntity::class, ActivityAndActivityDocumentJoin::class,
        ActivityRatingEntity::class, ActivityAndActivityRatingJoin::class,
        ActivityEntity::class,
        ItineraryEntity::class, ItineraryAndImageWrapperJoin::class, ItineraryImageEntity::class,
        ItineraryDayEntity::class,
        PreTripItemTypeEntity::class,
        PreTripItemEntity::class,
        ItineraryPreTripItemEntity::class,
        ItineraryActivityEntity::class,
        ItineraryTimeSlotEntity::class,
        TourDayEntity::class,
        TourActivityEntity::class,
        TourTimeSlotEntity::class,
        TourOperatorEntity::class,
        TourEntity::class,
        TourPreTripItemEntity::class,
        TourParticipantEntity::class,
        TourParticipantUserEntity::class,
        TourActivityDocumentEntity::class,
        TourTimeSlotSelectionEntity::class,
        OntripDocumentEntity::class,
        SettingsEntity::class,
        ItineraryAndItineraryDayJoin::class, ItineraryAndItineraryPreTripItemJoin::class,
        ItineraryAndRegionJoin::class, ItineraryAndTripTypeJoin::class,
        ItineraryDayAndItineraryTimeSlotJoin::class, ItineraryTimeSlotAndItineraryActivityJoin::class,
        TourAndTourDayJoin::class, TourAndTourParticipantJoin::class, TourAndTourPreTripItemJoin::class,
        TourDayAndTourTimeSlotJoin::class, TourTimeSlotAndTourActivityJoin::class,
        TourActivityAndTourActivityDocumentJoin::class, TourOperatorAndSupportContactJoin::class
    ], views = [], autoMigrations = []
)
/**
 * Converters declared at database level apply to every entity and DAO here, so a field of a type
 * they handle needs no per-class annotation.
 */
@TypeConverters(IntListConverter::class, StringListConverter::class, EmbeddedListConverter::class)
abstract class CuratedDatabase : RoomDatabase() {
    // Room's generated subclass of this database implements each abstract accessor.
    abstract fun userDao(): UserDao

    abstract fun countryDao(): CountryDao
    abstract fun regionDao(): RegionDao
    abstract fun tripTypeDao(): TripTypeDao
    abstract fun timelineTypeDao(): TimelineTypeDao
    abstract fun transportTypeDao(): TransportTypeDao
    abstract fun currencyDao(): CurrencyDao
    // Created from this database on the first supportContactDao call and reused after that;
    // Kotlin's lazy is synchronized by default, so concurrent first calls still share one
    // instance.
    private val supportContactDaoImpl by lazy { SupportContactDao_Impl(this) }
    // Open with a body rather than abstract, so Room, which implements only abstract accessors,
    // leaves it alone and a subclass may override it.
    open fun supportContactDao(): SupportContactDao = supportContactDaoImpl

    abstract fun activityImageDao(): ActivityImageDao
    abstract fun activityDocumentDao(): ActivityDocumentDao
    abstract fun activityRatingDao(): ActivityRatingDao
    abstract fun activityDao(): ActivityDao

    abstract fun itineraryDao(): ItineraryDao
    abstract fun itineraryImageDao(): ItineraryImageDao
    abstract fun itineraryDayDao(): ItineraryDayDao
    abstract fun preTripItemTypeDao(): PreTripItemTypeDao
    abstract fun preTripItemDao(): PreTripItemDao
    abstract fun itineraryPreTripItemDao(): ItineraryPreTripItemDao
    abstract fun itineraryActivityDao(): ItineraryActivityDao
    abstract fun itineraryTimeSlotDao(): ItineraryTimeSlotDao

    abstract fun tourOperatorDao(): TourOperatorDao
    abstract fun tourDao(): TourDao
    abstract fun tourDayDao(): TourDayDao
    abstract fun tourActivityDao(): TourActivityDao
    abstract fun tourTimeSlotDao(): TourTimeSlotDao
    abstract fun tourPreTripItemDao(): TourPreTripItemDao
    // Same lazy, first-call construction as the support contact DAO above.
    private val tourParticipantDaoImpl by lazy { TourParticipantDao_Impl(this) }
    open fun tourParticipantDao(): TourParticipantDao = tourParticipantDaoImpl
    abstract fun tourParticipantUserDao(): TourParticipantUserDao
    abstract fun tourActivityDocumentDao(): TourActivityDocumentDao
    abstract fun tourTimeSlotSelectionDao(): TourTimeSlotSelectionDao

    abstract fun ontripDocumentDao(): OntripDocumentDao

    // Same lazy, first-call construction as the support contact DAO above.
    private val settingsDaoImpl by lazy { SettingsDao_Impl(this) }
    open fun settingsDao(): SettingsDao = settingsDaoImpl

    /**
     * Runs the block in one transaction and returns its result; Kotlin lambdas would otherwise
     * pick the Runnable overload, which returns nothing.
     */
    fun <V> runInTransaction(body: () -> V): V = runInTransaction(Callable(body))

    companion object {
        // Room opens a file with this name in the app's database directory; changing the name
        // makes the app start from a new empty database instead of the existing file.
        private const val DB_NAME = "CuratedDatabaseV2.db"

        // DAOs split id lists into chunks of at most this size and run one IN query per chunk; for
        // example, 2500 ids become queries of 999, 999 and 502 ids.
        const val MAX_TRANSACTION_ITEMS = 999

        // Set on each build call; in the code shown it is read only to return it.
        private var instance: CuratedDatabase? = null

        // Each call builds a new database object and replaces instance, so a caller that wants one
        // shared database has to keep the returned object rather than call this again.
        fun build(contextProvider: ContextProvider): CuratedDatabase {
            instance = Room.databaseBuilder(
                contextProvider.get(), CuratedDatabase::class.java, DB_NAME
            ).addCallback(object : RoomDatabase.Callback() {
                // Triggers remove images and ratings that are no longer joined to any owner
                override fun onCreate(db: SupportSQLiteDatabase) {
                    // Room calls onCreate only when it creates a new database file, not when it
                    // opens an existing one or upgrades it through the migrations below. Each
                    // cleanup scans the whole image and rating tables, not only the deleted
                    // activity's rows. Any row with no join entry is removed, so images or ratings
                    // inserted but not yet joined are lost if an activity is deleted first. FOR
                    // EACH ROW repeats both scans once per deleted activity.
                    db.execSQL(
                        """
    CREATE TRIGGER delete_activity_trigger
    AFTER DELETE ON activity
    FOR EACH ROW
    BEGIN
        DELETE FROM activity_image WHERE activity_image_id IN (
            SELECT activity_image_id FROM activity_image
            EXCEPT
            SELECT activity_image_id FROM activity_and_activity_image_join
        );
        DELETE FROM activity_rating WHERE activity_rating_id IN (
            SELECT activity_rating_id FROM activity_rating
            EXCEPT
            SELECT activity_rating_id FROM activity_and_activity_rating_join
        );
    END  
    """
                    )

                    // Same cleanup for itinerary images only. The table names here are SQL
                    // literals and must match the names the entities declare. A trigger written at
                    // creation is not rebuilt when an entity is renamed.
                    db.execSQL(
                        """
    CREATE TRIGGER delete_itinerary_trigger
    AFTER DELETE ON tbItinerary
    FOR EACH ROW
    BEGIN  
        DELETE FROM itinerary_image WHERE itinerary_image_id IN (
            SELECT itinerary_image_id FROM itinerary_image
            EXCEPT
            SELECT itinerary_image_id FROM itinerary_and_itinerary_image_join
        );
    END  
    """
                    )
                }
            }).addMigrations(
                Migration1to2,
                Migration2to3,
                Migration3to4,
                Migration4to5,
                Migration5to6,
                Migration6to7,
                Migration7to8,
                Migration8to9,
                Migration9to10,
                Migration10to11,
                Migration11to12,
                Migration12to13,
                Migration13to14,
            ).build()

            // Reads back the object assigned just above; Room's build returns a non-null database,
            // so the assertion holds here.
            return instance!!
        }
    }
}
