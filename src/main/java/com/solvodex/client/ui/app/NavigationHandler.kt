package com.solvodex.client.ui.app

import com.solvodex.client.push.PushDestination
import com.solvodex.client.ui.home.HomeFlowContract.InputData
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.v2.domain.model.BranchStartup

/** Where the home screen opens for a deep link or a tapped notification. */
class NavigationHandler {

    fun homeInput(isRestricted: Boolean = false): InputData = InputData.Default(Tab.MY_TRIPS, isRestricted)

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
        is BranchStartup.ItineraryDetails -> InputData.Explore(Tab.EXPLORE, isRestricted, startup.itineraryId)
        is BranchStartup.SearchResult ->
            InputData.SearchResult(Tab.EXPLORE, isRestricted, startup.tripTypeIds, startup.regionsIds, startup.query)
        is BranchStartup.TripType ->
            InputData.SearchResult(Tab.EXPLORE, isRestricted, listOf(startup.tripTypeId), null, null)
        is BranchStartup.Profile, is BranchStartup.Permissions -> InputData.Default(Tab.PROFILE, isRestricted)
        is BranchStartup.Unknown, is BranchStartup.Legacy -> homeInput(isRestricted)
    }

    fun homeInput(destination: PushDestination, isRestricted: Boolean = false): InputData = when (destination) {
        is PushDestination.Thread ->
            InputData.Thread(Tab.ASSISTANT, isRestricted, destination.threadId, destination.threadTitle)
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
