/*
 * Holds one DomainState for the tour screen and changes it only through update, which copies the
 * current value and pushes the copy. uiState maps each new value through the mapper and also feeds
 * the base list's items and progress states, and kmlFilesState derives its downloads from uiState.
 * onCreate handles the deep-link navigation, then subscribes to the tour model and to both
 * permission results until destroy. onResume subscribes to the participants until pause. The
 * public handlers for days, markers, participants, tooltips, menu items and list events each make
 * one copy of the state, navigate, or send a command.
 */
package com.solvodex.client.ui.my_trips_details.details

import android.Manifest
import android.content.SharedPreferences
import android.os.Build
import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.Data
import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.base.logError
import com.solvodex.client.base.merge
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.markers.Marker
import com.solvodex.client.permissions.UserPermissionsRepository
import com.solvodex.client.permissions.check.PermissionControl
import com.solvodex.client.permissions.check.PermissionPreferences
import com.solvodex.client.permissions.handleLocationResults
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.MyTripAlternativesItem
import com.solvodex.client.ui.common.items.TextBaseActivityItem
import com.solvodex.client.ui.home.HomeFlowContract
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreenContract
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.DomainState
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.InputData
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.Tooltip
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.TourActivityParcel
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.UiState
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenStateMapper.Companion.ASSISTANT
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenStateMapper.Companion.DOCUMENTS_TOOLTIP
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenStateMapper.Companion.LOCATION_PERMISSION
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenStateMapper.Companion.LOCATION_STATUSES
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenStateMapper.Companion.LOCATION_TOOLTIP
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenStateMapper.Companion.TOUR_DOCUMENTS
import com.solvodex.client.ui.my_trips_details.pre_trip.PreTripTypeScreenContract
import com.solvodex.client.ui.my_trips_details.tour_documents.TourDocumentsScreenContract
import com.solvodex.client.v2.domain.model.TourParticipant
import com.solvodex.client.v2.domain.repository.AuthStorage
import com.solvodex.client.v2.domain.repository.DataRepository
import com.solvodex.client.v2.domain.repository.FileRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import me.dmdev.rxpm.command
import me.dmdev.rxpm.state

/**
 * A tour day by day: the days as tabs, the chosen day's timeline and map, the alternatives of a
 * slot to choose from, the participants' positions and the location permission. The deep-link
 * fields of the input pick the first day and activity, or open the documents.
 */
class TourDetailsScreenPm(
    private val dataRepository: DataRepository,
    private val fileRepository: FileRepository,
    private val networkStatusProvider: NetworkStatusProvider,
    private val authStorage: AuthStorage,
    private val permissionsRepository: UserPermissionsRepository,
    permissionsPreferences: PermissionPreferences,
    private val preferences: SharedPreferences,
    private val mapper: ScreenStateMapper<DomainState, UiState>,
    inputData: InputData,
    services: Services
) : BaseListPm<InputData>(inputData, services), AnalyticsScreen {

    /**
     * The screen name "TourDetails" is the one reported for analytics.
     */
    override val screenEvent: ScreenEvent
        get() = ScreenEvent("TourDetails")

    /**
     * Fine and coarse location are requested together. The result sets locationAllowed in
     * onCreate, and the request starts from the LOCATION_PERMISSION menu item or the location
     * tooltip.
     */
    val locationPermission = PermissionControl(
        permissionsPreferences,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * The result of this control sets only backgroundLocationAllowed. It is handed to
     * handleLocationResults together with the foreground control.
     */
    val locationBackgroundPermission = PermissionControl(
        permissionsPreferences,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

    /** The participants to pick from, with their position statuses (guides and admins). */
    val locationStatusesCommand = command<List<TourParticipant>>()

    /**
     * Tour and users start out loading. Both permission flags stay null until a permission result
     * or onPermissionsState arrives. currentDayIndex stays null until the first tour emission
     * picks a day from the deep link. isGuideOrAdmin starts from the staff flag and is recomputed
     * on every tour emission. The two tooltip flags come from the preferences that onTooltipClick
     * writes.
     */
    private val domainState = state(
        DomainState(
            isGuideOrAdmin = authStorage.isStaff,
            tour = Data(loading = true),
            users = Data(loading = true),
            expandedSlots = emptySet(),
            locationAllowed = null,
            backgroundLocationAllowed = null,
            currentDayIndex = null,
            selectedItemId = inputData.activityId,
            locationTooltipShown = preferences.getBoolean(LOCATION_TOOLTIP, false),
            documentsTooltipShown = preferences.getBoolean(DOCUMENTS_TOOLTIP, false),
            selectedTourParticipant = null,
            shouldAnimate = false
        )
    )

    /**
     * Each domain state is mapped once. As a side effect, its items and its loading flag are
     * pushed into the base list PM's states, so the list and the progress indicator follow the
     * same mapped value.
     */
    val uiState = state {
        domainState.observable
            .map { mapper.mapState(it) }
            .doOnNext {
                itemsState accept it.items
                progressState accept it.showLoading
            }
    }

    /** The tour's and the day's KML files, downloaded; a file that fails to download is left out. */
    val kmlFilesState = state {
        // distinctUntilChanged keeps an unchanged URL list from downloading again. switchMap drops
        // a batch still in progress when the list changes. concatMapMaybe fetches one file at a
        // time in URL order. A failure is logged and completes empty, so it only shortens the
        // result. For example, urls [a, b, c] where b fails emit [a, c]. An empty list emits an
        // empty list.
        uiState.observable
            .map { it.kmlFiles }
            .distinctUntilChanged()
            .switchMap { urls ->
                Observable.fromIterable(urls)
                    .concatMapMaybe { fileRepository.downloadFile(it).logError().toMaybe().onErrorComplete() }
                    .toList()
                    .toObservable()
            }
    }

    override fun onCreate() {
        super.onCreate()
        // The documents list is pushed first. When a type id is also given, that type's screen
        // goes on top of it, so going back passes through the documents before returning to the
        // tour.
        if (inputData.preTripItems == true || inputData.preTripItemTypeId != null) {
            router.navigateTo(AppScreen.TourDocuments(TourDocumentsScreenContract.InputData(inputData.tourId)))
        }
        inputData.preTripItemTypeId?.let {
            router.navigateTo(AppScreen.PreTripType(PreTripTypeScreenContract.InputData(inputData.tourId, it)))
        }
        // Every emission is merged into the tour Data already held. The user counts as a guide
        // when they are staff or a participant marked as self and guide. An existing
        // currentDayIndex is kept, so a day the user picked survives later updates. Otherwise the
        // first day whose id matches the input dayId, or which holds the input timeSlotId, is
        // chosen, and -1 becomes null. For example, timeSlotId 7 held by the third day gives 2.
        dataRepository.observeTourModel(inputData.tourId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeSafe({ tour ->
                update {
                    val content = tour.content?.tour
                    copy(
                        tour = tour merge this.tour,
                        isGuideOrAdmin = authStorage.isStaff || content?.tourParticipants.orEmpty().any { it.isUserSelf && it.isGuide },
                        currentDayIndex = currentDayIndex ?: content?.tourDays?.indexOfFirst { day ->
                            day.tourDayId == inputData.dayId || day.tourTimeSlots.orEmpty().any { it.tourTimeSlotId == inputData.timeSlotId }
                        }?.takeIf { it >= 0 }
                    )
                }
            })
            .untilDestroy()
        permissionsRepository.handleLocationResults(locationPermission, locationBackgroundPermission, dataRepository).untilDestroy()
        // A grant keeps the background flag as it was, while a denial forces it to false. On older
        // systems a grant then makes a second update, so two states are emitted.
        locationPermission.result
            .subscribe { result ->
                val granted = result == PermissionControl.Result.GRANTED
                update { copy(locationAllowed = granted, backgroundLocationAllowed = if (granted) backgroundLocationAllowed else false) }
                // before Android 10 the foreground grant is all the access there is
                if (granted && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) update { copy(backgroundLocationAllowed = true) }
            }
            .untilDestroy()
        // Only the background flag changes here. A grant or denial of the foreground permission is
        // not touched.
        locationBackgroundPermission.result
            .subscribe { result -> update { copy(backgroundLocationAllowed = result == PermissionControl.Result.GRANTED) } }
            .untilDestroy()
    }

    override fun onResume() {
        // Each resume starts a new subscription, and untilPause disposes it. Each emission is
        // merged into the users Data already held.
        super.onResume()
        // The participants are polled only while the screen is shown.
        dataRepository.observeTourParticipants(inputData.tourId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeSafe({ users -> update { copy(users = users merge this.users) } })
            .untilPause()
    }

    /** The permission states the screen found on the device. */
    fun onPermissionsState(locationAllowed: Boolean, backgroundLocationAllowed: Boolean) =
        update { copy(locationAllowed = locationAllowed, backgroundLocationAllowed = backgroundLocationAllowed) }

    /**
     * itemId is one of the state mapper's menu constants, and an unknown id does nothing.
     * LOCATION_STATUSES sends the command only once the participants have loaded.
     */
    fun onMenuClick(itemId: String) {
        when (itemId) {
            TOUR_DOCUMENTS -> router.navigateTo(AppScreen.TourDocuments(TourDocumentsScreenContract.InputData(inputData.tourId)))
            LOCATION_PERMISSION -> locationPermission.check()
            LOCATION_STATUSES -> domainState.value.users.content?.let { locationStatusesCommand accept it }
            ASSISTANT -> router.navigateTo(
                AppScreen.HomeFlow(HomeFlowContract.InputData.Default(HomeFlowContract.Tab.ASSISTANT, authStorage.isRestrictedLogin))
            )
        }
    }

    /** A tooltip is shown once; the location one leads on to the permission request. */
    fun onTooltipClick(tooltip: Tooltip) {
        // The flag is stored under the tooltip's own id, and apply writes it asynchronously. The
        // OR in the copy keeps a tooltip that was already shown marked as shown.
        preferences.edit().putBoolean(tooltip.id, true).apply()
        update {
            copy(
                locationTooltipShown = locationTooltipShown || tooltip.id == LOCATION_TOOLTIP,
                documentsTooltipShown = documentsTooltipShown || tooltip.id == DOCUMENTS_TOOLTIP
            )
        }
        // The location tooltip forwards its anchorViewTag as a menu id. That tag only has an
        // effect if it equals one of the ids that onMenuClick handles.
        if (tooltip.id == LOCATION_TOOLTIP) onMenuClick(tooltip.anchorViewTag)
    }

    /** [index] is the day's tab, its index among the tour's days. */
    fun selectDay(index: Int) = update { copy(currentDayIndex = index, selectedItemId = null, shouldAnimate = true) }

    /**
     * Returns null while the tour has not loaded or when no day has this id. Otherwise it returns
     * the tab index that selectDay takes.
     */
    fun dayIndexOf(dayId: Int?): Int? =
        domainState.value.tour.content?.tour?.tourDays?.indexOfFirst { it.tourDayId == dayId }?.takeIf { it >= 0 }

    /**
     * Clearing selectedItemId keeps the selection to one at a time: a participant or an activity,
     * never both.
     */
    fun selectParticipant(participant: TourParticipant) =
        update { copy(selectedTourParticipant = participant, selectedItemId = null, shouldAnimate = true) }

    /**
     * An activity marker selects its item and clears the participant. Any other marker type is
     * looked up among the loaded participants by itemId, and nothing happens when none matches or
     * the participants have not loaded.
     */
    fun selectMarker(marker: Marker) = if (marker.type == Marker.Type.ACTIVITY) {
        update { copy(selectedItemId = marker.itemId, selectedTourParticipant = null, shouldAnimate = true) }
    } else {
        domainState.value.users.content?.firstOrNull { it.tourParticipantId == marker.itemId }?.let(::selectParticipant)
    }

    /**
     * Items that do not carry a TourActivityParcel are ignored for selection and for clicks. The
     * expand toggle adds or removes the slot id in the set. For example, {3} becomes {} after a
     * click on 3, and {3, 5} after a click on 5.
     */
    override fun onItemEvent(event: ItemEvent) {
        when (event) {
            is MyTripAlternativesItem.ItemSelected -> event.item.activityParcel()?.let(::chooseActivity)
            is ItemClicked -> event.item.activityParcel()?.let {
                router.navigateTo(
                    AppScreen.TourActivityDetails(
                        TourActivityDetailsScreenContract.InputData(it.tourId, it.tourTimeSlotId, it.tourActivityId, it.single)
                    )
                )
            }
            is TextBaseActivityItem.ExpandClicked -> update {
                copy(expandedSlots = if (event.timeSlotId in expandedSlots) expandedSlots - event.timeSlotId else expandedSlots + event.timeSlotId)
            }
        }
    }

    /** Choosing an alternative is sent to the server, so it is refused offline. */
    private fun chooseActivity(parcel: TourActivityParcel) {
        // The check runs before any request is made, so when offline the only effect is the
        // message.
        if (!networkStatusProvider.isConnected()) {
            messageCommand accept services.resources.getString(R.string.tour_choose_offline)
            return
        }
        // Nothing is done with a success here; only an error shows a message. The subscription
        // lasts until destroy, so a pause does not cancel a request in flight.
        dataRepository.selectTourActivity(parcel.tourId, parcel.tourTimeSlotId, parcel.tourActivityId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeSafe(onError = { messageCommand accept services.resources.getString(R.string.tour_choose_error) })
            .untilDestroy()
    }

    /**
     * Returns null unless the item is a CardActivityItem.Activity whose parcel is a
     * TourActivityParcel.
     */
    private fun com.solvodex.client.items.Item.activityParcel() = (this as? CardActivityItem.Activity)?.parcel as? TourActivityParcel

    /**
     * This is a read-modify-write on the current value. The repository streams switch to the main
     * thread before they call it.
     */
    private fun update(change: DomainState.() -> DomainState) {
        domainState accept domainState.value.change()
    }
}
