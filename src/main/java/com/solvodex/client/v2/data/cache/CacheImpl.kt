/*
 * Implements Cache over CuratedDatabase: read and observe methods hand straight off to one DAO,
 * while save methods write nested entity graphs from the top down. Each parent row is upserted
 * first, then its children, and the ids those upserts return become join rows that link each child
 * to its parent, as in tour → day → time slot → activity → document. handleResponse is the sync
 * entry point: it groups a batch by action and type, then runs saveSyncData and afterwards
 * removeSyncDataByIds, each inside its own runInTransaction. The class holds no state besides db,
 * and save helpers that open a transaction of their own run nested when sync calls them.
 */
package com.solvodex.client.v2.data.cache

import android.database.sqlite.SQLiteConstraintException

import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.OntripDocumentEntity
import com.solvodex.client.v2.data.models.entity.PreTripItemTypeEntity
import com.solvodex.client.v2.data.models.entity.SettingsEntity
import com.solvodex.client.v2.data.models.entity.TimelineTypeEntity
import com.solvodex.client.v2.data.models.entity.TourActivityEntity
import com.solvodex.client.v2.data.models.entity.TourDatesEntity
import com.solvodex.client.v2.data.models.entity.TourPreTripItemEntity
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
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.CountryRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryDayRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryPreTripItemRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryTimeSlotRelation
import com.solvodex.client.v2.data.models.entity.relation.PreTripItemRelation
import com.solvodex.client.v2.data.models.entity.relation.RegionRelation
import com.solvodex.client.v2.data.models.entity.relation.TourActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.TourDayRelation
import com.solvodex.client.v2.data.models.entity.relation.TourOperatorRelation
import com.solvodex.client.v2.data.models.entity.relation.TourParticipantRelation
import com.solvodex.client.v2.data.models.entity.relation.TourPreTripItemRelation
import com.solvodex.client.v2.data.models.entity.relation.TourRelation
import com.solvodex.client.v2.data.models.entity.relation.TourTimeSlotRelation
import com.solvodex.client.v2.data.models.response.ClientSyncResponse

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Holds no state of its own besides db, so every method works through the DAOs that db hands out.
 */
internal class CacheImpl(private val db: CuratedDatabase) : Cache {

    private companion object {
        /**
         * Tag attached to the Logger entries written when a tour time slot cannot be saved.
         */
        const val TAG = "Cache"
    }

    /**
     * Every save adds a settings row, so the newest row is read. Returns null when the table is
     * empty.
     */
    override fun getSettings() = db.settingsDao().getAll().lastOrNull()

    override fun getCurrencies() = db.currencyDao().getAll()

    /**
     * Takes only the first operator row the DAO returns, or null when the table is empty.
     */
    override fun getTourOperator() = db.tourOperatorDao().getAll().firstOrNull()

    override fun observeTourOperators() = db.tourOperatorDao().observeAll()

    override fun getTripTypes() = db.tripTypeDao().getAll()

    override fun observableTripTypes() = db.tripTypeDao().observableAll()

    override fun getTripType(id: Int) = db.tripTypeDao().getById(id)

    override fun getRegions() = db.regionDao().getAll()

    override fun observableRegions() = db.regionDao().observableAll()

    override fun getItineraries() = db.itineraryDao().getAll()

    override fun observableItineraries() = db.itineraryDao().observableAll()

    override fun getOntripDocuments() = db.ontripDocumentDao().getAll()

    override fun getActivities() = db.activityDao().getAll()

    override fun getCountries() = db.countryDao().getAll()

    override fun getPreTripItemTypes() = db.preTripItemTypeDao().getAll()

    override fun getPreTripItems() = db.preTripItemDao().getAll()

    override fun getTimelineTypes() = db.timelineTypeDao().getAll()

    override fun getTransportTypes() = db.transportTypeDao().getAll()

    override fun getUsers() = db.userDao().getAll()

    override fun getItinerary(id: Int): ItineraryRelation? {
        return db.itineraryDao().getById(id)
    }

    override fun observeItinerary(id: Int): Observable<ItineraryRelation> {
        return db.itineraryDao().observeById(id)
    }

    override fun getItineraries(ids: List<Int>): List<ItineraryRelation> {
        return db.itineraryDao().getByIds(ids)
    }

    override fun getToursByUser(userId: Int): List<TourRelation> {
        return db.tourDao().getByUserId()
    }

    override fun getToursCount() = db.tourDao().count()

    override fun observeToursByUserId(userId: Int): Observable<List<TourRelation>> {
        return db.tourDao().observeByUserId()
    }

    override fun getToursDates(userId: Int): List<TourDatesEntity> {
        return db.tourDao().getAllTourDates()
    }

    override fun observeToursDates(): Observable<List<TourDatesEntity>> {
        return db.tourDao().observeAllToursDates()
    }

    override fun getTour(id: Int): TourRelation? {
        return db.tourDao().getById(id)
    }

    override fun observeTour(id: Int): Observable<TourRelation> {
        return db.tourDao().observeById(id)
    }

    override fun observeTours(): Observable<List<TourRelation>> {
        return db.tourDao().observeAll()
    }

    /**
     * Overload of observeTours that limits the stream to the given tour ids; the DAO receives the
     * list unchanged.
     */
    override fun observeTours(ids: List<Int>): Observable<List<TourRelation>> {
        return db.tourDao().observeTours(ids)
    }

    override fun observeTourDates(userId: Int): Observable<List<TourDatesEntity>> {
        return db.tourDao().observeTourDatesByUserId()
    }

    override fun observeUser(id: Int): Observable<List<UserEntity>> {
        return db.userDao().observeById(id)
    }

    override fun observeTourActivity(id: Int): Observable<TourActivityRelation> {
        return db.tourActivityDao().observeById(id)
    }

    /**
     * Both ids go to the DAO, so the stream is limited to one tour and one pre-trip item type at
     * once.
     */
    override fun observeTourPreTripItemsByPreTripItemType(
        tourId: Int,
        preTripItemTypeId: Int,
    ): Observable<List<TourPreTripItemRelation>> {
        return db.tourPreTripItemDao().observeByPreTripItemTypeId(
            tourId,
            preTripItemTypeId,
        )
    }

    override fun getTourActivity(id: Int): TourActivityRelation? {
        return db.tourActivityDao().getById(id)
    }

    override fun observeTourParticipantsByTourId(
        id: Int,
    ): Observable<List<TourParticipantRelation>> {
        return db.tourParticipantDao().observeTourParticipantsByTourId(id)
    }

    /**
     * Each delete passes its ids to the DAO as given. removeSyncDataByIds calls every one of
     * these, using an empty list for a type that had no delete records.
     */
    override fun deleteTours(ids: List<Int>) = db.tourDao().deleteByIds(ids)
    override fun deleteUsers(ids: List<Int>) = db.userDao().deleteByIds(ids)
    override fun deleteTransportTypes(ids: List<Int>) = db.transportTypeDao().deleteByIds(ids)
    override fun deleteTimelineTypes(ids: List<Int>) = db.timelineTypeDao().deleteByIds(ids)
    override fun deleteItineraries(ids: List<Int>) = db.itineraryDao().deleteByIds(ids)
    override fun deleteTripTypes(ids: List<Int>) = db.tripTypeDao().deleteByIds(ids)
    override fun deletePreTripItems(ids: List<Int>) = db.preTripItemDao().deleteByIds(ids)
    override fun deletePreTripItemTypes(ids: List<Int>) = db.preTripItemTypeDao().deleteByIds(ids)
    override fun deleteRegions(ids: List<Int>) = db.regionDao().deleteByIds(ids)
    override fun deleteCountries(ids: List<Int>) = db.countryDao().deleteByIds(ids)
    override fun deleteCurrencies(ids: List<Int>) = db.currencyDao().deleteByIds(ids)
    override fun deleteActivities(ids: List<Int>) = db.activityDao().deleteByIds(ids)
    override fun deleteTourOperators(ids: List<Int>) = db.tourOperatorDao().deleteByIds(ids)
    override fun deleteOntripDocuments(ids: List<Int>) = db.ontripDocumentDao().deleteByIds(ids)

    /**
     * Returns the ids that upsert reports, with all users written in one transaction.
     */
    override fun saveUser(users: List<UserEntity>): List<Int> = db.runInTransaction {
        db.userDao().upsert(users)
    }

    /**
     * Upserts all operators first, then rebuilds each one's support contacts. The returned ids
     * come from the relations in input order, not from the upsert result.
     */
    override fun saveTourOperator(tourOperatorRelations: List<TourOperatorRelation>): List<Int> =
        db.runInTransaction {
            db.tourOperatorDao().upsert(tourOperatorRelations)
            tourOperatorRelations.map { relation ->
                saveSupportContact(relation)
                relation.tourOperator.tourOperatorId
            }
        }

    /**
     * Clears the operator's stored contacts before writing the new ones, so contacts missing from
     * the incoming list do not remain. When supportContacts is null only the delete runs, which
     * leaves the operator with no contacts.
     */
    private fun saveSupportContact(tourOperatorRelation: TourOperatorRelation) {
        db.supportContactDao().deleteByTourOperatorId(tourOperatorRelation.tourOperator.tourOperatorId)
        // Each contact upsert returns the id that the join row then uses, so contacts and joins
        // stay paired in list order.
        val relations = tourOperatorRelation.supportContacts?.map { supportContact ->
            db.supportContactDao().upsert(supportContact)
        }?.map { supportContactId ->
            TourOperatorAndSupportContactJoin(
                tourOperatorId = tourOperatorRelation.tourOperator.tourOperatorId,
                supportContactId = supportContactId,
            )
        }
        // With a null contact list no join insert is made, but the deletion above has already
        // happened.
        relations?.let { db.supportContactDao().insertTourOperatorAndSupportContactJoin(it) }
    }

    /**
     * Runs without a transaction; each call adds one settings row, and getSettings reads the
     * newest.
     */
    override fun saveSettings(settings: SettingsEntity) = db.settingsDao().upsert(settings)

    /**
     * Upserts the regions, then flattens every region's country list into join rows. For example,
     * region 5 with countries 1 and 2 plus region 6 with country 3 yields (5,1), (5,2), (6,3).
     * Country rows are not written here, only the links to them.
     */
    override fun saveRegion(regionRelations: List<RegionRelation>) = db.runInTransaction {
        db.regionDao().upsert(regionRelations)
        regionRelations.map { relation ->
            relation.countryRelations.map {
                RegionAndCountryJoin(
                    regionId = relation.region.regionId,
                    countryId = it.country.countryId,
                )
            }
        }.flatten().let { db.countryDao().insertRegionAndCountryJoin(it) }
    }

    /**
     * Returns the DAO's upsert result from inside a single transaction.
     */
    override fun saveCountry(countryRelations: List<CountryRelation>) = db.runInTransaction {
        return@runInTransaction db.countryDao().upsert(countryRelations)
    }

    override fun saveCurrency(currencies: List<CurrencyEntity>) = db.currencyDao().upsert(currencies)

    override fun savePreTripItemType(
        preTripItemTypes: List<PreTripItemTypeEntity>,
    ) = db.runInTransaction {
        return@runInTransaction db.preTripItemTypeDao().upsert(preTripItemTypes)
    }

    override fun saveTripType(tripTypes: List<TripTypeEntity>) = db.runInTransaction {
        return@runInTransaction db.tripTypeDao().upsert(tripTypes)
    }

    /**
     * Deletes the stored rows for the incoming tour ids before upserting them, so each tour is
     * rewritten and not merged. Each tour's days, pre-trip items and participants are then
     * written, and the method returns the tour ids in input order.
     */
    fun saveTour(tourRelations: List<TourRelation>) = db.runInTransaction {
        db.tourDao().deleteByIds(tourRelations.map { it.tour.tourId })
        db.tourDao().upsert(tourRelations)

        // Tours are processed one by one, and a tour's children are written before the next tour
        // begins.
        tourRelations.map { relation ->
            saveTourDay(relation)
            saveTourPreTripItem(relation)
            // Participants are written only when the list is non-null. The public
            // saveTourParticipant opens its own transaction, which nests inside this one.
            relation.tourParticipantRelations?.let {
                saveTourParticipant(
                    tourId = relation.tour.tourId,
                    tourParticipants = it,
                )
            }
            // The id comes from the relation, not from the upsert.
            return@map relation.tour.tourId
        }
    }

    override fun isItineraryExists(itineraryId: Int): Boolean =
        db.itineraryDao().isItineraryExists(itineraryId)

    override fun isTourExists(tourId: Int): Boolean = db.tourDao().isTourExists(tourId)

    override fun isTripTypeExists(tripTypeId: Int): Boolean =
        db.tripTypeDao().isTripTypeExists(tripTypeId)

    /**
     * Saves every day of the tour and links each one to the tour by the id its upsert returned.
     * Returns the join insert's result, or null when the tour carries no day list.
     */
    private fun saveTourDay(tourRelation: TourRelation): List<Long>? {
        val relations = tourRelation.tourDayRelations?.map { relation ->
            return@map saveTourDay(tourDayRelation = relation)
        }?.map {
            TourAndTourDayJoin(
                tourId = tourRelation.tour.tourId,
                tourDayId = it,
            )
        }
        return relations?.let {
            db.tourDayDao().insertTourAndTourDayJoin(it)
        }
    }

    /**
     * Deletes the day by id, upserts it, and only then writes its time slots, so the slots always
     * follow the day row. The upserted id is returned for the tour–day join.
     */
    private fun saveTourDay(tourDayRelation: TourDayRelation): Int {
        db.tourDayDao().deleteById(tourDayRelation.tourDay.tourDayId)
        return db.tourDayDao().upsert(tourDayRelation.tourDay).also {
            saveTourTimeSlot(tourDayRelation = tourDayRelation)
        }
    }

    /**
     * Saves each slot on its own. A SQLiteConstraintException on one slot is caught and logged,
     * and that slot is dropped, so the day and its other slots still save. Example: three slots
     * where the second fails give join rows for the first and third only. Returns null when the
     * day has no slot list.
     */
    private fun saveTourTimeSlot(tourDayRelation: TourDayRelation): List<Long>? {
        val relations: List<TourDayAndTourTimeSlotJoin>? =
            tourDayRelation.tourTimeSlotRelations?.mapNotNull { relation ->
                try {
                    return@mapNotNull saveTourTimeSlot(tourTimeSlotRelation = relation)
                } catch (e: SQLiteConstraintException) {
                    // These checks run only after the insert fails. They log which referenced
                    // timeline or transport type is absent from its table.
                    if (relation.timelineType != null) {
                        db.timelineTypeDao().getById(relation.timelineType.timelineTypeId).also {
                            if (it == null) {
                                // Metadata values are the ids turned into strings.
                                val info = mapOf(
                                    "tour_time_slot_id" to relation.tourTimeSlot.tourTimeSlotId.toString(),
                                    "timeline_type_id" to relation.timelineType.timelineTypeId.toString(),
                                )
                                // This entry carries no throwable; the exception is logged once,
                                // further down.
                                Logger.log(
                                    priority = Logger.Priority.ERROR,
                                    tag = TAG,
                                    message = "TimelineType not found",
                                    metadata = info,
                                )
                            }
                        }
                    }
                    if (relation.transportType != null) {
                        db.transportTypeDao().getById(relation.transportType.transportTypeId).also {
                            if (it == null) {
                                val info = mapOf(
                                    "tour_time_slot_id" to relation.tourTimeSlot.tourTimeSlotId.toString(),
                                    "transport_type_id" to relation.transportType.transportTypeId.toString(),
                                )
                                Logger.log(
                                    priority = Logger.Priority.ERROR,
                                    tag = TAG,
                                    message = "TransportType not found",
                                    metadata = info,
                                )
                            }
                        }
                    }
                    // The exception itself is always logged, as the slot may fail with both
                    // types present.
                    val info = mapOf(
                        "tour_time_slot_id" to relation.tourTimeSlot.tourTimeSlotId.toString(),
                    )
                    Logger.log(
                        priority = Logger.Priority.ERROR,
                        tag = TAG,
                        message = "Can't save tour time slot",
                        metadata = info,
                        throwable = e,
                    )
                    // Returning null makes mapNotNull drop the slot, so no day–slot join is
                    // created for it.
                    return@mapNotNull null
                }
            }?.map {
                // The day id comes from the relation, while the slot id is the one the slot's
                // upsert returned.
                TourDayAndTourTimeSlotJoin(
                    tourDayId = tourDayRelation.tourDay.tourDayId,
                    tourTimeSlotId = it,
                )
            }
        return relations?.let {
            db.tourTimeSlotDao().insertTourDayAndTourTimeSlotJoin(it)
        }
    }

    /**
     * Deletes the slot by id and upserts it again, then writes its activities. If the upsert
     * throws, the activities are never written and the caller's catch handles the failure.
     */
    private fun saveTourTimeSlot(tourTimeSlotRelation: TourTimeSlotRelation): Int {
        db.tourTimeSlotDao().deleteById(tourTimeSlotRelation.tourTimeSlot.tourTimeSlotId)
        return db.tourTimeSlotDao().upsert(
            tourTimeSlotRelation.tourTimeSlot,
        ).also {
            saveTourActivity(tourTimeSlotRelation = tourTimeSlotRelation)
        }
    }

    /**
     * Returns the upsert result inside a transaction, as saveTransportType below does.
     */
    override fun saveTimelineType(
        timelineTypes: List<TimelineTypeEntity>,
    ) = db.runInTransaction {
        return@runInTransaction db.timelineTypeDao().upsert(timelineTypes)
    }

    override fun saveTransportType(
        transportTypes: List<TransportTypeEntity>,
    ) = db.runInTransaction {
        return@runInTransaction db.transportTypeDao().upsert(transportTypes)
    }

    /**
     * Upserts each activity one at a time, writes its documents, and collects the returned ids
     * into slot–activity join rows keyed by the slot id from the relation. Stored slot–activity
     * joins are not deleted here first. Returns null when the slot has no activity list.
     */
    private fun saveTourActivity(tourTimeSlotRelation: TourTimeSlotRelation): List<Long>? {
        val relations: List<TourTimeSlotAndTourActivityJoin>? =
            tourTimeSlotRelation.tourActivityRelations?.map { relation ->
                val tourActivityId = db.tourActivityDao().upsert(
                    relation.tourActivity,
                )
                // Documents are written right after their activity's upsert, before the next
                // activity is processed.
                saveTourActivityDocuments(tourActivityRelation = relation)
                return@map tourActivityId
            }?.map {
                TourTimeSlotAndTourActivityJoin(
                    tourTimeSlotId = tourTimeSlotRelation.tourTimeSlot.tourTimeSlotId,
                    tourActivityId = it,
                )
            }
        return relations?.let {
            db.tourActivityDao().insertTourTimeSlotAndTourActivityJoin(it)
        }
    }

    /**
     * A null document list returns at once and leaves the activity's existing document joins
     * untouched. An empty list still runs the delete below, so the activity ends up with no
     * document joins.
     */
    private fun saveTourActivityDocuments(tourActivityRelation: TourActivityRelation) {
        val documents = tourActivityRelation.documents ?: return
        // The activity id is read from the relation and not from an upsert, so it matches the id
        // already stored for this activity.
        val tourActivityId = tourActivityRelation.tourActivity.tourActivityId
        // Documents are upserted, and their join rows built, before the old joins are deleted, so
        // the final set is exactly the ids returned here.
        val tourActivityAndTourActivityDocumentJoins =
            db.tourActivityDocumentDao().upsert(documents)
                .map {
                    TourActivityAndTourActivityDocumentJoin(
                        tourActivityId = tourActivityId,
                        tourActivityDocumentId = it,
                    )
                }
        // The old joins are removed only after the new ones are ready, and immediately before they
        // are inserted.
        db.tourActivityDocumentDao()
            .deleteTourActivityAndTourActivityDocumentJoins(tourActivityId)
        db.tourActivityDocumentDao()
            .insertTourActivityAndTourActivityDocumentJoins(tourActivityAndTourActivityDocumentJoins)
    }

    /**
     * Saves every participant for one tour in a single transaction and returns their ids in input
     * order.
     */
    override fun saveTourParticipant(
        tourId: Int,
        tourParticipants: List<TourParticipantRelation>,
    ) = db.runInTransaction {
        tourParticipants.map { tourParticipant ->
            saveTourParticipant(
                tourId = tourId,
                tourParticipantRelation = tourParticipant,
            )
        }
    }

    /**
     * Writes the participant's user row, then the participant row, then a tour–participant join
     * that uses the id the participant upsert returned. Stored joins for the tour are not cleared
     * first.
     */
    private fun saveTourParticipant(
        tourId: Int,
        tourParticipantRelation: TourParticipantRelation,
    ): Int {
        // The user row goes in before the participant row that comes with it.
        db.tourParticipantUserDao().upsert(
            tourParticipantRelation.tourParticipantUser,
        )
        return db.tourParticipantDao().upsert(
            tourParticipantRelation.tourParticipant,
        ).also {
            db.tourParticipantDao().insertTourAndTourParticipantJoin(
                TourAndTourParticipantJoin(
                    tourId = tourId,
                    tourParticipantId = it,
                ),
            )
        }
    }

    /**
     * Links each pre-trip item to the tour by its upserted id. Returns null when the tour has no
     * item list, and in that case nothing is written.
     */
    private fun saveTourPreTripItem(tourRelation: TourRelation): List<Long>? {
        val relations = tourRelation.tourPreTripItemRelations?.map { relation ->
            return@map saveTourPreTripItem(tourPreTripItemRelation = relation)
        }?.map {
            TourAndTourPreTripItemJoin(
                tourId = tourRelation.tour.tourId,
                tourPreTripItemId = it,
            )
        }
        return relations?.let {
            db.tourPreTripItemDao().insertTourAndTourPreTripItemJoin(it)
        }
    }

    /**
     * Upserts only the item row itself; the tour join is added by the caller.
     */
    private fun saveTourPreTripItem(tourPreTripItemRelation: TourPreTripItemRelation): Int {
        return db.tourPreTripItemDao().upsert(
            tourPreTripItemRelation.tourPreTripItem,
        )
    }

    /**
     * Returns the DAO's upsert result inside a transaction.
     */
    override fun savePreTripItem(
        preTripItemRelations: List<PreTripItemRelation>,
    ) = db.runInTransaction {
        return@runInTransaction db.preTripItemDao().upsert(preTripItemRelations)
    }

    /**
     * A single upsert with no transaction and no join row; the item must already be linked to its
     * tour.
     */
    override fun saveTourPreTripItem(item: TourPreTripItemEntity) {
        db.tourPreTripItemDao().upsert(item)
    }

    /**
     * Writes the activity rows only: no documents and no slot joins are touched.
     */
    override fun saveTourActivities(activities: List<TourActivityEntity>) {
        db.tourActivityDao().upsert(activities)
    }

    /**
     * Mirrors saveTour: it deletes stored itineraries with the incoming ids, upserts them, then
     * writes five kinds of links for each one. Returns the itinerary ids from the relations in
     * input order.
     */
    override fun saveItinerary(itineraryRelations: List<ItineraryRelation>) = db.runInTransaction {
        db.itineraryDao().deleteByIds(itineraryRelations.map { it.itinerary.itineraryId })
        db.itineraryDao().upsert(itineraryRelations)

        // The region and trip type steps only write join rows for ids already carried in the
        // relation. The region and trip type rows themselves come from the list overloads above.
        itineraryRelations.map { relation ->
            saveRegion(itineraryRelation = relation)
            saveTripType(itineraryRelation = relation)
            saveItineraryDay(itineraryRelation = relation)
            saveImageWrapper(itineraryRelation = relation)
            saveItineraryPreTripItem(itineraryRelation = relation)
            return@map relation.itinerary.itineraryId
        }
    }

    /**
     * Saves the itinerary's days and links them to it by the ids their upserts returned. Returns
     * null when there is no day list.
     */
    private fun saveItineraryDay(itineraryRelation: ItineraryRelation): List<Long>? {
        val relations = itineraryRelation.itineraryDayRelations?.map { relation ->
            saveItineraryDay(itineraryDayRelation = relation)
        }?.map {
            ItineraryAndItineraryDayJoin(
                itineraryId = itineraryRelation.itinerary.itineraryId,
                itineraryDayId = it,
            )
        }
        return relations?.let { db.itineraryDayDao().insertItineraryAndItineraryDayJoin(it) }
    }

    /**
     * All images are upserted in one call. The returned ids become itinerary–image join rows in
     * the order of the images.
     */
    private fun saveImageWrapper(itineraryRelation: ItineraryRelation): List<Long>? {
        val relations = itineraryRelation.itineraryImages?.let { itineraryImages ->
            return@let db.itineraryImageDao().upsert(itineraryImages)
        }?.map {
            ItineraryAndImageWrapperJoin(
                itineraryId = itineraryRelation.itinerary.itineraryId,
                itineraryImageId = it,
            )
        }
        return relations?.let { db.itineraryImageDao().insertItineraryAndImageWrapperJoin(it) }
    }

    /**
     * Upserts the itinerary's pre-trip items and links each one by its returned id.
     */
    private fun saveItineraryPreTripItem(itineraryRelation: ItineraryRelation): List<Long>? {
        val relations = itineraryRelation.itineraryPreTripItemRelations?.map { relation ->
            return@map saveItineraryPreTripItem(itineraryPreTripItemRelation = relation)
        }?.map {
            ItineraryAndItineraryPreTripItemJoin(
                itineraryId = itineraryRelation.itinerary.itineraryId,
                itineraryPreTripItemId = it,
            )
        }
        return relations?.let {
            db.itineraryPreTripItemDao().insertItineraryAndItineraryPreTripItemJoin(it)
        }
    }

    /**
     * Builds itinerary–region joins from region ids already in the relations; no region row is
     * written.
     */
    private fun saveRegion(itineraryRelation: ItineraryRelation): List<Long>? {
        val regions = itineraryRelation.regionRelations?.map { relation ->
            return@map relation.region.regionId
        }?.map {
            ItineraryAndRegionJoin(
                itineraryId = itineraryRelation.itinerary.itineraryId,
                regionId = it,
            )
        }
        return regions?.let { db.regionDao().insertItineraryAndRegionJoin(it) }
    }

    /**
     * Uses tripTypeId straight from each entity; the trip type rows must already exist or be saved
     * separately.
     */
    private fun saveTripType(itineraryRelation: ItineraryRelation): List<Long>? {
        val tripTypes = itineraryRelation.tripTypes?.map { relation ->
            return@map relation.tripTypeId
        }?.map {
            ItineraryAndTripTypeJoin(
                itineraryId = itineraryRelation.itinerary.itineraryId,
                tripTypeId = it,
            )
        }
        return tripTypes?.let { db.tripTypeDao().insertItineraryAndTripTypeJoin(it) }
    }

    /**
     * Upserts one item and returns its id for the itinerary join.
     */
    private fun saveItineraryPreTripItem(itineraryPreTripItemRelation: ItineraryPreTripItemRelation): Int {
        return db.itineraryPreTripItemDao().upsert(
            itineraryPreTripItemRelation.itineraryPreTripItem,
        )
    }

    /**
     * Unlike the tour path, the day is upserted without a prior delete. Its time slots are written
     * after it.
     */
    private fun saveItineraryDay(itineraryDayRelation: ItineraryDayRelation): Int {
        return db.itineraryDayDao().upsert(
            itineraryDayRelation.itineraryDay,
        ).also {
            saveItineraryTimeSlot(itineraryDayRelation = itineraryDayRelation)
        }
    }

    /**
     * Upserts each slot, links it to the day id from the relation, and inserts the joins in one
     * call. Returns null when the day has no slot list.
     */
    private fun saveItineraryTimeSlot(itineraryDayRelation: ItineraryDayRelation): List<Long>? {
        return itineraryDayRelation.itineraryTimeSlotRelations?.map { relation ->
            return@map saveItineraryTimeSlot(itineraryTimeSlotRelation = relation)
        }?.map {
            ItineraryDayAndItineraryTimeSlotJoin(
                itineraryDayId = itineraryDayRelation.itineraryDay.itineraryDayId,
                itineraryTimeSlotId = it,
            )
        }?.let {
            db.itineraryTimeSlotDao().insertItineraryDayAndItineraryTimeSlotJoin(it)
        }
    }

    /**
     * Slot row first, then its activities, with the slot's upserted id returned for the day join.
     */
    private fun saveItineraryTimeSlot(itineraryTimeSlotRelation: ItineraryTimeSlotRelation): Int {
        return db.itineraryTimeSlotDao().upsert(
            itineraryTimeSlotRelation.itineraryTimeSlot,
        ).also {
            saveItineraryActivities(itineraryTimeSlotRelation = itineraryTimeSlotRelation)
        }
    }

    /**
     * The join uses the slot id from the relation and each activity's upserted id. Returns null
     * when there is no activity list.
     */
    private fun saveItineraryActivities(itineraryTimeSlotRelation: ItineraryTimeSlotRelation): List<Long>? {
        return itineraryTimeSlotRelation.itineraryActivityRelations?.map { relation ->
            return@map saveItineraryActivity(itineraryActivityRelation = relation)
        }?.map {
            ItineraryTimeSlotAndItineraryActivityJoin(
                itineraryTimeSlotId = itineraryTimeSlotRelation.itineraryTimeSlot.itineraryTimeSlotId,
                itineraryActivityId = it,
            )
        }?.let {
            db.itineraryActivityDao().insertItineraryTimeSlotAndItineraryActivityJoin(it)
        }
    }

    /**
     * Upserts the activity row only; no images, documents or ratings exist on this path.
     */
    private fun saveItineraryActivity(itineraryActivityRelation: ItineraryActivityRelation): Int {
        return db.itineraryActivityDao().upsert(
            itineraryActivityRelation.itineraryActivity,
        )
    }

    /**
     * Runs without a transaction and returns the DAO's upsert result.
     */
    override fun saveOntripDocument(
        ontripDocuments: List<OntripDocumentEntity>,
    ) = db.ontripDocumentDao().upsert(ontripDocuments)

    /**
     * Goes through this class's runInTransaction and not db's directly. Every activity is upserted
     * first, then each activity's images, documents and ratings are written in that order.
     */
    override fun saveActivity(activityRelations: List<ActivityRelation>) {
        runInTransaction {
            db.activityDao().upsert(activityRelations)

            activityRelations.forEach { relation ->
                saveImageWrapper(activityRelation = relation)
                saveActivityDocument(activityRelation = relation)
                saveActivityRating(activityRelation = relation)
            }
        }
    }

    /**
     * Images are upserted and join rows built first; the activity's old image joins are deleted in
     * also, just before the new joins go in. A null image list leaves everything for the activity
     * unchanged.
     */
    private fun saveImageWrapper(activityRelation: ActivityRelation): List<Long>? {
        return activityRelation.activityImages?.let {
            return@let db.activityImageDao().upsert(
                it,
            )
        }?.map {
            ActivityAndActivityImageJoin(
                activityId = activityRelation.activity.activityId,
                activityImageId = it,
            )
        }?.also {
            db.activityImageDao().deleteActivityAndImageWrapperJoins(
                id = activityRelation.activity.activityId,
            )
        }?.let {
            db.activityImageDao().insertActivityAndImageWrapperJoin(
                it,
            )
        }
    }

    /**
     * Deletes, then upserts, the on-trip documents the relations carry; relations without one are
     * skipped by mapNotNull. The activity documents are then upserted, their ids become join rows,
     * deleteByActivityId runs, and the joins are inserted. A null documentRelations list writes
     * nothing.
     */
    private fun saveActivityDocument(activityRelation: ActivityRelation): List<Long>? {
        return activityRelation.documentRelations?.let { relations ->
            db.ontripDocumentDao().deleteByIds(ids = relations.mapNotNull { it.ontripDocument?.ontripDocumentId })
            db.ontripDocumentDao().upsert(relations.mapNotNull { it.ontripDocument })
            return@let db.activityDocumentDao().upsert(
                relations.map { it.activityDocument },
            )
        }?.map {
            ActivityAndActivityDocumentJoin(
                activityId = activityRelation.activity.activityId,
                activityDocumentId = it,
            )
        }?.also {
            db.activityDocumentDao().deleteByActivityId(id = activityRelation.activity.activityId)
        }?.let {
            db.activityDocumentDao().insertActivityAndActivityDocumentJoin(it)
        }
    }

    /**
     * Deletes the incoming ratings by their own ids and upserts them again, then clears the
     * activity's stored links and inserts the new joins. A null rating list leaves the activity's
     * ratings untouched.
     */
    private fun saveActivityRating(activityRelation: ActivityRelation): List<Long>? {
        return activityRelation.ratings?.let { ratings ->
            db.activityRatingDao().deleteByIds(ids = ratings.map { it.activityRatingId })
            return@let db.activityRatingDao().upsert(
                ratings,
            )
        }?.map {
            ActivityAndActivityRatingJoin(
                activityId = activityRelation.activity.activityId,
                activityRatingId = it,
            )
        }?.also {
            db.activityRatingDao().deleteByActivityId(id = activityRelation.activity.activityId)
        }?.let {
            db.activityRatingDao().insertActivityAndActivityRatingJoin(
                it,
            )
        }
    }

    /**
     * Wraps db.runInTransaction, dropping any value the lambda returns. saveActivity and both sync
     * steps use this wrapper.
     */
    override fun runInTransaction(lambda: () -> Unit) {
        db.runInTransaction { lambda() }
    }

    /**
     * An empty batch returns at once and opens no transaction. Every save runs before any delete,
     * so an id that appears in both a save record and a delete record of one batch ends up
     * deleted.
     */
    override fun handleResponse(response: List<ClientSyncResponse>) {
        if (response.isEmpty()) return

        val responseData = HashMap<String, MutableList<ClientSyncResponse>>(14)
        val listIds = HashMap<String, MutableList<Int>>(14)

        // mapNotNull is used only for its side effects. A record with a null type is skipped.
        // Action 0 stores the whole record under its type for saving, action 1 stores only its id
        // for deletion, and any other action is ignored.
        response.mapNotNull { data ->
            when (data.action) {
                0 -> responseData.getOrPut(data.type ?: return@mapNotNull null, ::mutableListOf).add(data)
                // A delete record must carry an id. A null id throws here, before anything is
                // saved or deleted.
                1 -> listIds.getOrPut(data.type ?: return@mapNotNull null, ::mutableListOf).add(data.id!!)
                else -> null
            }
        }

        saveSyncData(responseData)
        removeSyncDataByIds(listIds)
    }

    /**
     * Nothing is written when this is called. The insert runs each time the Completable is
     * subscribed, and a failure reaches the subscriber through onError.
     */
    override fun updateTourTimeSlotSelection(
        entity: TourTimeSlotSelectionEntity,
    ): Completable {
        return Completable.fromAction {
            db.tourTimeSlotSelectionDao().insert(entity)
        }
    }

    override fun observeSelectionByTourId(
        tourId: Int,
    ): Observable<List<TourTimeSlotSelectionEntity>> {
        return db.tourTimeSlotSelectionDao().observeByTourId(tourId = tourId)
    }

    override fun observeSelectionBySlotId(
        tourId: Int,
        slotId: Int,
    ): Observable<List<TourTimeSlotSelectionEntity>> {
        return db.tourTimeSlotSelectionDao().observeBySlotId(tourId = tourId, slotId = slotId)
    }

    /**
     * Empties only the tour tables, selections and participant tables in one transaction. Users,
     * itineraries, activities, reference types, operators and settings remain.
     */
    override fun clearUserData() {
        db.runInTransaction {
            db.tourDao().deleteAll()
            db.tourActivityDao().deleteAll()
            db.tourDayDao().deleteAll()
            db.tourPreTripItemDao().deleteAll()
            db.tourTimeSlotDao().deleteAll()
            db.tourTimeSlotSelectionDao().deleteAll()
            db.tourParticipantDao().deleteAll()
            db.tourParticipantUserDao().deleteAll()
        }
    }

    /**
     * Runs every delete in a fixed order inside one transaction. A type absent from the map passes
     * an empty list.
     */
    private fun removeSyncDataByIds(
        syncData: Map<String, List<Int>>,
    ) = runInTransaction {
        deleteTours(ids = syncData["tour"] ?: emptyList())
        deleteUsers(ids = syncData["user"] ?: emptyList())
        deleteTransportTypes(ids = syncData["transport_type"] ?: emptyList())
        deleteTimelineTypes(ids = syncData["timeline_type"] ?: emptyList())
        deleteItineraries(ids = syncData["itinerary"] ?: emptyList())
        deleteTripTypes(ids = syncData["trip_type"] ?: emptyList())
        deletePreTripItems(ids = syncData["pre_trip_item"] ?: emptyList())
        deletePreTripItemTypes(
            ids = syncData["pre_trip_item_type"] ?: emptyList(),
        )
        deleteRegions(ids = syncData["region"] ?: emptyList())
        deleteCountries(ids = syncData["country"] ?: emptyList())
        deleteCurrencies(ids = syncData["currency"] ?: emptyList())
        deleteActivities(ids = syncData["activity"] ?: emptyList())
        deleteOntripDocuments(ids = syncData["ontrip_document"] ?: emptyList())
        deleteTourOperators(ids = syncData["tour_operator"] ?: emptyList())
    }

    /**
     * The mapper is given the whole batch of records across all types at once.
     */
    private fun saveSyncData(
        syncData: Map<String, MutableList<ClientSyncResponse>>,
    ) = runInTransaction {
        // The order of types follows map iteration, not dependency order. Any ordering between
        // types is not guaranteed here; the lookups of the mapper include the whole batch.
        val mapper = SyncEntitiesMapper(this, syncData.values.flatten())
        // mapValues is eager, so every record of every type is mapped before the first save. A
        // mapping failure therefore stops the sync before any write. A type string with no
        // matching branch below is skipped, since the when has no else.
        syncData.mapValues { (_, records) -> records.map(mapper::toEntities) }.forEach { (type, data) ->
            when (type) {
                // Each branch keeps only the field for its own type. checkNotNull throws
                // IllegalStateException when a mapped record has no data, which aborts the whole
                // transaction.
                SyncResponseType.CURRENCY.value -> saveCurrency(
                    currencies = data.mapNotNull { checkNotNull(it.data).currency },
                )
                // The operator save opens its own transaction, which nests inside this one.
                SyncResponseType.TOUR_OPERATOR.value -> saveTourOperator(
                    tourOperatorRelations = data.mapNotNull {
                        checkNotNull(it.data).tourOperatorRelations
                    },
                )
                SyncResponseType.REGION.value -> saveRegion(
                    regionRelations = data.mapNotNull {
                        checkNotNull(it.data).regionRelations
                    },
                )
                SyncResponseType.COUNTRY.value -> saveCountry(
                    countryRelations = data.mapNotNull {
                        checkNotNull(it.data).countryRelations
                    },
                )
                SyncResponseType.TRIP_TYPE.value -> saveTripType(
                    tripTypes = data.mapNotNull { checkNotNull(it.data).tripType },
                )
                SyncResponseType.PRETRIP_ITEM_TYPE.value -> savePreTripItemType(
                    preTripItemTypes = data.mapNotNull {
                        checkNotNull(it.data).preTripItemType
                    },
                )
                SyncResponseType.PRETRIP_ITEM.value -> savePreTripItem(
                    preTripItemRelations = data.mapNotNull {
                        checkNotNull(it.data).preTripItemRelation
                    },
                )
                SyncResponseType.TRANSPORT.value -> saveTransportType(
                    transportTypes = data.mapNotNull { checkNotNull(it.data).transportType },
                )
                SyncResponseType.TIMELINE.value -> saveTimelineType(
                    timelineTypes = data.mapNotNull { checkNotNull(it.data).timelineType },
                )
                SyncResponseType.ONTRIP_DOCUMENT.value -> saveOntripDocument(
                    ontripDocuments = data.mapNotNull { checkNotNull(it.data).ontripDocument },
                )
                SyncResponseType.ACTIVITY.value -> saveActivity(
                    activityRelations = data.mapNotNull {
                        checkNotNull(it.data).activityRelation
                    },
                )
                // saveTour deletes and rewrites every incoming tour together with its days, slots,
                // activities and documents.
                SyncResponseType.TOUR.value -> saveTour(
                    tourRelations = data.mapNotNull { checkNotNull(it.data).tourRelation },
                )
                // Itineraries are rewritten in the same delete-then-upsert way as tours.
                SyncResponseType.ITINERARY_SHOT.value -> saveItinerary(
                    itineraryRelations = data.mapNotNull {
                        checkNotNull(it.data).itineraryRelation
                    },
                )
                // Records of this type are mapped like all others, but nothing is written for
                // them.
                SyncResponseType.TOUR_RATE.value ->
                    Unit // Ignored for now.
                SyncResponseType.USER.value -> saveUser(
                    users = data.mapNotNull { checkNotNull(it.data).user },
                )
                // Each settings entity is saved on its own, adding one row per record, so the last
                // record in the list is what getSettings returns afterwards.
                SyncResponseType.SETTINGS.value -> data.mapNotNull { checkNotNull(it.data).settings }.forEach(::saveSettings)
            }
        }
    }
}
