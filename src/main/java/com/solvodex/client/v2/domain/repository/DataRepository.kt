/*
 * Declares the app's data contract in RxJava types. Observable methods stream users, trips, tours,
 * itineraries, documents and settings, most of them wrapped in Data. Single and Completable
 * methods run one-shot reads and writes, and Single<Boolean> methods check whether a tour,
 * itinerary or trip type exists.
 */
package com.solvodex.client.v2.domain.repository

import com.solvodex.client.base.Data
import com.solvodex.client.v2.domain.DownloadImageModel
import com.solvodex.client.v2.domain.model.BookingCreate
import com.solvodex.client.v2.domain.model.BookingSearch
import com.solvodex.client.v2.domain.model.Document
import com.solvodex.client.v2.domain.model.ExploreModel
import com.solvodex.client.v2.domain.model.Itinerary
import com.solvodex.client.v2.domain.model.ItineraryModel
import com.solvodex.client.v2.domain.model.SettingsImage
import com.solvodex.client.v2.domain.model.TourActivityModel
import com.solvodex.client.v2.domain.model.TourDates
import com.solvodex.client.v2.domain.model.TourModel
import com.solvodex.client.v2.domain.model.TourOperator
import com.solvodex.client.v2.domain.model.TourParticipant
import com.solvodex.client.v2.domain.model.TourPreTripItem
import com.solvodex.client.v2.domain.model.TripTypeModel
import com.solvodex.client.v2.domain.model.TripsModel
import com.solvodex.client.v2.domain.model.User
import com.solvodex.client.v2.domain.model.response.LoadTwilioResult
import com.solvodex.client.v2.domain.model.response.UserUpdateDetailsResult

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface DataRepository {

    fun observeUser(): Observable<Data<User>>

    fun saveUser(user: User): Single<UserUpdateDetailsResult>

    fun observeTripsModel(): Observable<Data<TripsModel>>

    fun observeExploreModel(): Observable<Data<ExploreModel>>

    fun observeTourDownloadImages(): Observable<Data<DownloadImageModel>>

    fun observeTourParticipants(tourId: Int): Observable<Data<List<TourParticipant>>>

    /**
     * Latitude comes before longitude; both are plain Doubles, so swapped arguments still compile.
     */
    fun sendUserLocation(latitude: Double, longitude: Double): Single<String>

    /**
     * Unlike most streams here, the list is not wrapped in Data; getToursToMonitorLocation offers
     * the same list type as a one-shot Single.
     */
    fun observeToursToMonitorLocation(): Observable<List<TourDates>>

    fun observeTourModel(tourId: Int): Observable<Data<TourModel>>

    /**
     * Returns nothing to subscribe to, so callers get no completion or error signal from this
     * call.
     */
    fun scheduleUserPositionUpdates()

    fun getActiveTours(): Single<List<TourDates>>

    fun getToursToMonitorLocation(): Single<List<TourDates>>

    fun checkTourPreTripItem(tourId: Int, tourPreTripItem: TourPreTripItem): Completable

    fun observePreTripType(tourId: Int, preTripTypeId: Int): Observable<Data<List<TourPreTripItem>>>

    /**
     * Uses the same tourId, slotId and id triple that observeTourActivityModel takes.
     */
    fun selectTourActivity(tourId: Int, slotId: Int, id: Int): Completable

    fun observeTourActivityModel(tourId: Int, slotId: Int, id: Int)
            : Observable<Data<TourActivityModel>>

    fun isTourExists(tourId: Int): Single<Boolean>

    fun isItineraryExists(itineraryId: Int): Single<Boolean>

    fun isTripTypeExists(tripTypeId: Int): Single<Boolean>

    fun observeTripTypeModel(tripTypeId: Int): Observable<Data<TripTypeModel>>

    fun loadTwilio(): Single<LoadTwilioResult>

    /**
     * Emits raw results without Data; progress comes as Booleans from observeTwilioProgress, apart
     * from the Single that loadTwilio returns.
     */
    fun observeTwilioResult(): Observable<LoadTwilioResult>

    fun observeTwilioProgress(): Observable<Boolean>

    fun observeDocumentsToDownload(): Observable<Data<List<Document>>>

    /**
     * Returns an Observable rather than a Single, so the search result is delivered as a stream
     * that may emit more than once.
     */
    fun searchBooking(bookingNumber: String): Observable<Data<BookingSearch>>

    fun saveBookingRef(bookingId: Int, tourId: Int): Single<BookingCreate>

    fun search(query: String): Observable<Data<List<Itinerary>>>

    fun observeImageSettings() : Observable<Data<SettingsImage>>

    fun observeItineraryModel(itineraryId: Int) : Observable<Data<ItineraryModel>>

    /**
     * The operator inside Data is nullable, so a delivered value may still carry no operator.
     */
    fun observeTourOperator(): Observable<Data<TourOperator?>>
}
