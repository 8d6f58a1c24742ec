/*
 * Hosts the my-trips tab as a flow fragment that shows the trips list first and opens the other
 * screens of this tab inside itself. The companion factories turn the tab's input into fragment
 * arguments. The home input becomes one of three flow inputs: a tour id, a full set of
 * tour-details fields, or only the restriction flag. On a fresh start the flow puts the trips list
 * into its container and passes it the input's tour id, if any. The same input goes to
 * MyTripsFlowPm, and getFragment turns each screen the router names into a fragment.
 */
package com.solvodex.client.ui.my_trips.flow

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.base.toBundle
import com.solvodex.client.navigation.screen.NavigationScreen
import com.solvodex.client.ui.app.FlowFragment
import com.solvodex.client.ui.find_trip_search.FindTripSearchScreen
import com.solvodex.client.ui.home.HomeFlowContract
import com.solvodex.client.ui.my_trips.trips.TripsScreen
import com.solvodex.client.ui.my_trips.trips.TripsScreenContract
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreen
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreen
import com.solvodex.client.ui.my_trips_details.pre_trip.PreTripTypeScreen
import com.solvodex.client.ui.my_trips_details.tour_documents.TourDocumentsScreen
import com.solvodex.client.v2.di.AppComponent

/**
 * The my-trips tab: the user's trips first, then the screens opened from them.
 */
class MyTripsFlow : FlowFragment<MyTripsFlowContract.InputData, MyTripsFlowPm>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the list only on a fresh start, because after a restore the child fragment manager
        // brings back its own stack and a second add would put another trips list on top.
        if (savedInstanceState == null) {
            // Only the Tour input gives a tour id to the list, which then opens that tour by
            // itself. TourDetails and Simple give null, and MyTripsFlowPm opens the details for
            // the TourDetails case.
            val tourId = (inputData as? MyTripsFlowContract.InputData.Tour)?.tourId
            // commitNow runs the transaction at once, so the trips screen is in the container
            // before this method returns.
            childFragmentManager.beginTransaction()
                .add(R.id.flowContainerView, TripsScreen.newInstance(TripsScreenContract.InputData(tourId)))
                .commitNow()
        }
    }

    /**
     * Covers the five screens of this tab, each built from the screen's own input data where it
     * has one. Any other screen gives null here.
     */
    override fun getFragment(screen: NavigationScreen): Fragment? = when (screen) {
        is AppScreen.FindTripSearch -> FindTripSearchScreen.newInstance()
        is AppScreen.TourDetails -> TourDetailsScreen.newInstance(screen.inputData)
        is AppScreen.TourActivityDetails -> TourActivityDetailsScreen.newInstance(screen.inputData)
        is AppScreen.TourDocuments -> TourDocumentsScreen.newInstance(screen.inputData)
        is AppScreen.PreTripType -> PreTripTypeScreen.newInstance(screen.inputData)
        else -> null
    }

    /**
     * Passes the same input the fragment was created with, so the model can act on the TourDetails
     * variant when it is created.
     */
    override fun providePresentationModel() = MyTripsFlowPm(inputData, AppComponent.factory.services)

    companion object {
        fun newInstance(inputData: MyTripsFlowContract.InputData) = MyTripsFlow().apply {
            // The input is kept in the arguments bundle, so it is still there when the system
            // recreates the fragment.
            arguments = inputData.toBundle()
        }

        /** The tab as the home input opens it: a tour, a tour's details, or just the trips. */
        fun newInstance(homeInput: HomeFlowContract.InputData) = newInstance(
            when (homeInput) {
                is HomeFlowContract.InputData.MyTrips -> MyTripsFlowContract.InputData.Tour(homeInput.isRestricted, homeInput.tourId)
                is HomeFlowContract.InputData.TourDetails -> with(homeInput) {
                    // Copies every field of the home input unchanged, so MyTripsFlowPm can pass
                    // the same pre-trip, day, slot and activity values to the tour details screen.
                    MyTripsFlowContract.InputData.TourDetails(
                        isRestricted, tourId, preTripItems, preTripItemTypeId, dayId, timeSlotId, activityId
                    )
                }
                else -> MyTripsFlowContract.InputData.Simple(homeInput.isRestricted)
            }
        )
    }
}
