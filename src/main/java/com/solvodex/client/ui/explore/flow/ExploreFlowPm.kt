package com.solvodex.client.ui.explore.flow

import com.solvodex.client.AppScreen
import com.solvodex.client.base.BasePm
import com.solvodex.client.base.Services
import com.solvodex.client.ui.explore.screen.ExploreScreenContract

/**
 * The explore tab: opens the catalogue (or a search) from its input; the screens it opens stay
 * inside the tab.
 */
class ExploreFlowPm(
    private val inputData: ExploreFlowContract.InputData,
    services: Services
) : BasePm(services) {

    override fun onCreate() {
        super.onCreate()
        // The catalogue is opened once, on create. The when has no else branch, so each new
        // InputData kind must be mapped here.
        router.navigateTo(
            AppScreen.Explore(
                when (inputData) {
                    is ExploreFlowContract.InputData.Explore -> ExploreScreenContract.InputData.Explore(inputData.itineraryId)
                    is ExploreFlowContract.InputData.SearchResult ->
                        ExploreScreenContract.InputData.SearchResult(inputData.tripTypeIds, inputData.regionsIds, inputData.query)
                }
            )
        )
    }
}
