/*
 * Checks how TourDetailsScreenStateMapper turns domain state into the tour day's list, carousel
 * selection, day id and loading flag. Each test builds a Tour through the helpers at the bottom,
 * wraps it in a TourModel with fixed image settings, and maps it with the real image and common UI
 * mappers. Resources returns "s" plus the id, so mapped text does not depend on the app's strings.
 */
package com.solvodex.client.ui.my_trips_details.details

import android.app.Application
import com.solvodex.client.R
import com.solvodex.client.base.Data
import com.solvodex.client.base.Resources
import com.solvodex.client.markers.Coordinates
import com.solvodex.client.ui.common.CommonUiMapperImpl
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.MyTripTransportItem
import com.solvodex.client.ui.image.ImageMapperImpl
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.v2.domain.model.Activity
import com.solvodex.client.v2.domain.model.SettingsAllowedImage
import com.solvodex.client.v2.domain.model.SettingsImage
import com.solvodex.client.v2.domain.model.Tour
import com.solvodex.client.v2.domain.model.TourActivity
import com.solvodex.client.v2.domain.model.TourDay
import com.solvodex.client.v2.domain.model.TourModel
import com.solvodex.client.v2.domain.model.TourTimeSlot
import com.solvodex.client.v2.domain.model.TransportType
import com.solvodex.client.v2.domain.model.enum_.ActivityType
import com.solvodex.client.v2.domain.model.enum_.CurrencyEnum
import com.solvodex.client.v2.domain.model.enum_.LocationSharing
import com.solvodex.client.v2.domain.model.enum_.OntripDocumentsType
import com.solvodex.client.v2.domain.model.enum_.PaymentType
import com.solvodex.client.v2.domain.model.enum_.PriceType
import com.solvodex.client.v2.domain.model.enum_.ShowType
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tour day the screen lists, built from a TourModel as the repositories deliver it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TourDetailsScreenStateMapperTest {

    private val resources = object : Resources {
        // The format arguments are ignored, so every string depends only on its id.
        override fun getString(id: Int, vararg formatArgs: Any) = "s$id"
    }
    private val imageMapper = ImageMapperImpl()
    private val mapper = TourDetailsScreenStateMapper(resources, imageMapper, CommonUiMapperImpl(resources, imageMapper))
    private val settings = SettingsImage("https://img/", SettingsAllowedImage(listOf("crop"), listOf(640), listOf(480)))

    @Test
    fun `the carousel points at the selected activity among those on the map`() {
        // The first alternative has no coordinates, so it gets no card in the carousel.
        val slot = slot(10, listOf(tourActivity(100, located = false), tourActivity(101, located = true)))
        // Selecting 101 makes it the item the carousel must point at.
        val state = mapper.mapState(domain(tour(day(1, slot)), selectedItemId = 101))

        val selected = state.selectedState!!
        // Activity 100 has no coordinates, so the carousel holds only 101 and its index is 0.
        assertEquals(0, selected.index)
        assertEquals(101, (selected.items[selected.index] as CardActivityItem.Activity).id)
    }

    @Test
    fun `a stored day index outside the tour lists nothing instead of failing`() {
        // Index 3 in a one-day tour is out of range: no rows, no day id and no selection, with no
        // exception.
        val state = mapper.mapState(domain(tour(day(1, slot(10, emptyList()))), currentDayIndex = 3))

        assertEquals(emptyList<Any>(), state.items)
        assertNull(state.currentDayId)
        assertNull(state.selectedState)
    }

    @Test
    fun `the listed day is the day id of the current tab`() {
        val tour = tour(day(7, slot(10, emptyList())), day(8, slot(11, emptyList())))
        val state = mapper.mapState(domain(tour, currentDayIndex = 1))

        // Index 1 picks the second day, whose id is 8.
        assertEquals(8, state.currentDayId)
    }

    @Test
    fun `every row of a day has its own id and a pickup truck gets its icon`() {
        val walking = TransportType(1, 1, "walking", null, null)
        val truck = TransportType(2, 1, "Pickup Truck", null, null)
        val day = day(
            1,
            slot(10, emptyList(), walking),
            slot(11, emptyList(), walking),
            slot(12, emptyList(), truck),
            title = "Day one",
            subtitle = "Lisbon"
        )
        val items = mapper.mapState(domain(tour(day), currentDayIndex = 0)).items

        // No two rows may share a uniqueProperty.
        assertEquals(items.size, items.map { it.uniqueProperty }.toSet().size)
        val transports = items.filterIsInstance<MyTripTransportItem>()
        // Each of the three slots has a transport, so each gets a transport row; the last one uses
        // the truck type.
        assertEquals(3, transports.size)
        assertEquals(ResourceImage(R.drawable.ic_uikit_transport_pickup_truck), transports.last().image)
    }

    @Test
    fun `loading shows only while there is no tour yet`() {
        val empty = domain(null).copy(tour = Data(loading = true))
        assertEquals(true, mapper.mapState(empty).showLoading)
        // Loading while a tour is already held keeps the list instead of the spinner.
        val reloading = domain(null).copy(tour = Data(TourModel(settings, tour(day(1))), loading = true))
        assertEquals(false, mapper.mapState(reloading).showLoading)
    }

    /**
     * Defaults put the first day on screen, with nothing selected and every permission granted.
     */
    private fun domain(tour: Tour?, currentDayIndex: Int? = 0, selectedItemId: Any? = null) =
        TourDetailsScreenContract.DomainState(
            isGuideOrAdmin = false,
            tour = Data(tour?.let { TourModel(settings, it) }),
            users = Data(emptyList()),
            expandedSlots = emptySet(),
            locationAllowed = true,
            backgroundLocationAllowed = true,
            currentDayIndex = currentDayIndex,
            selectedItemId = selectedItemId,
            locationTooltipShown = true,
            documentsTooltipShown = true,
            selectedTourParticipant = null,
            shouldAnimate = false
        )

    /**
     * The end date is START plus one day less than the day count: two days end on the 11th.
     */
    private fun tour(vararg days: TourDay) = Tour(
        tourId = 1, version = 1, name = "Portugal", description = null,
        startDate = START, startDatetime = START, endDate = START.plusDays(days.size - 1), dayCount = days.size,
        displayCurrency = CurrencyEnum.USD, branchioLink = null, cost = null, coverImage = null, costPrefix = null,
        costUnit = null, kmlFile = null, positionTrackStartDatetime = null, positionTrackEndDatetime = null,
        stub = false, locationSharing = LocationSharing.DISABLED, tourDays = days.toList(),
        tourPreTripItems = null, tourParticipants = null
    )

    /**
     * A day's sequence equals its id, so days sort in the order given.
     */
    private fun day(id: Int, vararg slots: TourTimeSlot, title: String? = null, subtitle: String? = null) = TourDay(
        tourDayId = id, daySpan = 1, sequence = id, title = title, subtitle = subtitle, description = null,
        footer = null, imageEmbedded = null, type = ShowType.BOTH, kmlFile = null, tourTimeSlots = slots.toList()
    )

    /**
     * A transport row shows only when a transport type is given.
     */
    private fun slot(id: Int, activities: List<TourActivity>, transport: TransportType? = null) = TourTimeSlot(
        tourTimeSlotId = id, type = ShowType.BOTH, title = null, transportPerActivity = null, subtitle = null,
        description = null, footer = null, image = null, nextTransportType = transport, transportText = "10 min",
        order = null, showTransport = transport != null, activities = activities,
        timeline = TourTimeSlot.Timeline(null, START)
    )

    private fun tourActivity(id: Int, located: Boolean) = TourActivity(
        tourActivityId = id, activity = activity(id, located), sequence = id, isSelected = false,
        nextTransportType = null, paymentType = PaymentType.COST_IS_INCLUDED, priceType = PriceType.NOT_DISPLAY,
        priceLevel = null, costMin = null, costMax = null, currency = null, costPrefix = null, costUnit = null,
        bookingState = null, confirmation = null, transportText = null,
        ontripDocumentsType = OntripDocumentsType.FROM_ACTIVITY, tourActivityDocuments = null, displayOnMap = true
    )

    /**
     * located decides whether the activity has coordinates, and so whether it can appear on the
     * map carousel.
     */
    private fun activity(id: Int, located: Boolean) = Activity(
        activityId = id, version = 1, type = ActivityType.THINGS_TO_DO, name = "Activity $id", description = null,
        previewText = null, country = null, website = null, address = null, email = null, phone = null,
        coordinates = if (located) Coordinates(38.7, -9.1) else null, minDuration = null, maxDuration = null,
        googlePlaceId = null, paymentType = null, priceType = null, priceLevel = null, costMin = null, costMax = null,
        currency = null, costPrefix = null, costUnit = null, openingHours = null, timezone = null, images = null,
        documents = null, ratings = null, nearby = null
    )

    private companion object {
        // A fixed start keeps the tour's dates the same on every run.
        val START: DateTime = DateTime(2027, 4, 10, 0, 0)
    }
}
