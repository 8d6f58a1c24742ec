/*
 * A tab flow fragment. It maps navigation screens to fragments and builds its presentation model
 * from the input data kept in its arguments. The two builders in the companion store the input as
 * a bundle. The second builder first translates the home flow's input into this flow's own, so the
 * tab opens on a catalogue link, on a search, or on the bare catalogue.
 */
package com.solvodex.client.ui.explore.flow

import androidx.fragment.app.Fragment
import com.solvodex.client.AppScreen
import com.solvodex.client.base.toBundle
import com.solvodex.client.navigation.screen.NavigationScreen
import com.solvodex.client.ui.app.FlowFragment
import com.solvodex.client.ui.explore.screen.ExploreScreen
import com.solvodex.client.ui.home.HomeFlowContract
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreen
import com.solvodex.client.ui.trip_type.TripTypeScreen
import com.solvodex.client.v2.di.AppComponent

/**
 * The explore tab: a flow that keeps the trip types and itineraries it opens inside the tab.
 */
class ExploreFlow : FlowFragment<ExploreFlowContract.InputData, ExploreFlowPm>() {

    /**
     * Only the explore, trip type and itinerary details screens get a fragment here; any other
     * screen yields null.
     */
    override fun getFragment(screen: NavigationScreen): Fragment? = when (screen) {
        is AppScreen.Explore -> ExploreScreen.newInstance(screen.inputData)
        is AppScreen.TripType -> TripTypeScreen.newInstance(screen.inputData)
        is AppScreen.ItineraryDetails -> ItineraryDetailsScreen.newInstance(screen.inputData)
        else -> null
    }

    /**
     * The presentation model gets the same input data that newInstance put into the arguments.
     */
    override fun providePresentationModel() = ExploreFlowPm(inputData, AppComponent.factory.services)

    companion object {
        // The input is kept in the arguments bundle, which Android restores when it recreates the
        // fragment.
        fun newInstance(inputData: ExploreFlowContract.InputData) = ExploreFlow().apply {
            arguments = inputData.toBundle()
        }

        /** The tab opened from the home input: a catalogue link or a search, else the catalogue. */
        fun newInstance(homeInput: HomeFlowContract.InputData) = newInstance(
            when (homeInput) {
                is HomeFlowContract.InputData.Explore -> ExploreFlowContract.InputData.Explore(homeInput.itineraryId)
                is HomeFlowContract.InputData.SearchResult ->
                    ExploreFlowContract.InputData.SearchResult(homeInput.tripTypeIds, homeInput.regionsIds, homeInput.query)
                else -> ExploreFlowContract.InputData.Explore()
            }
        )
    }
}
