/*
 * Maps one itinerary's load state to the screen. Without content, only an error item may show.
 * With content, it builds the title, the phone menu, the bottom bar and a list of images,
 * description and days. The menu is borrowed from the assistant mapper, given only the tour
 * operator, and every list item gets an id prefixed by its kind.
 */
package com.solvodex.client.ui.itinerary_details

import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.items.Item
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreenContract
import com.solvodex.client.ui.common.items.BodyItem
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.common.items.ImageSliderItem
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreenContract.DomainState
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreenContract.Parcel
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreenContract.UiState
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.uikit.bottom_bar.BottomBarModel
import com.solvodex.client.uikit.toUiKitImageWithDefaultConfig
import com.solvodex.client.v2.domain.model.CtaButton
import com.solvodex.client.v2.domain.model.Itinerary
import com.solvodex.client.v2.domain.model.SettingsImage
import com.solvodex.client.v2.domain.model.TourOperator

/**
 * The itinerary's images, text and days with their activities; the operator's phones in the menu
 * (as the assistant offers them to a traveller without a tour) and its call to action below.
 */
class ItineraryDetailsScreenStateMapper(
    private val resources: Resources,
    private val imageMapper: ImageMapper,
    private val assistantMapper: AssistantScreenContract.Mapper
) : ScreenStateMapper<DomainState, UiState> {

    override fun mapState(domain: DomainState): UiState {
        // Without content the title is empty and there is no menu or bar. The list is empty unless
        // an error came, when it holds one ghost error item; loading itself is shown by the
        // model's progress.
        val model = domain.model.content ?: return UiState(
            "", emptyList(), null,
            listOfNotNull(domain.model.error?.let {
                FullScreenStateItem(ERROR, ResourceImage(R.drawable.img_uikit_ghost), resources.getString(R.string.explore_load_error))
            })
        )
        val itinerary = model.itinerary
        return UiState(
            title = itinerary.name,
            menu = assistantMapper.mapState(AssistantScreenContract.DomainState(emptyList(), model.tourOperator)).menu,
            bottomModel = mapBottomBar(itinerary, model.tourOperator, domain.isOnline),
            items = listOfNotNull(
                mapImages(itinerary, model.images),
                itinerary.previewText?.let { BodyItem(DESCRIPTION, it, R.style.Body1) }
            ) + mapDays(itinerary, model.images)
        )
    }

    /** Offline the bar only says so; a booking link needs the itinerary's booking address. */
    private fun mapBottomBar(itinerary: Itinerary, operator: TourOperator, isOnline: Boolean): BottomBarModel? {
        val cta = operator.ctaButton ?: return null
        val booking = cta.behavior == CtaButton.Behavior.BOOKING_URL
        // This check runs before the offline one, so a booking without an address hides the bar
        // both online and offline.
        if (booking && itinerary.bookingUrl.isNullOrEmpty()) return null
        // A null parcel leaves the button disabled on screen and ignored by the model.
        if (!isOnline) return BottomBarModel(resources.getString(R.string.itinerary_offline), null)
        // The operator's own text wins; otherwise the default label follows the behaviour.
        return BottomBarModel(
            cta.text ?: resources.getString(if (booking) R.string.itinerary_book else R.string.itinerary_contact_operator),
            Parcel.Cta(itinerary, operator, cta.behavior)
        )
    }

    /** The gallery's images, else the cover alone (which opens nothing). */
    private fun mapImages(itinerary: Itinerary, settings: SettingsImage): Item? =
        itinerary.imageWrappers.orEmpty().sortedBy { it.sequence }.map { it.image }
            .ifEmpty { listOfNotNull(itinerary.coverImage) }
            .map { it.toUiKitImageWithDefaultConfig(imageMapper, settings) }
            .takeIf { it.isNotEmpty() }
            ?.let { ImageSliderItem(IMAGES, it) }

    /**
     * Days are sorted by sequence, and the index after sorting goes to getDaysRange; a null end
     * gives the single-day label.
     */
    private fun mapDays(itinerary: Itinerary, settings: SettingsImage): List<Item> =
        itinerary.itineraryDays.orEmpty().sortedBy { it.sequence }.flatMapIndexed { index, day ->
            // a day spanning several calendar days is titled e.g. "Days 2–4"
            val (from, to) = itinerary.getDaysRange(index)
            val label = if (to == null) resources.getString(R.string.itinerary_day, from) else resources.getString(R.string.itinerary_days, from, to)
            // The header joins the label and the title with " · ", or shows the label alone when
            // the title is null. The description follows only when present.
            listOfNotNull(
                BodyItem(DAY_PREFIX + day.itineraryDayId, listOfNotNull(label, day.title).joinToString(" · "), R.style.UiKit_Toolbar_Title),
                day.description?.let { BodyItem(DAY_TEXT_PREFIX + day.itineraryDayId, it, R.style.Body1) }
            ) + day.itineraryTimeSlots.orEmpty().flatMap { slot ->
                slot.itineraryActivities.orEmpty().map {
                    // Each activity of each time slot becomes a card. Its text joins slot time,
                    // slot title and preview, skipping nulls, so time "09:00" with only a preview
                    // "Walk" gives "09:00 · Walk". The parcel is null, and the model handles only
                    // image clicks.
                    CardActivityItem.Activity(
                        id = ACTIVITY_PREFIX + it.itineraryActivityId,
                        image = it.activity.getCoverImage().toUiKitImageWithDefaultConfig(imageMapper, settings),
                        title = it.activity.name,
                        text = listOfNotNull(slot.time, slot.title, it.activity.previewText).joinToString(" · "),
                        shouldDropDownFromTop = false,
                        iconStart = null,
                        iconEnd = null,
                        paymentType = null,
                        price = null,
                        parcel = null
                    )
                }
            }
        }

    /**
     * Id prefixes for list items. DAY_TEXT_PREFIX differs from DAY_PREFIX, so a day's header and
     * its description get different ids.
     */
    private companion object {
        const val ERROR = "error"
        const val IMAGES = "images"
        const val DESCRIPTION = "description"
        const val DAY_PREFIX = "day_"
        const val DAY_TEXT_PREFIX = "day_text_"
        const val ACTIVITY_PREFIX = "activity_"
    }
}
