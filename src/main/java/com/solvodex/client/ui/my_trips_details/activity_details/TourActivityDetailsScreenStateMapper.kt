/*
 * Turns an activity's DomainState into the toolbar title, the toolbar menu, an optional bottom bar
 * and the list items. Without loaded content it returns a blank title and no menu, bar or items.
 * The images helper lives in the companion so that TourActivityDetailsScreenPm orders gallery
 * images the same way the slider does. Items appear in a fixed order: slider, text, address, then
 * opening hours, and each is left out when its data is absent.
 */
package com.solvodex.client.ui.my_trips_details.activity_details

import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.ui.common.items.BodyItem
import com.solvodex.client.ui.common.items.ImageSliderItem
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreenContract.DomainState
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreenContract.UiState
import com.solvodex.client.uikit.bottom_bar.BottomBarModel
import com.solvodex.client.uikit.toUiKitImageWithDefaultConfig
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.v2.domain.model.ImageWrapper
import org.joda.time.LocalDate
import java.util.Locale

/**
 * An activity of a tour: its images, text, address and opening hours. One of several alternatives
 * shows a "chosen" mark when it is the chosen one, else a bottom bar to choose it.
 */
class TourActivityDetailsScreenStateMapper(
    private val resources: Resources,
    private val imageMapper: ImageMapper
) : ScreenStateMapper<DomainState, UiState> {

    companion object {
        /**
         * The action id given to the bottom bar, next to the menu item id of the chosen mark.
         */
        const val CHOOSE = "choose"
        const val CHOSEN = "chosen"

        /** The activity's images in the order they are shown. */
        fun images(domain: DomainState): List<ImageWrapper> =
            domain.model.content?.tourActivity?.activity?.images.orEmpty().sortedBy { it.sequence }
    }

    /**
     * Reads content only; the loading flag is handled by the model's progress state.
     */
    override fun mapState(domain: DomainState): UiState {
        val model = domain.model.content
            ?: return UiState("", emptyList(), null, emptyList())
        val tourActivity = model.tourActivity
        val activity = tourActivity.activity
        // An activity that is not single is an alternative. For an alternative, isSelected decides
        // whether the chosen mark or the choose bar shows, never both. A single activity shows
        // neither.
        val alternative = !domain.single
        // Each image is resolved against the model's own image list.
        val images = images(domain).map { it.image.toUiKitImageWithDefaultConfig(imageMapper, model.images) }
        // Each opening-hours entry becomes one line of a weekday name and its time text. No
        // entries give an empty string, and then no schedule item.
        val schedule = activity.openingHours.orEmpty().joinToString("\n") {
            // (day + 6) % 7 + 1 maps 0 to 7 and 1..6 to themselves: day 0 becomes Joda's 7
            // (Sunday) and day 1 becomes 1 (Monday). Only the weekday of today's date is used,
            // printed as a US short name such as "Sun".
            val day = LocalDate().withDayOfWeek((it.day + 6) % 7 + 1).dayOfWeek().getAsShortText(Locale.US)
            "$day ${it.time}"
        }
        // The description is preferred over the preview text, and an empty description still wins
        // over it. An address shows only when it is not empty.
        return UiState(
            title = activity.name,
            menu = listOfNotNull(
                MenuItem.SimpleText(
                    itemId = CHOSEN,
                    text = MenuItem.Text(resources.getString(R.string.tour_alternative_chosen), MenuItem.Colors(R.color.blue, R.color.blue)),
                    style = MenuItem.Style.WITHOUT_BACKGROUND,
                    background = MenuItem.Background.None,
                    elevation = MenuItem.Elevation.None
                ).takeIf { alternative && tourActivity.isSelected }
            ),
            bottomModel = BottomBarModel(resources.getString(R.string.tour_alternative_choose), CHOOSE)
                .takeIf { alternative && !tourActivity.isSelected },
            items = listOfNotNull(
                ImageSliderItem("images", images).takeIf { images.isNotEmpty() },
                (activity.description ?: activity.previewText)?.let { BodyItem("text", it, R.style.Body1) },
                activity.address?.takeIf { it.isNotEmpty() }?.let { BodyItem("address", it, R.style.UiKit_Caption) },
                schedule.takeIf { it.isNotEmpty() }?.let {
                    // The whole newline-joined schedule fills one placeholder of the opening-hours
                    // string.
                    BodyItem("schedule", resources.getString(R.string.activity_opening_hours, it), R.style.UiKit_Caption)
                }
            )
        )
    }
}
