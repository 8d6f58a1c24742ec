package com.solvodex.client.v2.data.repository

import com.solvodex.client.features.Chat
import com.solvodex.client.features.FeaturesRepository
import com.solvodex.client.ui.home.HomeFlowContract
import com.solvodex.client.v2.domain.repository.HomeTabsRepository

/**
 * tabsString lists the tabs by name, comma-separated, e.g. "explore, my_trips, assistant";
 * names are matched without regard to case and blanks, unknown ones are skipped. A tab whose
 * feature is off (the assistant needs the chat) is not offered.
 */
class HomeTabsRepositoryImpl(
    private val tabsString: String,
    private val featuresRepository: FeaturesRepository
) : HomeTabsRepository {

    /**
     * For "assistant, x, ASSISTANT" this gives [ASSISTANT] when the chat is on, and an empty list
     * otherwise. The order follows the string, and an empty string gives an empty list.
     */
    override fun getSupportedTabs(): List<HomeFlowContract.Tab> =
        tabsString
            .split(',')
            .map { it.trim() }
            .mapNotNull { name -> HomeFlowContract.Tab.values().find { it.name.equals(name, ignoreCase = true) } }
            .filter { it != HomeFlowContract.Tab.ASSISTANT || featuresRepository.isEnabled(Chat) }
            .distinct()
}
