/*
 * Maps each way of launching (plain, a BranchStartup link, a PushDestination) to HomeFlowContract
 * InputData that picks the tab and the ids to open, carrying the restriction flag through. The
 * checks against the catalogue call blockingGet on DataRepository, so those calls block the
 * calling thread until the lookup finishes. The overload that takes InputData reapplies the
 * restriction flag to a destination built before the login state was known, for example after
 * loginByCode.
 */
package com.solvodex.client.ui.app

import com.solvodex.client.AppScreen
import com.solvodex.client.navigation.screen.NavigationScreen
import com.solvodex.client.push.PushDestination
import com.solvodex.client.ui.home.HomeFlowContract.InputData
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.ui.trip_type.TripTypeScreenContract
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.model.BranchStartup
import com.solvodex.client.v2.domain.repository.DataRepository

/**
 * Where the home screen opens for a deep link or a tapped notification, and the screen a link
 * opens over it. A link to an itinerary or trip type the catalogue lacks opens the catalogue.
 */
class NavigationHandler(private val dataRepository: DataRepository = AppComponent.factory.dataRepository) {

    /**
     * The plain launch: My trips tab, no ids.
     */
    fun homeInput(isRestricted: Boolean = false): InputData = InputData.Default(Tab.MY_TRIPS, isRestricted)

    /**
     * Legacy and Unknown links fall back to the plain My trips home. A TripType link lands on
     * Explore with no itinerary, and screenOverHome then puts the trip type on top. An
     * ItineraryDetails id that dataRepository does not find becomes null, so Explore opens on the
     * catalogue rather than on a missing itinerary.
     */
    fun homeInput(startup: BranchStartup, isRestricted: Boolean = false): InputData = when (startup) {
        is BranchStartup.MyTrips -> InputData.MyTrips(Tab.MY_TRIPS, isRestricted, startup.tourId)
        is BranchStartup.TourDetails -> InputData.TourDetails(
            Tab.MY_TRIPS,
            isRestricted,
            startup.tourId,
            startup.preTripItems,
            startup.preTripItemTypeId,
            startup.dayId,
            startup.timeSlotId,
            startup.activityId
        )
        is BranchStartup.Chat -> InputData.Default(Tab.ASSISTANT, isRestricted)
        is BranchStartup.Explore -> InputData.Explore(Tab.EXPLORE, isRestricted, startup.itineraryId)
        is BranchStartup.ItineraryDetails -> InputData.Explore(
            Tab.EXPLORE,
            isRestricted,
            startup.itineraryId.takeIf { dataRepository.isItineraryExists(it).blockingGet() }
        )
        is BranchStartup.SearchResult ->
            InputData.SearchResult(Tab.EXPLORE, isRestricted, startup.tripTypeIds, startup.regionsIds, startup.query)
        is BranchStartup.TripType -> InputData.Explore(Tab.EXPLORE, isRestricted, null)
        is BranchStartup.Profile, is BranchStartup.Permissions -> InputData.Default(Tab.PROFILE, isRestricted)
        is BranchStartup.Unknown, is BranchStartup.Legacy -> homeInput(isRestricted)
    }

    /** Opened over the home of [homeInput]: a known trip type. */
    fun screenOverHome(startup: BranchStartup): NavigationScreen? = (startup as? BranchStartup.TripType)?.tripTypeId
        ?.takeIf { dataRepository.isTripTypeExists(it).blockingGet() }
        ?.let { AppScreen.TripType(TripTypeScreenContract.InputData(it)) }

    /**
     * A thread notification opens the assistant tab on that thread; its title may be null.
     */
    fun homeInput(destination: PushDestination, isRestricted: Boolean = false): InputData = when (destination) {
        is PushDestination.Thread ->
            InputData.Thread(Tab.ASSISTANT, isRestricted, destination.threadId, destination.threadTitle)
        // The general chat notification opens the assistant tab with no thread.
        PushDestination.Chat -> InputData.Default(Tab.ASSISTANT, isRestricted)
    }

    /** The same destination for a session that is restricted or not. */
    fun homeInput(input: InputData, isRestricted: Boolean): InputData = when (input) {
        is InputData.Default -> input.copy(isRestricted = isRestricted)
        is InputData.Thread -> input.copy(isRestricted = isRestricted)
        is InputData.TourDetails -> input.copy(isRestricted = isRestricted)
        is InputData.MyTrips -> input.copy(isRestricted = isRestricted)
        is InputData.SearchResult -> input.copy(isRestricted = isRestricted)
        is InputData.Explore -> input.copy(isRestricted = isRestricted)
    }
}
