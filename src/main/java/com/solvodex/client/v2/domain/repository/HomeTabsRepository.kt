package com.solvodex.client.v2.domain.repository

import com.solvodex.client.ui.home.HomeFlowContract

/**
 * The tabs of the home screen, in the order they are shown.
 */
interface HomeTabsRepository {

    /**
     * The order of the list is the order of the tabs on screen.
     */
    fun getSupportedTabs(): List<HomeFlowContract.Tab>
}
