/*
 * Turns the explore DomainState into what the screen draws: the search hint (the operator's text,
 * else a string resource), one toolbar icon whose id tells opening from closing, and the list
 * items. With no model the list is empty. With the search open and a non-empty query it shows the
 * results; otherwise it shows the catalogue. Item ids are built from the companion's prefixes, so
 * trip types, regions and region-scoped itineraries stay distinct in the list.
 */
package com.solvodex.client.ui.explore.screen

import com.solvodex.client.R
import com.solvodex.client.base.Data
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.items.Item
import com.solvodex.client.ui.common.CommonUiMapper
import com.solvodex.client.ui.common.items.BodyItem
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.explore.screen.ExploreScreenContract.DomainState
import com.solvodex.client.ui.explore.screen.ExploreScreenContract.UiState
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.uikit.toUiKitImageWithDefaultConfig
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.v2.domain.model.ExploreModel
import com.solvodex.client.v2.domain.model.Itinerary
import com.solvodex.client.v2.domain.model.SettingsImage

/**
 * The catalogue (trip types, then each region with its itineraries) or, while a search has a
 * query, its results; the toolbar offers the search, or its closing while it is open.
 */
class ExploreScreenStateMapper(
    private val resources: Resources,
    private val imageMapper: ImageMapper,
    private val commonUiMapper: CommonUiMapper
) : ScreenStateMapper<DomainState, UiState> {

    override fun mapState(domain: DomainState): UiState {
        val model = domain.model.content
        return UiState(
            searchHint = model?.tourOperator?.searchBarText ?: resources.getString(R.string.explore_search_hint),
            searchVisibility = domain.searchOpened,
            menu = listOf(
                if (domain.searchOpened) menuIcon(CLOSE_SEARCH, R.drawable.ic_uikit_cross) else menuIcon(SEARCH, R.drawable.ic_search)
            ),
            items = when {
                model == null -> emptyList()
                // An open search with an empty query still shows the catalogue, so opening the
                // search changes only the toolbar and the field until text or filters are set.
                domain.searchOpened && !domain.searchQueryEmpty -> mapSearchResult(domain.searchResult, model.settings)
                else -> mapCatalogue(model)
            }
        )
    }

    /**
     * Order: a trip types header, one card per trip type, then, for each region that has
     * itineraries, a header and its itinerary cards. Regions without itineraries lose their header
     * too. Example: trip type 7 gets the id trip_type_7; region 5 gets the header region_5, and
     * its itinerary 3 gets region_5_3.
     */
    private fun mapCatalogue(model: ExploreModel): List<Item> =
        listOf(header(TRIP_TYPES, model.tourOperator.tripTypeText ?: resources.getString(R.string.explore_trip_types))) +
            model.tripTypes.map {
                // The TripType itself is the parcel, which ExploreScreenPm.onItemEvent matches to
                // open the trip type screen.
                CardActivityItem.Activity(
                    id = TRIP_TYPE_PREFIX + it.tripTypeId,
                    image = it.image.toUiKitImageWithDefaultConfig(imageMapper, model.settings),
                    title = it.name,
                    text = it.description,
                    shouldDropDownFromTop = false,
                    iconStart = null,
                    iconEnd = null,
                    paymentType = null,
                    price = null,
                    parcel = it
                )
            } +
            model.regions.filter { it.itineraries.isNotEmpty() }.flatMap { (region, itineraries) ->
                // an itinerary may be listed under several regions, so its card id names the region
                listOf(header(REGION_PREFIX + region.regionId, region.name)) +
                    itineraries.map { commonUiMapper.mapItinerary("${REGION_PREFIX}${region.regionId}_${it.itineraryId}", it, model.settings) }
            }

    private fun mapSearchResult(result: Data<List<Itinerary>>, settings: SettingsImage): List<Item> {
        // While the content is null, nothing is listed; only a loaded empty list shows the ghost
        // placeholder with the empty-search text.
        val itineraries = result.content ?: return emptyList()
        if (itineraries.isEmpty()) {
            return listOf(FullScreenStateItem(EMPTY, ResourceImage(R.drawable.img_uikit_ghost), resources.getString(R.string.explore_search_empty)))
        }
        // Results use the plain itinerary id, unlike catalogue cards, since no region header
        // stands above them.
        return itineraries.map { commonUiMapper.mapItinerary(it.itineraryId, it, settings) }
    }

    /**
     * Headers are body text drawn in the toolbar title's text appearance.
     */
    private fun header(id: Any, text: String) = BodyItem(id, text, R.style.UiKit_Toolbar_Title)

    /**
     * Both toolbar icons use the same dark color for the icon and its colors, with no background
     * and no elevation; only the id and the drawable differ.
     */
    private fun menuIcon(id: String, iconId: Int): MenuItem = MenuItem.IconWithoutText(
        itemId = id,
        icon = MenuItem.Icon(ResourceImage(iconId, R.color.dark), MenuItem.Colors(R.color.dark, R.color.dark)),
        style = MenuItem.Style.WITHOUT_BACKGROUND,
        background = MenuItem.Background.None,
        elevation = MenuItem.Elevation.None
    )

    /**
     * Menu ids, matched on clicks.
     */
    companion object {
        // SEARCH and CLOSE_SEARCH are public because ExploreScreenPm.onMenuClick compares clicked
        // ids with them; the private constants only build item ids.
        const val SEARCH = "search"
        const val CLOSE_SEARCH = "close_search"
        private const val TRIP_TYPES = "trip_types"
        private const val TRIP_TYPE_PREFIX = "trip_type_"
        private const val REGION_PREFIX = "region_"
        private const val EMPTY = "empty"
    }
}
