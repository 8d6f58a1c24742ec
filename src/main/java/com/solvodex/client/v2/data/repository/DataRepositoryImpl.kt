/*
 * Builds domain models for the screens from the local cache and the remote service, and wraps each
 * one in `Data`. Most observe methods share one pipeline. A cache stream or a one-shot callable is
 * mapped using the settings images and an activity-id map from `toMap`. Then come
 * `startWith(Data(loading = true))`, `logError`, `onErrorReturn` and `onIo`, so any throw becomes
 * `Data(error = ...)` instead of ending with an error. Some write methods change the cache first
 * and then call the service; others call the service and store only what succeeded. Twilio token
 * loading reports progress and results through two relays, and `toursCache` lets a tour screen
 * show its last model before the cache stream emits.
 */
package com.solvodex.client.v2.data.repository

import com.solvodex.client.base.Data
import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.logError
import com.solvodex.client.base.onIo
import com.solvodex.client.components.CPChatClient
import com.solvodex.client.components.TwilioTokenManager
import com.solvodex.client.error.UnauthorizedException
import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.LocationTrackingScheduler
import com.solvodex.client.v2.data.cache.Cache
import com.solvodex.client.v2.data.mapper.date_time.toISODateTime
import com.solvodex.client.v2.data.mapper.toClientSyncResponse
import com.solvodex.client.v2.data.mapper.toDomain
import com.solvodex.client.v2.data.mapper.toEntity
import com.solvodex.client.v2.data.mapper.toRelation
import com.solvodex.client.v2.data.models.body.ReportUserLocationBody
import com.solvodex.client.v2.data.models.body.UpdateTourDetailsBody
import com.solvodex.client.v2.data.models.body.UpdateUserProfileBody
import com.solvodex.client.v2.data.models.entity.TourActivityDocumentEntity
import com.solvodex.client.v2.data.models.entity.TourTimeSlotSelectionEntity
import com.solvodex.client.v2.data.models.entity.relation.ActivityDocumentRelation
import com.solvodex.client.v2.data.models.entity.relation.ActivityRelation
import com.solvodex.client.v2.data.models.entity.relation.TourParticipantRelation
import com.solvodex.client.v2.data.models.entity.relation.TourRelation
import com.solvodex.client.v2.data.models.response.BookingResponse
import com.solvodex.client.v2.data.models.response.CreateTourFromBookingBody
import com.solvodex.client.v2.data.models.response.UpdateProfileDetailsErrorResponse
import com.solvodex.client.v2.data.network.AppService
import com.solvodex.client.v2.domain.DownloadImageModel
import com.solvodex.client.v2.domain.model.BookingCreate
import com.solvodex.client.v2.domain.model.BookingSearch
import com.solvodex.client.v2.domain.model.Document
import com.solvodex.client.v2.domain.model.ExploreModel
import com.solvodex.client.v2.domain.model.Itinerary
import com.solvodex.client.v2.domain.model.ItineraryModel
import com.solvodex.client.v2.domain.model.Region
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
import com.solvodex.client.v2.domain.repository.AuthStorage
import com.solvodex.client.v2.domain.repository.ChatStorage
import com.solvodex.client.v2.domain.repository.DataRepository
import com.google.gson.Gson
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import org.joda.time.DateTime
import org.json.JSONObject
import retrofit2.HttpException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * `chatClient` may be null; `loadTwilio` then skips loading the message history page but still
 * succeeds.
 */
class DataRepositoryImpl(
    private val locationTrackingScheduler: LocationTrackingScheduler,
    private val networkStatusProvider: NetworkStatusProvider,
    private val service: AppService,
    internal val cache: Cache,
    internal val authStorage: AuthStorage,
    private val chatStorage: ChatStorage,
    private val twilioTokenManager: TwilioTokenManager,
    private val chatClient: CPChatClient?,
    private val gson: Gson
) : DataRepository {

    /**
     * Holds no value until the first `loadTwilio` finishes, so early subscribers see nothing until
     * then. After that, each new subscriber gets the latest result at once. `toSerialized`
     * serializes the `accept` calls that `loadTwilio` makes from io threads.
     */
    private val twilioResult: Relay<LoadTwilioResult> =
        BehaviorRelay.create<LoadTwilioResult>().toSerialized()

    /**
     * Starts at false so subscribers always get a value at once. `loadTwilio` sets it to true on
     * subscribe and back to false in `doFinally`, which runs on success, error or dispose.
     */
    private val twilioProgress: Relay<Boolean> = BehaviorRelay
        .createDefault(false)
        .toSerialized()

    /**
     * Last built TourModel per tour id. `observeTourModel` uses it to emit straight away on
     * subscribe. Both `observeTripsModel` and `observeTourModel` fill it, each on an io thread.
     */
    private val toursCache = ConcurrentHashMap<Int, TourModel>()

    /**
     * Returns the relay itself as an Observable; the stream never completes and replays the last
     * stored result.
     */
    override fun observeTwilioResult(): Observable<LoadTwilioResult> {
        return twilioResult
    }

    /**
     * Emits false before any load and then every progress change; repeated equal values are not
     * filtered here.
     */
    override fun observeTwilioProgress(): Observable<Boolean> {
        return twilioProgress
    }

    /**
     * One-shot: the settings row is read once on subscribe. A later change to the cached settings
     * is not seen by this stream.
     */
    override fun observeImageSettings(): Observable<Data<SettingsImage>> {
        return Observable
            .fromCallable {
                val images = cache.getSettings()?.toDomain()?.images

                // A missing settings row throws here. After the loading item, `onErrorReturn`
                // turns that into `Data(error = ...)` and the stream completes.
                return@fromCallable Data(images ?: throw IllegalArgumentException("Image settings not found"))
            }
            .startWith(Data(loading = true))
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * `combineLatest` waits until each of the four cache streams has emitted once, then rebuilds
     * the model on any later change. `distinctUntilChanged` on each input stops equal repeated
     * lists from causing a rebuild. Settings and activities are read synchronously inside, so a
     * change to them alone does not re-emit.
     */
    override fun observeExploreModel(): Observable<Data<ExploreModel>> {
        return Observables
            .combineLatest(
                cache
                    .observableTripTypes()
                    .distinctUntilChanged(),
                cache
                    .observableRegions()
                    .distinctUntilChanged(),
                cache
                    .observableItineraries()
                    .distinctUntilChanged(),
                cache
                    .observeTourOperators()
                    .distinctUntilChanged(),
                { tripTypes, regions, itineraries, tourOperators ->
                    val images = cache.getSettings()?.toDomain()?.images
                    // Only the first tour operator is used. An empty list throws below, which ends
                    // the stream with one error item.
                    val tourOperator = tourOperators.firstOrNull()?.toDomain()
                    val domainTripTypes = tripTypes.map { it.toDomain() }
                    val domainRegions = regions.map { it.toDomain() }
                    // Keyed by activity id so the itinerary mappers can look up each activity
                    // without rescanning the list.
                    val allActivities = toMap(cache.getActivities())
                    val domainItineraries = itineraries.map { it.toDomain(allActivities) }
                    // Each region gets the itineraries whose `regions` contain its `regionId`,
                    // sorted by `sequence`, and the regions are sorted by their own `sequence`. An
                    // itinerary in two regions appears under both. One with null regions appears
                    // under none.
                    Data(
                        ExploreModel(
                            settings = images ?: throw IllegalArgumentException("Image settings not found"),
                            tourOperator = tourOperator
                                ?: throw IllegalArgumentException("Tour operator not found"),
                            tripTypes = domainTripTypes.sortedBy { it.sequence },
                            regions = domainRegions
                                .map { region ->
                                    ExploreModel.ExploreRegion(
                                        region,
                                        domainItineraries
                                            .filter { itinerary -> itinerary.regions?.any { it.regionId == region.regionId } == true }
                                            .sortedBy { it.sequence }
                                    )
                                }
                                .sortedBy { it.region.sequence }
                        )
                    )
                }
            )
            .startWith(Data(loading = true))
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * One-shot like `observeImageSettings`: the trip type, settings and itineraries are read once
     * per subscription and never refreshed.
     */
    override fun observeTripTypeModel(id: Int): Observable<Data<TripTypeModel>> {
        return Observable
            .fromCallable {
                val images = cache.getSettings()?.toDomain()?.images
                val domainTripType = cache.getTripType(id)?.toDomain()
                val allActivities = toMap(cache.getActivities())
                // Every cached itinerary is mapped, then kept only if its `tripTypes` contain
                // `id`. For example, with `id` = 3, an itinerary whose trip types have ids 1 and 3
                // is kept, and one with null trip types is dropped.
                val domainItineraries = cache.getItineraries().map { it.toDomain(allActivities) }
                return@fromCallable Data(
                    TripTypeModel(
                        images = images ?: throw IllegalArgumentException("Image settings not found"),
                        tripType = domainTripType ?: throw IllegalArgumentException("Trip type with id=$id not found"),
                        itineraries = domainItineraries
                            .filter { itinerary ->
                                itinerary.tripTypes?.any { it.tripTypeId == id } == true
                            }
                            .sortedBy { it.sequence }
                    )
                )
            }
            .startWith(Data(loading = true))
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * Re-emits when the itinerary relation or the tour operator list changes. Settings, currencies
     * and activities are read fresh inside each emission but do not trigger one.
     */
    override fun observeItineraryModel(id: Int): Observable<Data<ItineraryModel>> {
        return Observables
            .combineLatest(
                cache
                    .observeItinerary(id)
                    .distinctUntilChanged(),
                cache.observeTourOperators().distinctUntilChanged()
            )
            .map { (itineraryRelation, tourOperatorRelations) ->
                val images = cache.getSettings()?.toDomain()?.images
                // Every cached currency is passed on unfiltered; choosing among them is left to
                // the model's consumers.
                val currencies = cache.getCurrencies()
                val domainCurrencies = currencies.map { it.toDomain() }
                val allActivities = toMap(cache.getActivities())
                val domainItinerary = itineraryRelation.toDomain(allActivities)
                val tourOperator = tourOperatorRelations.firstOrNull()?.toDomain()
                Data(
                    ItineraryModel(
                        images = images ?: throw IllegalArgumentException("Image settings not found"),
                        currencies = domainCurrencies,
                        itinerary = domainItinerary,
                        tourOperator = tourOperator ?: throw IllegalArgumentException("Tour operator not found")
                    )
                )
            }
            .startWith(Data(loading = true))
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * The user id for the cache query is fixed when this method is called. Inside `map` it is read
     * again on each emission for the domain mapping.
     */
    override fun observeTripsModel(): Observable<Data<TripsModel>> {
        return cache
            .observeToursByUserId(authStorage.userId)
            .map { tours ->
                val userId = authStorage.userId
                val images = cache.getSettings()?.toDomain()?.images
                val allActivities = toMap(cache.getActivities())
                // Checked before the tours are mapped, so a missing settings row fails the whole
                // emission rather than producing tours without images.
                if (images == null) throw IllegalArgumentException("Image settings not found")
                val domainTours = tours.map { it.toDomain(userId, allActivities, emptyList()) }

                // Entries built here get an empty selection list. They stand in `toursCache` until
                // `observeTourModel` for that id replaces them with a model that includes the slot
                // selections.
                domainTours.forEach { toursCache[it.tourId] = TourModel(settings = images, tour = it) }

                return@map Data(
                    TripsModel(
                        images = images,
                        tours = domainTours
                    )
                )
            }
            .startWith(Data(loading = true))
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }


    /**
     * Reads the tour dates once and keeps those whose `isActive` is set. Any error yields an empty
     * list instead of failing the Single.
     */
    override fun getActiveTours(): Single<List<TourDates>> {
        return Single
            .fromCallable {
                cache.getToursDates(authStorage.userId)
                    .map { it.toDomain() }
                    .filter { it.isActive }
            }
            .logError()
            .onErrorReturn { emptyList() }
            .onIo()
    }

    /**
     * The one-shot counterpart of `observeToursToMonitorLocation`; it filters on
     * `isNeedToMonitorLocation` and returns an empty list on error.
     */
    override fun getToursToMonitorLocation(): Single<List<TourDates>> {
        return Single
            .fromCallable {
                cache.getToursDates(authStorage.userId)
                    .map { it.toDomain() }
                    .filter { it.isNeedToMonitorLocation }
            }
            .logError()
            .onErrorReturn { emptyList() }
            .onIo()
    }

    /**
     * Rebuilds when the tour or its time slot selections change, and stores each result in
     * `toursCache`. The `startWith` item is built when this method is called, not on subscribe. It
     * comes after `onIo`, so it is emitted first on the subscribing thread, outside the scheduling
     * that `onIo` adds. For example, if `observeTripsModel` has already cached tour 42, the first
     * item is `Data(data = model, loading = false)`; otherwise it is `Data(data = null, loading =
     * true)`.
     */
    override fun observeTourModel(id: Int): Observable<Data<TourModel>> {
        return Observables
            .combineLatest(
                cache.observeTour(id),
                cache.observeSelectionByTourId(id)
            )
            .map { (tour, selections) ->
                val images = cache.getSettings()?.toDomain()?.images
                val allActivities = toMap(cache.getActivities())
                // The cache entry is written as part of the same mapping step, so it always
                // matches the last emitted model. The later `distinctUntilChanged` drops emissions
                // equal to the previous `Data`.
                return@map Data(
                    TourModel(
                        settings = images ?: throw IllegalArgumentException("Image settings not found"),
                        tour = tour.toDomain(authStorage.userId, allActivities, selections)
                    ).also { toursCache[id] = it }
                )
            }
            .logError()
            .onErrorReturn { Data(error = it) }
            .distinctUntilChanged()
            .onIo()
            .startWith(Data(data = toursCache[id], loading = !toursCache.containsKey(id)))
    }

    /**
     * Any error from the service or the cache ends polling. `onErrorReturn` emits one `Data(error
     * = ...)` and the stream completes, so a new subscription is needed to poll again. The loading
     * item is added after `onIo` and is emitted before the first poll result.
     */
    override fun observeTourParticipants(tourId: Int): Observable<Data<List<TourParticipant>>> {
        // An initial delay of 0 makes the first poll fire at once, then every
        // `TOUR_PARTICIPANTS_POLLING_INTERVAL` (15) seconds. `switchMapSingle` drops a request
        // still in flight when the next tick comes, and `switchMap` the cache stream of the last.
        return Observable
            .interval(0, TOUR_PARTICIPANTS_POLLING_INTERVAL, TimeUnit.SECONDS)
            .switchMapSingle { service.getTourParticipantsByTourId(tourId) }
            .doOnNext { tourUpdatesResponse ->
                cache.saveTourParticipant(
                    tourId,
                    tourUpdatesResponse.tourParticipants.map { it.toRelation() }
                )
            }
            .switchMap { cache.observeTourParticipantsByTourId(tourId) }
            .distinctUntilChanged()
            .map { participants: List<TourParticipantRelation> ->
                val userId = authStorage.userId

                // The domain mapping gets the current user id, which is read again on each
                // emission.
                return@map Data(
                    data = participants
                        .map { it.toDomain(userId) }
                )
            }
            .logError(tag = TAG)
            .onErrorReturn { Data(error = it) }
            .onIo()
            .startWith(Data(loading = true))
    }

    /**
     * Emits the pre-trip items of one type for one tour whenever the cache changes them; no
     * service call is made here.
     */
    override fun observePreTripType(
        tourId: Int,
        typeId: Int
    ): Observable<Data<List<TourPreTripItem>>> {
        return cache
            .observeTourPreTripItemsByPreTripItemType(tourId, typeId)
            .map {
                return@map Data(
                    data = it.map { relation -> relation.toDomain() }
                )
            }
            .startWith(Data(loading = true))
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * Hands the toggled item to `cache.saveTourPreTripItem`, then sends the service the same new
     * state keyed by `tourPreTripItemId`. For example, an unchecked item with id 9 is saved with
     * `isChecked = true`, and the service gets `{9: true}`. The service Completable is built when
     * this method is called but runs only after the cache step completes.
     */
    override fun checkTourPreTripItem(tourId: Int, item: TourPreTripItem): Completable {
        return Completable
            .fromCallable {
                val updatedItem = item.copy(isChecked = !item.isChecked)

                cache.saveTourPreTripItem(updatedItem.toEntity())
            }
            .andThen(
                service.updatePreTripItemsCheckedStatus(
                    tourId = tourId,
                    items = mapOf(item.tourPreTripItemId to !item.isChecked)
                )
            )
            .onIo()
    }

    /**
     * Re-emits when the activity or the slot selections change; settings, currencies and
     * activities are read inside each emission.
     */
    override fun observeTourActivityModel(
        tourId: Int,
        slotId: Int,
        tourActivityId: Int
    ): Observable<Data<TourActivityModel>> {
        return Observables
            .combineLatest(
                cache.observeTourActivity(tourActivityId),
                cache.observeSelectionBySlotId(tourId, slotId)
            )
            .map { (activity, selections) ->
                val images = cache.getSettings()?.toDomain()?.images
                val currencies = cache.getCurrencies()
                val domainCurrencies = currencies.map { it.toDomain() }
                val allActivities = toMap(cache.getActivities())
                // The selected-flag argument is true when this slot's selection names this
                // activity and false when it names another. For example, if slot 5 has activity 12
                // selected, viewing activity 12 gives true and viewing activity 13 gives false.
                val selection = selections.firstOrNull { it.timeSlotId == slotId }
                // null when the slot has no selection yet
                val domainActivity = activity.toDomain(
                    allActivities,
                    null,
                    selection?.let { it.tourActivityId == tourActivityId }
                )

                return@map Data(
                    TourActivityModel(
                        images = images ?: throw IllegalArgumentException("Image settings not found"),
                        currencies = domainCurrencies,
                        tourActivity = domainActivity
                    )
                )
            }
            .startWith(Data(loading = true))
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * The cache update runs first and the service call only after it completes. If the cache step
     * errors, the service is never called and the Completable fails. The body sends only this
     * activity id in `tripflow` and an empty `requestBooking`.
     */
    override fun selectTourActivity(
        tourId: Int,
        slotId: Int,
        tourActivityId: Int
    ): Completable {
        return cache
            .updateTourTimeSlotSelection(
                TourTimeSlotSelectionEntity(
                    tourId,
                    slotId,
                    tourActivityId
                )
            )
            .andThen(
                service.updateUserSelectionsByTourId(
                    tourId,
                    UpdateTourDetailsBody(tripflow = listOf(tourActivityId), requestBooking = emptyList())
                )
            )
            .logError()
            .onIo()
    }

    /**
     * The user id is read once when this method is called. An empty result list throws, and
     * `onErrorReturn` turns that into a final error item.
     */
    override fun observeUser(): Observable<Data<User>> {
        return cache
            .observeUser(authStorage.userId)
            .distinctUntilChanged()
            .map { userEntities ->
                val userModel = userEntities.firstOrNull()?.toDomain()
                return@map Data(
                    data = userModel ?: throw IllegalArgumentException("User not found")
                )
            }
            .startWith(Data(loading = true))
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * Although typed as nullable, `data` in a success item is never null: an empty operator list
     * throws and becomes `Data(error = ...)`.
     */
    override fun observeTourOperator(): Observable<Data<TourOperator?>> {
        return cache
            .observeTourOperators()
            .map { tourOperatorEntities ->
                val tourOperatorModel = tourOperatorEntities.firstOrNull()?.toDomain()
                return@map Data<TourOperator?>(
                    data = tourOperatorModel ?: throw IllegalArgumentException("TourOperator not found")
                )
            }
            .startWith(Data(loading = true))
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * Blank fields are sent as null. For example, a phone of "  " is sent as null while a
     * non-blank first name is sent as is. The result is chosen from the HTTP status, and only a
     * `Success` result writes the user to the cache.
     */
    override fun saveUser(user: User): Single<UserUpdateDetailsResult> {
        return service
            .updateUserDetails(
                UpdateUserProfileBody(
                    firstName = user.firstName.ifBlank { null },
                    lastName = user.lastName.ifBlank { null },
                    phone = user.phone.ifBlank { null }
                )
            )
            .map { response ->
                return@map when (response.code()) {
                    // The success result carries the same values that were sent: blank becomes
                    // null, and the phone check with `isNotBlank` is equivalent to `ifBlank`.
                    200 -> UserUpdateDetailsResult.Success(
                        user.firstName.ifBlank { null },
                        user.lastName.ifBlank { null },
                        if (user.phone.isNotBlank()) user.phone else null
                    )
                    // A 401 status is reported as an `UnauthorizedException` inside the result,
                    // not as a stream error.
                    401 -> UserUpdateDetailsResult.Error(UnauthorizedException(), null)
                    406 -> {
                        // The error body is passed through `JSONObject` and back to a string
                        // before Gson parses it. Only the first entry of `errors` is used, and its
                        // message is returned. If this parse throws, `onErrorReturn` produces
                        // `Error(it, null)`.
                        val error = JSONObject(response.errorBody()?.string() ?: "")
                            .toString()
                        val errorModel = gson
                            .fromJson(error, UpdateProfileDetailsErrorResponse::class.java)
                            .errors
                            .firstOrNull()

                        UserUpdateDetailsResult.Error(null, errorModel?.message)
                    }
                    else -> UserUpdateDetailsResult.Error(null, response.errorBody()?.string())
                }
            }
            .doOnSuccess { result ->
                when (result) {
                    is UserUpdateDetailsResult.Success -> {
                        // The timestamp is in microseconds: for example, 1500 ms becomes
                        // 1_500_000.
                        val syncTimestamp = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis())
                        val userEntity = user.toEntity(syncTimestamp)

                        // Saved only after the server accepted the update, so the cached user and
                        // the server agree on success.
                        cache.saveUser(listOf(userEntity))
                    }
                    else -> {}
                }
            }
            .logError()
            .onErrorReturn { UserUpdateDetailsResult.Error(it, null) }
            .onIo()
    }

    /**
     * Online or offline is decided when this method is called, not on subscribe. Online, the
     * service returns matches, and their `itinerary` ids are looked up in the cache and mapped to
     * domain itineraries. Offline, every cached itinerary is matched locally, ignoring case, on
     * its name, a region name, a country name in a region, or a trip type name or description. For
     * example, the query "peru" finds an itinerary whose region lists a country named "Peru".
     */
    override fun search(query: String): Observable<Data<List<Itinerary>>> {
        return (if (networkStatusProvider.isConnected()) {
            service
                .search(query)
                .map { response ->
                    return@map response
                        .map { it.itinerary }
                        .let { itineraries ->
                            val allActivities = toMap(cache.getActivities())

                            cache
                                .getItineraries(ids = itineraries)
                                .map { it.toDomain(allActivities) }
                                .let { Data(data = it) }
                        }
                }
        } else {
            Single
                .fromCallable {
                    val allActivities = toMap(cache.getActivities())
                    val domainItineraries = cache
                        .getItineraries()
                        .map { it.toDomain(allActivities) }

                    return@fromCallable Data(
                        data = domainItineraries
                            .filter { itinerary ->
                                containsRegionByQuery(itinerary, query) ||
                                        containsTripTypeByQuery(itinerary, query) ||
                                        itinerary.name.contains(query, ignoreCase = true)
                            }
                    )
                }
        })
            .toObservable()
            .startWith(Data(loading = true))
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * The mapper gets a function that it calls with a tour id; a new `SearchBookingTourFunction`
     * is built over this repository for each such call.
     */
    override fun searchBooking(query: String): Observable<Data<BookingSearch>> {
        return service
            .searchForBookingRef(query)
            .map { Data(data = it.toDomain { tourId -> SearchBookingTourFunction(this)(tourId) }) }
            .toObservable()
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
            .startWith(Data(loading = true))
    }

    /**
     * Status 401 throws `UnauthorizedException`. Any other failure with an error body is parsed as
     * `BookingResponse.Error` and goes on as a normal value. A failure without an error body, or a
     * success with a null body, throws `HttpException`. Only a `Created` response is handed to
     * `cache.handleResponse` for the current user. Every error becomes `BookingCreate.Error` with
     * its localized message, so the Single itself does not fail.
     */
    override fun saveBookingRef(bookingNumber: Int, tourId: Int): Single<BookingCreate> {
        return service
            .addUserToTourByBookingRef(
                CreateTourFromBookingBody(
                    bookingNumber = bookingNumber,
                    leadingTourId = tourId
                )
            )
            .map { response ->
                var body = response.body()
                // Read once here because a Retrofit error body can only be consumed a single time.
                val errorBody = response.errorBody()

                if (!response.isSuccessful || body == null) {
                    if (!response.isSuccessful && response.code() == 401) {
                        throw UnauthorizedException()
                    }

                    if (!response.isSuccessful && errorBody != null) {
                        body = gson.fromJson(
                            errorBody.string(),
                            BookingResponse.Error::class.java
                        )
                    } else {
                        throw HttpException(response)
                    }
                }

                return@map body!!
            }
            .doOnSuccess { response ->
                when (response) {
                    is BookingResponse.Created -> {
                        cache.handleResponse(listOf(response.toClientSyncResponse(authStorage.userId)))
                    }
                    else -> {}
                }
            }
            .map { it.toDomain() }
            .onErrorReturn { BookingCreate.Error(it, it.localizedMessage) }
            .logError()
            .onIo()
    }

    /**
     * Status 200 yields the token body, 401 throws `UnauthorizedException`, and any other status
     * throws a `Throwable` carrying the error body text. On success the token is stored in
     * `authStorage` with `createdTs` set to the current time. It is then given to
     * `twilioTokenManager`, and a page of older chat history is requested. Both success and error
     * results are pushed into `twilioResult`, because `onErrorReturn` runs before
     * `doOnSuccess(twilioResult)`. Progress goes true on subscribe and false when the chain
     * finishes or is disposed.
     */
    override fun loadTwilio(): Single<LoadTwilioResult> {
        return service
            .getTwilioToken()
            .doOnSubscribe { twilioProgress.accept(true) }
            .doFinally { twilioProgress.accept(false) }
            .doOnSuccess { Logger.log(Logger.Priority.INFO, null, "getTwilioToken $it") }
            .doOnError { Logger.log(Logger.Priority.INFO, null, "getTwilioToken $it") }
            .map { response ->
                return@map when (response.code()) {
                    200 -> response.body()!!
                    401 -> throw UnauthorizedException()
                    else -> throw Throwable(response.errorBody()?.string())
                }
            }
            .doOnSuccess { tokenResponse ->
                authStorage.twilioTokensResponse = tokenResponse.copy(createdTs = DateTime.now().millis)
            }
            .doOnSuccess { twilioTokenManager.setCurrentToken(it) }
            .doOnSuccess { chatClient?.loadMessageHistoryPage(before = true) }
            .map { LoadTwilioResult.Success(it) as LoadTwilioResult }
            .onErrorReturn { LoadTwilioResult.Error(it) }
            .doOnSuccess(twilioResult)
            .onIo()
    }

    /**
     * True if any region name contains the query or any of its countries' names does, ignoring
     * case; null regions give false.
     */
    private fun containsRegionByQuery(itinerary: Itinerary, query: String): Boolean {
        val region = itinerary.regions?.find { region ->
            region.name.contains(query, ignoreCase = true) ||
                    containsCountryByQuery(region, query)
        }

        return region != null
    }

    private fun containsCountryByQuery(region: Region, query: String): Boolean {
        val country = region.countries.find { country ->
            country.name.contains(query, ignoreCase = true)
        }

        return country != null
    }

    /**
     * Matches on the trip type name or description, ignoring case. A null description never
     * matches, and null trip types give false.
     */
    private fun containsTripTypeByQuery(itinerary: Itinerary, query: String): Boolean {
        val tripType = itinerary.tripTypes?.find { type ->
            type.name.contains(query, ignoreCase = true) ||
                    (type.description?.contains(query, ignoreCase = true) == true)
        }

        return tripType != null
    }

    /**
     * Re-emits whenever the cached tours change. Without a settings row it emits an empty
     * `Data()`, which is neither loading nor an error, instead of a download list.
     */
    override fun observeTourDownloadImages(): Observable<Data<DownloadImageModel>> {
        return cache
            .observeTours()
            .map { tourEntities ->
                return@map cache
                    .getSettings()
                    ?.toDomain()
                    ?.images
                    ?.let { images ->
                        val imageItems = mapToursToDownloadImages(tourEntities)

                        Data(data = DownloadImageModel(images = images, items = imageItems))
                    }
                    ?: Data()
            }
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * Tours are split by time. A tour is upcoming if it starts after now, past if its end date is
     * before now, and active otherwise, which includes a started tour with no end date. Past tours
     * contribute no documents. Active tours come first, then upcoming ones, each group sorted by
     * start time.
     */
    override fun observeDocumentsToDownload(): Observable<Data<List<Document>>> {
        return cache
            .observeTours()
            .map { tourEntities ->
                val documents = mutableListOf<Document>()
                val groupedData = tourEntities.groupBy { tourRelation ->
                    val isUpcoming = tourRelation.tour.startTime.toISODateTime()!!.isAfterNow
                    val isPast = tourRelation.tour.endDate?.toISODateTime()?.isBeforeNow == true

                    when {
                        isUpcoming -> KEY_UPCOMING_SECTION
                        !isPast -> KEY_ACTIVE_SECTION
                        else -> KEY_PAST_SECTION
                    }
                }

                groupedData[KEY_ACTIVE_SECTION]
                    ?.sortedBy { it.tour.startTime.toISODateTime()!! }
                    ?.forEach { documents.addAll(getDocumentsFromTour(it)) }

                groupedData[KEY_UPCOMING_SECTION]
                    ?.sortedBy { it.tour.startTime.toISODateTime()!! }
                    ?.forEach { documents.addAll(getDocumentsFromTour(it)) }

                // `toSet` keeps the first occurrence in order, so duplicates across tours are
                // dropped while active-before-upcoming order is kept.
                return@map Data(data = documents.toSet().toList())
            }
            .logError()
            .onErrorReturn { Data(error = it) }
            .onIo()
    }

    /**
     * The streaming counterpart of `getToursToMonitorLocation`. The user id is fixed when this
     * method is called, and there is no error handling or loading item, so errors reach the
     * subscriber.
     */
    override fun observeToursToMonitorLocation(): Observable<List<TourDates>> {
        return cache
            .observeTourDates(authStorage.userId)
            .map { toursDates ->
                return@map toursDates
                    .map { it.toDomain() }
                    .filter { it.isNeedToMonitorLocation }
            }
            .onIo()
    }

    /**
     * Returns only the `status` string from the service response; errors are logged and then
     * passed to the subscriber.
     */
    override fun sendUserLocation(lat: Double, lng: Double): Single<String> {
        return service
            .reportUserLocation(ReportUserLocationBody(lat, lng))
            .map { it.status }
            .logError()
            .onIo()
    }

    /**
     * Delegates to `locationTrackingScheduler`; this repository keeps no state about the schedule.
     */
    override fun scheduleUserPositionUpdates() {
        locationTrackingScheduler.schedule()
    }

    /**
     * Checks the cache once on subscribe. Errors are passed to the caller, not mapped to false.
     */
    override fun isItineraryExists(itineraryId: Int): Single<Boolean> {
        return Single
            .fromCallable { cache.isItineraryExists(itineraryId) }
            .onIo()
    }

    override fun isTourExists(tourId: Int): Single<Boolean> {
        return Single
            .fromCallable { cache.isTourExists(tourId) }
            .onIo()
    }

    override fun isTripTypeExists(tripTypeId: Int): Single<Boolean> {
        return Single
            .fromCallable { cache.isTripTypeExists(tripTypeId) }
            .onIo()
    }

    /**
     * Collects documents in a fixed order: each day's KML file, then pre-trip links, then
     * documents of selected activities, then those of unselected ones. For each activity, the
     * activity's own documents are added before its tour-activity documents. `distinct` keeps the
     * first copy, so a document shared by a selected and an unselected activity keeps its selected
     * position.
     */
    private fun getDocumentsFromTour(tour: TourRelation): List<Document> {
        val tourKmlDocs = mutableListOf<Document>()
        val preTripItems = mutableListOf<Document>()
        val selectedActivitiesDocs = mutableListOf<Document>()
        val unselectedActivitiesDocs = mutableListOf<Document>()

        tour.tourDayRelations?.forEach {
            it.tourDay.kmlFile?.let { kmlLink ->
                tourKmlDocs.add(Document(kmlLink))
            }

            it.tourTimeSlotRelations?.forEach { slotRelation ->
                slotRelation.tourActivityRelations?.forEach { tourActivity ->
                    if (tourActivity.tourActivity.isSelected) {
                        tourActivity.activityRelation.documentRelations?.forEach { documentRelation ->
                            documentRelation.addOntripDocument(selectedActivitiesDocs)
                        }

                        tourActivity.documents?.forEach { it.addActivityDocument(selectedActivitiesDocs) }
                    } else {
                        tourActivity.activityRelation.documentRelations?.forEach { documentRelation ->
                            documentRelation.addOntripDocument(unselectedActivitiesDocs)
                        }

                        tourActivity.documents?.forEach { it.addActivityDocument(unselectedActivitiesDocs) }
                    }
                }
            }
        }

        // Pre-trip items whose link is null or empty are skipped.
        tour.tourPreTripItemRelations?.forEach {
            val preTripItemUrl = it.preTripItemRelation.preTripItem.link

            if (!preTripItemUrl.isNullOrEmpty()) {
                preTripItems.add(Document(preTripItemUrl))
            }
        }

        return (tourKmlDocs + preTripItems + selectedActivitiesDocs + unselectedActivitiesDocs)
            .distinct()
    }

    /**
     * Adds the on-trip document only when its link is non-empty and its `type` converts to 1; a
     * null type adds nothing.
     */
    private fun ActivityDocumentRelation.addOntripDocument(list: MutableList<Document>) {
        val url = ontripDocument?.link

        if (!url.isNullOrEmpty()) {
            if (ontripDocument?.type?.toInt() == 1) {
                list.add(Document(url))
            }
        }
    }

    /**
     * Applies the same rule as `addOntripDocument` to a tour activity's own documents: a non-empty
     * link and a type of 1.
     */
    private fun TourActivityDocumentEntity.addActivityDocument(list: MutableList<Document>) {
        if (link.isNotEmpty()) {
            if (type?.toInt() == 1) {
                list.add(Document(link))
            }
        }
    }

    /**
     * Uses the same upcoming/active/past split as `observeDocumentsToDownload`, but keeps past
     * tours. Active and upcoming tours are ordered by ascending start time, and past tours newest
     * first. Past activity covers get LOW priority instead of NORMAL. After `distinct`, items are
     * sorted by `priority` in its natural order. The sort is stable, so items of equal priority
     * keep the active, upcoming, past order.
     */
    private fun mapToursToDownloadImages(tours: List<TourRelation>): List<DownloadImageModel.Item> {
        val groupedData: Map<String, List<TourRelation>> = tours.groupBy { tourRelation ->
            val isUpcoming = tourRelation.tour.startTime.toISODateTime()!!.isAfterNow

            when {
                isUpcoming -> KEY_UPCOMING_SECTION
                // Same test as `isPast` above: a missing end date counts as not past, so the tour
                // is active.
                !(tourRelation.tour.endDate?.toISODateTime()?.isBeforeNow == true) -> KEY_ACTIVE_SECTION
                else -> KEY_PAST_SECTION
            }
        }

        return mutableListOf<DownloadImageModel.Item>().apply {
            groupedData[KEY_ACTIVE_SECTION]
                ?.sortedBy { it.tour.startTime.toISODateTime()!! }
                ?.getImages(
                    tourCoverPriority = DownloadImageModel.Priority.HIGH,
                    activityCoverPriority = DownloadImageModel.Priority.NORMAL,
                    activityPriority = DownloadImageModel.Priority.LOW
                )
                ?.let { addAll(it) }

            groupedData[KEY_UPCOMING_SECTION]
                ?.sortedBy { it.tour.startTime.toISODateTime()!! }
                ?.getImages(
                    tourCoverPriority = DownloadImageModel.Priority.HIGH,
                    activityCoverPriority = DownloadImageModel.Priority.NORMAL,
                    activityPriority = DownloadImageModel.Priority.LOW
                )
                ?.let { addAll(it) }

            groupedData[KEY_PAST_SECTION]
                ?.sortedByDescending { it.tour.startTime.toISODateTime()!! }
                ?.getImages(
                    tourCoverPriority = DownloadImageModel.Priority.HIGH,
                    activityCoverPriority = DownloadImageModel.Priority.LOW,
                    activityPriority = DownloadImageModel.Priority.LOW
                )
                ?.let { addAll(it) }
        }
            .distinct()
            .sortedBy { it.priority }
    }

    /**
     * For each tour, adds its cover image if present, then the first image by `sequence` of each
     * activity in day, slot and activity order.
     */
    private fun List<TourRelation>.getImages(
        tourCoverPriority: DownloadImageModel.Priority,
        activityCoverPriority: DownloadImageModel.Priority,
        activityPriority: DownloadImageModel.Priority,
    ): List<DownloadImageModel.Item> {
        // One list is carried through the fold, so the items follow the receiver's tour order,
        // which the callers set by sorting.
        return this
            .fold(mutableListOf()) { acc, tourRelation ->
                tourRelation.tour.coverImage?.toDomain()?.let { acc.add(DownloadImageModel.Item(tourCoverPriority, it)) }
                // get activities; only the first image of each activity is taken
                tourRelation.tourDayRelations?.forEach { dayRelation ->
                    dayRelation.tourTimeSlotRelations?.forEach { slotRelation ->
                        slotRelation.tourActivityRelations?.forEach { tourActivity ->
                            tourActivity.activityRelation.activityImages
                                ?.sortedBy { it.sequence }
                                ?.forEachIndexed { index, entity ->
                                    if (index == 0) {
                                        // Images are sorted by `sequence` first, so index 0 is the
                                        // lowest-order image. An activity with no images adds
                                        // nothing.
                                        acc.add(DownloadImageModel.Item(activityCoverPriority, entity.imageEmbedded.toDomain()))
                                    }
                                }
                        }
                    }
                }

                return@fold acc
            }
    }

    /**
     * Later relations overwrite earlier ones with the same `activityId`. For example, two
     * relations with id 7 leave only the second. An empty list gives an empty map.
     */
    internal fun toMap(activities: List<ActivityRelation>): MutableMap<Int, ActivityRelation> {
        return activities
            .fold(mutableMapOf()) { acc, relation ->
                acc[relation.activity.activityId] = relation

                return@fold acc
            }
    }

    /**
     * The section keys only group tours inside this class, and the polling interval is in seconds.
     */
    companion object {
        private const val KEY_ACTIVE_SECTION = "active_section"
        private const val KEY_PAST_SECTION = "past_section"
        private const val KEY_UPCOMING_SECTION = "upcoming_section"
        private const val TAG = "DataRepositoryImpl"
        private const val TOUR_PARTICIPANTS_POLLING_INTERVAL = 15L
    }
}
