package com.solvodex.client.ui.my_trips.flow

import com.solvodex.client.AppScreen
import com.solvodex.client.base.BasePm
import com.solvodex.client.base.Services
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract

/**
 * The my-trips tab: the flow opens the details of the tour its input names on top of the trips.
 */
class MyTripsFlowPm(
    private val inputData: MyTripsFlowContract.InputData,
    services: Services
) : BasePm(services) {

    override fun onCreate() {
        super.onCreate()
        (inputData as? MyTripsFlowContract.InputData.TourDetails)?.run {
            router.navigateTo(
                AppScreen.TourDetails(
                    TourDetailsScreenContract.InputData(tourId, preTripItems, preTripItemTypeId, dayId, timeSlotId, activityId)
                )
            )
        }
    }
}
