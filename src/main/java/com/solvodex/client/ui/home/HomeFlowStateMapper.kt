/*
 * Maps the home flow's domain state to the bottom bar. Each supported tab becomes a bar item with
 * its string title, and the selected tab passes through unchanged.
 */
package com.solvodex.client.ui.home

import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.ui.home.HomeFlowContract.DomainState
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.ui.home.HomeFlowContract.UiState
import com.solvodex.client.uikit.bottom_navigation.BottomView

/**
 * The bottom bar: one item per supported tab, in their order; the assistant shows a badge while a
 * chat thread is unread.
 */
class HomeFlowStateMapper(private val resources: Resources) : ScreenStateMapper<DomainState, UiState> {

    /**
     * Every tab shares one icon. Order and presence follow supportedTabs, so a tab missing there
     * has no item.
     */
    override fun mapState(domain: DomainState): UiState = UiState(
        items = domain.supportedTabs.map { tab ->
            BottomView.Item(
                id = tab,
                title = resources.getString(tab.titleId()),
                iconRes = R.drawable.ic_home_tab,
                showBadge = tab == Tab.ASSISTANT && domain.hasUnreadMessages
            )
        },
        selectedTab = domain.selectedTab
    )
}

/**
 * Used as an expression, this when must cover every Tab, so a new tab fails to compile until it
 * gets a title.
 */
internal fun Tab.titleId() = when (this) {
    Tab.EXPLORE -> R.string.home_tab_explore
    Tab.MY_TRIPS -> R.string.home_tab_my_trips
    Tab.ASSISTANT -> R.string.home_tab_assistant
    Tab.PROFILE -> R.string.home_tab_profile
}
