/*
 * Builds the shared cards and placeholder rows. mapTour returns null without image settings;
 * otherwise it builds an activity card whose text is the tour's date range, whose id is the tour
 * id behind a prefix, and which carries the tour as its parcel. mapItinerary builds a card with
 * the given id and a price string assembled from the optional cost parts. mapRowLoadings builds
 * numbered placeholder rows.
 */
package com.solvodex.client.ui.common

import com.solvodex.client.base.Resources
import com.solvodex.client.items.Item
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.RowLoadingItem
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.uikit.toUiKitImageWithDefaultConfig
import com.solvodex.client.v2.domain.model.Itinerary
import com.solvodex.client.v2.domain.model.SettingsImage
import com.solvodex.client.v2.domain.model.Tour
import org.joda.time.format.DateTimeFormat
import java.util.Locale

class CommonUiMapperImpl(
    private val resources: Resources,
    private val imageMapper: ImageMapper
) : CommonUiMapper {

    override fun mapTour(tour: Tour, style: CardActivityItem.Style, settings: SettingsImage?): Item? {
        settings ?: return null
        // An end date equal to the start date is left out, so a one-day tour shows a single date;
        // two dates are joined with " - ", and null dates are skipped, leaving empty text when
        // both are null.
        val dates = listOfNotNull(tour.startDate, tour.endDate?.takeIf { it != tour.startDate })
            .joinToString(" - ") { it.toString(DATE_FORMATTER) }
        return CardActivityItem.Activity(
            id = TOUR_PREFIX + tour.tourId,
            image = tour.coverImage.toUiKitImageWithDefaultConfig(imageMapper, settings),
            title = tour.name,
            text = dates,
            shouldDropDownFromTop = false,
            iconStart = null,
            iconEnd = null,
            paymentType = null,
            price = null,
            parcel = tour,
            style = style
        )
    }

    override fun mapItinerary(id: Any, itinerary: Itinerary, settings: SettingsImage): Item = CardActivityItem.Activity(
        id = id,
        image = itinerary.coverImageOrFirst.toUiKitImageWithDefaultConfig(imageMapper, settings),
        title = itinerary.name,
        text = itinerary.previewText,
        shouldDropDownFromTop = false,
        iconStart = null,
        iconEnd = null,
        paymentType = null,
        // e.g. "from € 1450 / person"
        price = itinerary.cost?.let { cost ->
            listOfNotNull(itinerary.costPrefix, itinerary.currency?.symbol, "%.0f".format(Locale.US, cost), itinerary.costUnit?.let { "/ $it" })
                .joinToString(" ")
        },
        parcel = itinerary
    )

    /**
     * Ids run "loading_0", "loading_1", and so on; a count of zero or less gives an empty list.
     */
    override fun mapRowLoadings(count: Int): List<Item> = (0 until count).map { RowLoadingItem(LOADING_PREFIX + it) }

    private companion object {
        const val TOUR_PREFIX = "tour_"
        const val LOADING_PREFIX = "loading_"
        /**
         * English month abbreviations whatever the device locale, e.g. "Mar 3, 2024".
         */
        val DATE_FORMATTER = DateTimeFormat.forPattern("MMM d, yyyy").withLocale(Locale.US)
    }
}
