/*
 * Declares the local store for synced data. A batch of sync responses enters through
 * handleResponse, and the data is also saved as entity or relation lists and removed by lists of
 * ids. Reads come in two forms: plain getters that return a value at once, and RxJava Observables
 * for watching data. runInTransaction takes a block so that a group of these calls can be handed
 * over as one unit. Every method is abstract here, so what each one returns comes only from its
 * implementation.
 */
package com.solvodex.client.v2.data.cache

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
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.CountryRelation
import com.solvodex.client.v2.data.models.entity.relation.ItineraryRelation
import com.solvodex.client.v2.data.models.entity.relation.PreTripItemRelation
import com.solvodex.client.v2.data.models.entity.relation.RegionRelation
import com.solvodex.client.v2.data.models.entity.relation.TourActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.TourOperatorRelation
import com.solvodex.client.v2.data.models.entity.relation.TourParticipantRelation
import com.solvodex.client.v2.data.models.entity.relation.TourPreTripItemRelation
import com.solvodex.client.v2.data.models.entity.relation.TourRelation
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import io.reactivex.Completable
import io.reactivex.Observable

interface Cache {

    /**
     * Takes the entire response list in one call rather than one response at a time.
     */
    fun handleResponse(response: List<ClientSyncResponse>)

    fun runInTransaction(lambda: () -> Unit)

    /**
     * Each delete method takes a list of ids, so deleting a single row means passing a list with
     * one element.
     */
    fun deleteUsers(ids: List<Int>)

    fun deleteTours(ids: List<Int>)

    fun deleteCountries(ids: List<Int>)

    fun deleteTripTypes(ids: List<Int>)

    fun deleteRegions(ids: List<Int>)

    fun deleteCurrencies(ids: List<Int>)

    fun deleteTourOperators(ids: List<Int>)

    fun deletePreTripItemTypes(ids: List<Int>)

    fun deletePreTripItems(ids: List<Int>)

    fun deleteTransportTypes(ids: List<Int>)

    fun deleteItineraries(ids: List<Int>)

    fun deleteOntripDocuments(ids: List<Int>)

    fun deleteTimelineTypes(ids: List<Int>)

    fun deleteActivities(ids: List<Int>)

    /**
     * This is the only save that takes a single entity and returns a single Int.
     */
    fun saveSettings(settings: SettingsEntity): Int

    fun getSettings(): SettingsEntity?

    fun saveCountry(countryRelations: List<CountryRelation>): List<Int>

    fun saveUser(users: List<UserEntity>): List<Int>

    fun getUsers(): List<UserEntity>

    /**
     * Emits a list even though it is given one id, so callers take the user out of that list
     * rather than receiving it directly.
     */
    fun observeUser(id: Int): Observable<List<UserEntity>>

    fun clearUserData()

    fun saveTourOperator(tourOperatorRelations: List<TourOperatorRelation>): List<Int>

    /**
     * Nullable like the other single-item getters, so callers must handle no operator being
     * stored.
     */
    fun getTourOperator(): TourOperatorRelation?

    fun observeTourOperators(): Observable<List<TourOperatorRelation>>

    /**
     * Unlike the other saves, this one takes one item and returns nothing.
     */
    fun saveTourPreTripItem(item: TourPreTripItemEntity)

    /**
     * Participants are saved against the tourId that is passed in, alongside their relations.
     */
    fun saveTourParticipant(tourId: Int, tourParticipants: List<TourParticipantRelation>): List<Int>

    /**
     * A selection is looked up by both tour and slot; the overload below drops the slot and covers
     * a whole tour.
     */
    fun observeSelectionBySlotId(tourId: Int, slotId: Int): Observable<List<TourTimeSlotSelectionEntity>>

    fun observeSelectionByTourId(tourId: Int): Observable<List<TourTimeSlotSelectionEntity>>

    /**
     * Returns a Completable, so completion or failure reaches the caller through Rx instead of as
     * a direct return value like the other saves.
     */
    fun updateTourTimeSlotSelection(entity: TourTimeSlotSelectionEntity): Completable

    fun getToursCount(): Int

    fun observeToursByUserId(userId: Int): Observable<List<TourRelation>>

    fun getToursByUser(userId: Int): List<TourRelation>

    fun observeTours(): Observable<List<TourRelation>>

    /**
     * This overload limits the stream to the given tour ids, while the one above takes no filter.
     */
    fun observeTours(ids: List<Int>): Observable<List<TourRelation>>

    /**
     * The getter is nullable, but observeTour's stream is typed non-null, so an id that may be
     * missing is better checked with getTour or isTourExists.
     */
    fun getTour(id: Int): TourRelation?

    fun observeTour(id: Int): Observable<TourRelation>

    fun getTourActivity(id: Int): TourActivityRelation?

    fun observeTourActivity(id: Int): Observable<TourActivityRelation>

    fun observeTourParticipantsByTourId(id: Int): Observable<List<TourParticipantRelation>>

    fun getTripTypes(): List<TripTypeEntity>

    fun observableTripTypes(): Observable<List<TripTypeEntity>>

    fun observeTourPreTripItemsByPreTripItemType(
        tourId: Int,
        preTripItemTypeId: Int
    ): Observable<List<TourPreTripItemRelation>>

    fun getCountries(): List<CountryRelation>

    fun getTripType(id: Int): TripTypeEntity?

    /**
     * Existence checks let callers test an id before using the getters such as getTripType and
     * getTour.
     */
    fun isTripTypeExists(tripTypeId: Int): Boolean

    fun saveTripType(tripTypes: List<TripTypeEntity>): List<Int>

    fun isTourExists(tourId: Int): Boolean

    fun isItineraryExists(itineraryId: Int): Boolean

    /**
     * Returns Long values, whereas the other list saves return Int.
     */
    fun saveRegion(regionRelations: List<RegionRelation>): List<Long>

    fun getRegions(): List<RegionRelation>

    fun observableRegions(): Observable<List<RegionRelation>>

    fun getCurrencies(): List<CurrencyEntity>

    fun saveCurrency(currencies: List<CurrencyEntity>): List<Int>

    fun getPreTripItemTypes(): List<PreTripItemTypeEntity>

    fun savePreTripItemType(preTripItemTypes: List<PreTripItemTypeEntity>): List<Int>

    fun getPreTripItems(): List<PreTripItemRelation>

    fun savePreTripItem(preTripItemRelations: List<PreTripItemRelation>): List<Int>

    fun getTransportTypes(): List<TransportTypeEntity>

    fun saveTransportType(transportTypes: List<TransportTypeEntity>): List<Int>

    fun getItineraries(): List<ItineraryRelation>

    /**
     * This overload limits the result to the given ids, while the one above takes no filter.
     */
    fun getItineraries(ids: List<Int>): List<ItineraryRelation>

    fun observableItineraries(): Observable<List<ItineraryRelation>>

    fun getItinerary(id: Int): ItineraryRelation?

    fun observeItinerary(id: Int): Observable<ItineraryRelation>

    fun saveItinerary(itineraryRelations: List<ItineraryRelation>): List<Int>

    fun getOntripDocuments(): List<OntripDocumentEntity>

    fun saveOntripDocument(ontripDocuments: List<OntripDocumentEntity>): List<Int>

    fun getTimelineTypes(): List<TimelineTypeEntity>

    fun saveTimelineType(timelineTypes: List<TimelineTypeEntity>): List<Int>

    fun getActivities(): List<ActivityRelation>

    /**
     * Like saveTourActivities, this save returns nothing, so callers get no per-row result from
     * it.
     */
    fun saveActivity(activityRelations: List<ActivityRelation>)

    /**
     * This getter and observeTourDates filter by user, while observeToursDates takes no user
     * parameter.
     */
    fun getToursDates(userId: Int): List<TourDatesEntity>

    fun observeToursDates(): Observable<List<TourDatesEntity>>

    fun observeTourDates(userId: Int): Observable<List<TourDatesEntity>>

    fun saveTourActivities(activities: List<TourActivityEntity>)
}
