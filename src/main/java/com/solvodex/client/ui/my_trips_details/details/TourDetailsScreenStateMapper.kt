/*
 * Builds the tour-details screen's UiState from a DomainState: the toolbar menu, map markers with
 * camera hints, KML file list, the chosen day's timeline items, day tabs, the selected-activity
 * carousel and a permission tooltip. mapState is the only public entry point, and it runs the
 * private mappers one after another over the same DomainState. Most sections depend on
 * getCurrentDayIndex, which resolves which tour day is shown and yields null for any index outside
 * tourDays. A slot's display number (getSlotDisplayIndex + 1) labels its map pins, its timeline
 * row and its carousel pins, so the map and the list show matching numbers. The mapper keeps no
 * state between calls, but several results depend on the current clock through DateTime.now().
 */
package com.solvodex.client.ui.my_trips_details.details

import android.annotation.SuppressLint
import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.items.Item
import com.solvodex.client.markers.Coordinates
import com.solvodex.client.markers.Marker
import com.solvodex.client.markers.Marker.Info
import com.solvodex.client.markers.Marker.Pin
import com.solvodex.client.markers.Marker.Type
import com.solvodex.client.markers.Markers
import com.solvodex.client.markers.Markers.Animation
import com.solvodex.client.ui.common.CommonUiMapper
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.CardActivityItem.Activity
import com.solvodex.client.ui.common.items.MyTripAlternativesItem
import com.solvodex.client.ui.common.items.MyTripHeaderItem
import com.solvodex.client.ui.common.items.MyTripTitleItem
import com.solvodex.client.ui.common.items.MyTripTransportItem
import com.solvodex.client.ui.common.items.TextBaseActivityItem
import com.solvodex.client.ui.common.items.TimelineDayItem
import com.solvodex.client.ui.image.ImageMapper
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.DomainState
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.SelectedState
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.Tooltip
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.TourActivityParcel
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.UiState
import com.solvodex.client.uikit.Image
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.uikit.TextImage
import com.solvodex.client.uikit.UrlImage
import com.solvodex.client.uikit.tab_layout.TabLayout
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.uikit.toUiKitImageWithDefaultConfig
import com.solvodex.client.utils.getDp
import com.solvodex.client.v2.domain.model.TourActivity
import com.solvodex.client.v2.domain.model.TourDay
import com.solvodex.client.v2.domain.model.TourTimeSlot
import com.solvodex.client.v2.domain.model.TourTimeSlot.Timeline
import com.solvodex.client.v2.domain.model.TransportType
import com.solvodex.client.v2.domain.model.enum_.LocationSharing
import com.solvodex.client.v2.domain.model.enum_.LocationStatus

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Weeks
import org.joda.time.format.DateTimeFormat

/**
 * Holds only injected helpers, so the same DomainState maps to the same UiState except where the
 * current time is read (initial day, the "active ago" text and the five-minute activity check).
 */
class TourDetailsScreenStateMapper(
    private val resources: Resources,
    private val imageMapper: ImageMapper,
    private val commonUiMapper: CommonUiMapper
) : ScreenStateMapper<DomainState, UiState> {

    companion object {
        private const val TABS_KEY = "tabs"
        private const val PAGE_PREFIX_KEY = "page_"
        /**
         * Prefixes joined with a slot index or ids to build item ids, keeping items from different
         * slots and days distinct.
         */
        private const val ACTIVITY_PREFIX = "activity_"
        private const val TEXT_BASED_PREFIX = "text_based_"
        private const val ALTERNATIVES_PREFIX = "alternatives_"
        private const val PRE_TRIP_SUFFIX_KEY = "pre_trip"
        private const val TITLE_KEY = "title"
        private const val SUB_TITLE_KEY = "sub_title"

        /**
         * Public ids: LOCATION_STATUSES, LOCATION_PERMISSION and TOUR_DOCUMENTS are the itemIds of
         * the toolbar menu entries, and the last two also serve as tooltip anchorViewTag values,
         * so a tooltip points at the matching menu icon.
         */
        const val LOCATION_STATUSES = "location_statuses"
        const val LOCATION_PERMISSION = "location_permission"
        const val TOUR_DOCUMENTS = "tour_documents"

        const val ASSISTANT = "assistant"

        /**
         * Tooltip ids, returned in Tooltip.id so the shown tooltip can be told apart.
         */
        const val LOCATION_TOOLTIP = "location_tooltip"
        const val DOCUMENTS_TOOLTIP = "documents_tooltip"

        /**
         * All formatters use Locale.US, so weekday names and the AM/PM marker come out in English
         * whatever the device locale is; the tab titles are uppercased afterwards.
         */
        private val DAY_FORMATTER = DateTimeFormat.forPattern("E M/d").withLocale(Locale.US)
        private val SINGLE_DAY_FORMATTER = DateTimeFormat.forPattern("EEEE M/d").withLocale(Locale.US)
        private val DAY_NO_MONTH_FORMATTER = DateTimeFormat.forPattern("E M/d").withLocale(Locale.US)
        /**
         * "h:mm a" gives a 12-hour clock without a leading zero, for example nine past five in the
         * afternoon prints as "5:09 PM".
         */
        private val TIME_FORMATTER = DateTimeFormat.forPattern("h:mm a").withLocale(Locale.US)

        /**
         * Map zoom levels: 15 frames a day with a single located activity, and 18 moves close in
         * on a selected participant.
         */
        private const val SINGLE_ACTIVITY_ZOOM_LEVEL = 15f
        private const val SELECTED_USER_ZOOM_LEVEL = 18f
    }

    /**
     * Each section is mapped independently from the same domain state. currentDayId is the
     * tourDayId of the resolved day, or null when no valid day exists. showLoading is true only
     * while loading with no content yet, so a reload over cached content keeps the old content on
     * screen. A null locationAllowed is reported as false.
     */
    override fun mapState(domain: DomainState): UiState {
        val menu = mapMenu(domain)
        val markers = mapMarkers(domain)
        val kmlFiles = mapKmlFiles(domain)
        val items = mapItems(domain)
        val tabs = mapTabs(domain)
        val locationAllowed = domain.locationAllowed ?: false
        val selectedState = mapSelectedState(domain)
        val tooltip = mapTooltip(domain)
        return UiState(
            menu = menu,
            markers = markers,
            kmlFiles = kmlFiles,
            items = items,
            tabs = tabs,
            currentDayId = getCurrentDayIndex(domain)?.let { domain.tour.content?.tour?.tourDays?.get(it)?.tourDayId },
            showLoading = domain.tour.content == null && domain.tour.loading,
            locationAllowed = locationAllowed,
            selectedState = selectedState,
            tooltip = tooltip
        )
    }

    /**
     * The location tooltip wins over the documents tooltip. It appears only when foreground
     * location is granted, background location is explicitly denied (false, not null) and the
     * tooltip was not shown before. The documents tooltip needs both permission flags to be known
     * (non-null) and not yet shown. Example: locationAllowed=true,
     * backgroundLocationAllowed=false, locationTooltipShown=true, documentsTooltipShown=false
     * gives the documents tooltip.
     */
    private fun mapTooltip(domain: DomainState): Tooltip? {
        val showLocationTooltip = domain.locationAllowed == true &&
                domain.backgroundLocationAllowed == false &&
                !domain.locationTooltipShown
        val showDocumentsTooltip = domain.locationAllowed != null &&
                domain.backgroundLocationAllowed != null &&
                !domain.documentsTooltipShown
        return when {
            showLocationTooltip -> {
                Tooltip(
                    id = LOCATION_TOOLTIP,
                    anchorViewTag = LOCATION_PERMISSION,
                    text = if (domain.isGuideOrAdmin) {
                        resources.getString(R.string.tour_tooltip_location_required_admin)
                    } else {
                        resources.getString(
                            R.string.tour_tooltip_location_required_user,
                            resources.getString(R.string.CompanyName)
                        )
                    },
                    textColorRes = R.color.white,
                    backgroundColorRes = R.color.orange,
                    endIconRes = R.drawable.ic_uikit_arrow_right,
                    durationSeconds = null
                )
            }
            showDocumentsTooltip -> {
                Tooltip(
                    id = DOCUMENTS_TOOLTIP,
                    anchorViewTag = TOUR_DOCUMENTS,
                    text = resources.getString(R.string.tour_tooltip_documents),
                    textColorRes = R.color.dark,
                    backgroundColorRes = R.color.white,
                    endIconRes = R.drawable.ic_uikit_cross,
                    durationSeconds = null
                )
            }
            else -> {
                null
            }
        }
    }

    /**
     * An explicit currentDayIndex takes precedence; mapInitialTab is used only when it is null.
     * The takeIf runs after that choice, so an out-of-range explicit index yields null instead of
     * falling back. It also yields null when tourDays is null, because the indices of an empty
     * list contain nothing. Example: with 3 days, an index of 3 or -1 yields null, and items,
     * markers, KML files and the selected state all come out empty.
     */
    private fun getCurrentDayIndex(
        domain: DomainState
    ) = (domain.currentDayIndex ?: mapInitialTab(domain))?.takeIf { it in domain.tour.content?.tour?.tourDays.orEmpty().indices }

    /**
     * The menu order is statuses, then location permission, then documents; an entry whose mapper
     * returns null is left out.
     */
    private fun mapMenu(domain: DomainState) = listOfNotNull(
        mapLocationStatusesMenuItem(domain),
        mapLocationPermissionsMenuItem(domain),
        mapPreTripItemsMenuItem(domain)
    )

    /**
     * Shown only when the tour is loaded, location sharing is not DISABLED and the user is a guide
     * or admin. The label is uppercased with Locale.ROOT.
     */
    private fun mapLocationStatusesMenuItem(domain: DomainState): MenuItem? {
        val tour = domain.tour.content?.tour
        return when {
            tour == null -> {
                null
            }
            tour.locationSharing == LocationSharing.DISABLED -> {
                null
            }
            domain.isGuideOrAdmin.not() -> {
                null
            }
            else -> {
                val text = resources.getString(R.string.tour_menu_location_statuses).uppercase(Locale.ROOT)
                MenuItem.SimpleText(
                    itemId = LOCATION_STATUSES,
                    text = MenuItem.Text(
                        text = text,
                        colors = MenuItem.Colors(
                            text = R.color.dark,
                            icon = R.color.dark
                        )
                    ),
                    style = MenuItem.Style.WITH_BACKGROUND,
                    background = MenuItem.Background.Drawable(R.drawable.bg_uikit_menu_item),
                    elevation = MenuItem.Elevation.Dynamic(getDp(4), 0)
                )
            }
        }
    }

    /**
     * Shown whenever the tour is loaded and location sharing is not DISABLED, for every role. Both
     * tint and icon reflect the permission state.
     */
    private fun mapLocationPermissionsMenuItem(domain: DomainState): MenuItem? {
        val tour = domain.tour.content?.tour
        return when {
            tour == null -> {
                null
            }
            tour.locationSharing == LocationSharing.DISABLED -> {
                null
            }
            else -> {
                // Blue when foreground and background access are both granted, the error color
                // when only background is denied, and dark for every other case, including unknown
                // (null) flags. The image choice below tests the same conditions and must be kept
                // in step with this one.
                val color = when {
                    domain.locationAllowed == true &&
                            domain.backgroundLocationAllowed == true -> {
                        R.color.blue
                    }
                    domain.locationAllowed == true &&
                            domain.backgroundLocationAllowed == false -> {
                        R.color.error
                    }
                    else -> {
                        R.color.dark
                    }
                }
                // The warning icon appears only in the case that is also tinted with the error
                // color; every other case uses the plain location icon.
                val image = when {
                    domain.locationAllowed == true &&
                            domain.backgroundLocationAllowed == true -> {
                        R.drawable.ic_uikit_location
                    }
                    domain.locationAllowed == true &&
                            domain.backgroundLocationAllowed == false -> {
                        R.drawable.ic_uikit_location_warning
                    }
                    else -> {
                        R.drawable.ic_uikit_location
                    }
                }
                MenuItem.IconWithoutText(
                    itemId = LOCATION_PERMISSION,
                    icon = MenuItem.Icon(
                        source = ResourceImage(
                            drawable = image,
                            tintColor = color
                        ),
                        colors = MenuItem.Colors(
                            text = color,
                            icon = color
                        )
                    ),
                    style = MenuItem.Style.WITH_BACKGROUND,
                    background = MenuItem.Background.Drawable(R.drawable.bg_uikit_menu_item),
                    elevation = MenuItem.Elevation.Dynamic(getDp(4), 0)
                )
            }
        }
    }

    /**
     * The documents entry appears only for a loaded tour whose hasPreTripItems is true.
     */
    private fun mapPreTripItemsMenuItem(domain: DomainState): MenuItem? {
        val tour = domain.tour.content?.tour
        return when {
            tour == null -> {
                null
            }
            !tour.hasPreTripItems -> {
                null
            }
            else -> {
                MenuItem.IconWithoutText(
                    itemId = TOUR_DOCUMENTS,
                    icon = MenuItem.Icon(
                        source = ResourceImage(
                            drawable = R.drawable.ic_uikit_tour_documents,
                            tintColor = R.color.dark
                        ),
                        colors = MenuItem.Colors(
                            text = R.color.dark,
                            icon = R.color.dark
                        )
                    ),
                    style = MenuItem.Style.WITH_BACKGROUND,
                    background = MenuItem.Background.Drawable(R.drawable.bg_uikit_menu_item),
                    elevation = MenuItem.Elevation.Dynamic(getDp(4), 0)
                )
            }
        }
    }

    /**
     * Subtracts one to turn getCurrentDayNumber's result into a list index. It returns null only
     * when no content is loaded; the result is not range-checked here, and getCurrentDayIndex
     * discards values that fall outside tourDays.
     */
    private fun mapInitialTab(domain: DomainState): Int? {
        val tour = (domain.tour.content ?: return null).tour
        val currentDay = tour.getCurrentDayNumber(DateTime.now())
        return currentDay - 1
    }

    /**
     * Activity markers come first, in one of two modes (a multi-activity selected slot, or the
     * whole day). Markers for other users follow. bounds collects the coordinates the camera
     * should fit. Activity coordinates are added only when no participant is selected, and in
     * whole-day mode only when no slot is selected either. A selected participant replaces them
     * with that user's position and zoom 18. Returns Markers.EMPTY when there is no tour, no days
     * or no valid day.
     */
    private fun mapMarkers(domain: DomainState): Markers {
        val tour = domain.tour.content?.tour
        val tourDays = tour?.tourDays ?: return Markers.EMPTY
        val index = getCurrentDayIndex(domain) ?: return Markers.EMPTY
        // getCurrentDayIndex gives only indices within tourDays.
        val day = tourDays[index]
        val markers = mutableListOf<Marker>()
        val bounds = mutableListOf<Coordinates>()
        var zoom: Animation.Zoom? = null
        val selectedItemId = domain.selectedItemId
        // Looks up the slot containing the selected item within the shown day; the lookup result
        // wraps the slot, which is read through .slot.
        val selectedTimeSlot = if (selectedItemId != null) {
            tour.getTimeSlotByActivityId(day.tourDayId, selectedItemId)
        } else {
            null
        }
        // A selected slot with several located activities shows only that slot's activities
        if (selectedTimeSlot != null && selectedTimeSlot.slot.activitiesWithCoordinates?.size ?: 0 > 1) {
            selectedTimeSlot.slot.activitiesWithCoordinates?.forEach { tourActivity ->
                val coordinates = tourActivity.coordinates
                if (coordinates != null) {
                    val tourActivityId = tourActivity.tourActivityId
                    // An activity counts as selected only when selectedItemId is an Int equal to
                    // its tourActivityId.
                    val isSelected = selectedItemId is Int && tourActivityId == selectedItemId
                    // Every activity in a slot gets the same number. Example: a slot with display
                    // index 2 labels all its pins "3", so alternatives in one slot share a number.
                    val position = day.getSlotDisplayIndex(selectedTimeSlot.slot)
                    // Selected activity pins sit at z-index 7 and the others at 6, both above
                    // every participant marker (5 or lower). clusters holds pin variants keyed 2
                    // and 3, and the 3 entry uses a wider 42-pixel background.
                    markers.add(
                        Marker(
                            itemId = tourActivityId,
                            itemTitle = tourActivity.activity.name,
                            zIndex = if (isSelected) 7F else 6F,
                            coordinates = coordinates,
                            type = Type.ACTIVITY,
                            pin = Pin.Number(
                                number = (position + 1),
                                styleId = if (isSelected) R.style.UiKit_Pin_Number_Selected else R.style.UiKit_Pin_Number,
                                backgroundId = if (isSelected) R.drawable.ic_uikit_pin_selected else R.drawable.ic_uikit_pin,
                                width = 32,
                                height = 32
                            ),
                            clusters = mapOf(
                                2 to Pin.Number(
                                    number = (position + 1),
                                    styleId = R.style.UiKit_Pin_Number,
                                    backgroundId = R.drawable.ic_uikit_cluster_2,
                                    width = 32,
                                    height = 36
                                ),
                                3 to Pin.Number(
                                    number = (position + 1),
                                    styleId = R.style.UiKit_Pin_Number,
                                    backgroundId = R.drawable.ic_uikit_cluster_3,
                                    width = 42,
                                    height = 36
                                )
                            ),
                            info = null
                        )
                    )
                    // A selected participant takes over the camera, so activity coordinates are
                    // not added to the fit area.
                    if (domain.selectedTourParticipant == null) {
                        bounds.add(coordinates)
                    }
                }
            }
        } else {
            // Whole-day mode: every activity with coordinates in every slot of the day gets a
            // marker; activities without coordinates are skipped.
            day.tourTimeSlots?.forEach { timeSlot ->
                timeSlot.activities?.forEach { tourActivity ->
                    val coordinates = tourActivity.coordinates
                    if (coordinates != null) {
                        val tourActivityId = tourActivity.tourActivityId
                        val isSelected = selectedItemId is Int && tourActivityId == selectedItemId
                        val position = day.getSlotDisplayIndex(timeSlot)
                        markers.add(
                            Marker(
                                itemId = tourActivityId,
                                itemTitle = tourActivity.activity.name,
                                zIndex = if (isSelected) 7F else 6F,
                                coordinates = coordinates,
                                type = Type.ACTIVITY,
                                pin = Pin.Number(
                                    number = (position + 1),
                                    styleId = if (isSelected) R.style.UiKit_Pin_Number_Selected else R.style.UiKit_Pin_Number,
                                    backgroundId = if (isSelected) R.drawable.ic_uikit_pin_selected else R.drawable.ic_uikit_pin,
                                    width = 32,
                                    height = 32
                                ),
                                clusters = mapOf(
                                    2 to Pin.Number(
                                        number = (position + 1),
                                        styleId = R.style.UiKit_Pin_Number,
                                        backgroundId = R.drawable.ic_uikit_cluster_2,
                                        width = 32,
                                        height = 36
                                    ),
                                    3 to Pin.Number(
                                        number = (position + 1),
                                        styleId = R.style.UiKit_Pin_Number,
                                        backgroundId = R.drawable.ic_uikit_cluster_3,
                                        width = 42,
                                        height = 36
                                    )
                                ),
                                info = null
                            )
                        )
                        // A selected slot still gets its markers drawn, but its coordinates are
                        // not added to bounds. Selecting a slot with a single located activity
                        // therefore leaves bounds empty unless a participant is selected.
                        if (selectedTimeSlot == null && domain.selectedTourParticipant == null) {
                            bounds.add(coordinates)
                        }
                    }
                }
            }
            // With exactly one located activity on the day and nothing selected, a fixed zoom of
            // 15 is requested alongside that single bound.
            if (day.getActivitiesWithCoordinatesCount() == 1 &&
                selectedTimeSlot == null &&
                domain.selectedTourParticipant == null) {
                zoom = Animation.Zoom(SINGLE_ACTIVITY_ZOOM_LEVEL)
            }
        }
        // Participant markers are added only for users with a known position who are not the
        // current user and whose status is ALWAYS_ALLOWED or ALWAYS_WHILE_IN_USE. A missing
        // isOutdated value counts as outdated.
        domain.users.content?.forEach { user ->
            val latestPosition = user.tourParticipantUser.latestPosition
            val isPositionOutDated = latestPosition?.isOutdated ?: true
            val status = user.tourParticipantUser.locationStatus
            val showLocation = status == LocationStatus.ALWAYS_ALLOWED || status == LocationStatus.ALWAYS_WHILE_IN_USE
            if (latestPosition != null && !user.isUserSelf && showLocation) {
                // A user with a roleParticipant is drawn as a guide, active or inactive according
                // to how fresh the position is. Anyone else is drawn as an active or inactive
                // user.
                val markerType = when {
                    user.roleParticipant != null -> {
                        if (isPositionOutDated) Type.GUIDE_NOT_ACTIVE else Type.GUIDE
                    }
                    user.isUserSelf -> {
                        Type.SELF
                    }
                    isPositionOutDated -> {
                        Type.USER_NOT_ACTIVE
                    }
                    else -> {
                        Type.USER
                    }
                }
                val itemTitle = user.tourParticipantUser.displayName
                // Stacking order: active guide 5, active user 4, inactive guide 3, inactive user
                // 2, any other type 1; all of these are below activity pins.
                val zIndex = when (markerType) {
                    Type.GUIDE -> 5F
                    Type.USER -> 4F
                    Type.GUIDE_NOT_ACTIVE -> 3F
                    Type.USER_NOT_ACTIVE -> 2F
                    else -> 1F
                }
                val coordinates = Coordinates(latitude = latestPosition.latitude, longitude = latestPosition.longitude)
                // The info bubble shows a role header (a guide header in the error color, other
                // headers in blue), the relative active time from mapActiveTime, the name and,
                // when the status is non-null, an uppercased status label inserted into the
                // location_status_placeholder string.
                @SuppressLint("StringFormatInvalid")
                val info: Info.Complex? = when {
                    user.roleParticipant != null -> Info.Complex(
                        header = resources.getString(R.string.user_role_guide),
                        headerColorId = R.color.error,
                        activeTime = mapActiveTime(latestPosition.timestamp),
                        name = itemTitle,
                        locationStatus = status?.run {
                            val statusText = when (status) {
                                LocationStatus.ALWAYS_ALLOWED -> resources.getString(R.string.locations_on)
                                LocationStatus.ALWAYS_WHILE_IN_USE -> resources.getString(R.string.locations_while_in_use)
                                LocationStatus.DENIED -> resources.getString(R.string.locations_off)
                                else -> resources.getString(R.string.locations_not_installed)
                            }
                            resources.getString(R.string.location_status_placeholder, statusText.uppercase(Locale.ROOT))
                        }
                    )
                    user.isUserSelf -> Info.Complex(
                        header = resources.getString(R.string.user_self),
                        headerColorId = R.color.blue,
                        activeTime = mapActiveTime(latestPosition.timestamp),
                        name = itemTitle,
                        locationStatus = status?.run {
                            val statusText = when (status) {
                                LocationStatus.ALWAYS_ALLOWED -> resources.getString(R.string.locations_on)
                                LocationStatus.ALWAYS_WHILE_IN_USE -> resources.getString(R.string.locations_while_in_use)
                                LocationStatus.DENIED -> resources.getString(R.string.locations_off)
                                else -> resources.getString(R.string.locations_not_installed)
                            }
                            resources.getString(R.string.location_status_placeholder, statusText.uppercase(Locale.ROOT))
                        }
                    )
                    else -> Info.Complex(
                        header = resources.getString(R.string.user_role_traveler),
                        headerColorId = R.color.blue,
                        activeTime = mapActiveTime(latestPosition.timestamp),
                        name = itemTitle,
                        locationStatus = status?.run {
                            val statusText = when (status) {
                                LocationStatus.ALWAYS_ALLOWED -> resources.getString(R.string.locations_on)
                                LocationStatus.ALWAYS_WHILE_IN_USE -> resources.getString(R.string.locations_while_in_use)
                                LocationStatus.DENIED -> resources.getString(R.string.locations_off)
                                else -> resources.getString(R.string.locations_not_installed)
                            }
                            resources.getString(R.string.location_status_placeholder, statusText.uppercase(Locale.ROOT))
                        }
                    )
                }
                // The marker is flagged as selected when its tourParticipantId matches the
                // selected participant's id.
                val marker = Marker(
                    itemId = user.tourParticipantId,
                    itemTitle = itemTitle,
                    zIndex = zIndex,
                    coordinates = coordinates,
                    type = markerType,
                    pin = Pin.Legacy,
                    clusters = emptyMap(),
                    info = info,
                    selected = domain.selectedTourParticipant?.tourParticipantId == user.tourParticipantId
                )
                // When this user is the selected participant, the camera is told to zoom to 18 on
                // this position. If the selected participant is filtered out above, for example
                // because it has no position, zoom stays as set earlier and bounds may stay empty.
                val selectedUser = domain.selectedTourParticipant
                if (selectedUser != null && selectedUser.tourParticipantId == user.tourParticipantId) {
                    zoom = Animation.Zoom(SELECTED_USER_ZOOM_LEVEL)
                    bounds.add(marker.coordinates)
                }
                markers.add(marker)
            }
        }
        // availableBounds always carries the whole tour's bounds, while bounds carries only the
        // coordinates collected above.
        return Markers(
            markers = markers,
            availableBounds = tour.bounds,
            bounds = bounds,
            animate = domain.shouldAnimate,
            zoom = zoom
        )
    }

    @Suppress("Unused")
    private fun mapBounds(domain: DomainState): List<Coordinates>? {
        val tour = domain.tour.content?.tour
        return tour?.bounds
    }

    /**
     * Returns the tour-wide KML file first and the shown day's file second, dropping nulls; the
     * list is empty when no valid day exists.
     */
    private fun mapKmlFiles(domain: DomainState): List<String> {
        val tour = domain.tour.content?.tour
        val tourDays = tour?.tourDays ?: return emptyList()
        val index = getCurrentDayIndex(domain) ?: return emptyList()
        val day = tourDays[index]
        return listOfNotNull(tour.kmlFile, day.kmlFile)
    }

    /**
     * Returns "unknown" for a null time and "now" for a time within the last five minutes.
     * Otherwise it names only the largest non-zero whole unit among weeks, days and hours, falling
     * back to minutes. Joda truncates each count, so 26 hours ago gives days=1 and prints "1" plus
     * the day unit, 3h40m gives "3" plus the hour unit, and 12 minutes gives "12" plus the minute
     * unit.
     */
    private fun mapActiveTime(time: DateTime?) = when {
        time == null -> {
            resources.getString(R.string.active_period_unknown)
        }
        time.isActiveNow() -> {
            resources.getString(R.string.active_period_now)
        }
        else -> {
            val now = DateTime.now()
            val weeks = Weeks.weeksBetween(time, now).weeks
            val days = Days.daysBetween(time, now).days
            val hours = Hours.hoursBetween(time, now).hours
            val minutes = Minutes.minutesBetween(time, now).minutes
            buildString {
                append(resources.getString(R.string.active_period_prefix))
                append(" ")
                when {
                    weeks > 0 -> {
                        append(weeks)
                        append(resources.getString(R.string.active_period_week))
                    }
                    days > 0 -> {
                        append(days)
                        append(resources.getString(R.string.active_period_day))
                    }
                    hours > 0 -> {
                        append(hours)
                        append(resources.getString(R.string.active_period_hour))
                    }
                    else -> {
                        append(minutes)
                        append(resources.getString(R.string.active_period_min))
                    }
                }
                append(" ")
                append(resources.getString(R.string.active_period_ago))
            }
        }
    }

    /**
     * minutesBetween truncates toward zero, so 4m59s still counts as active. A timestamp in the
     * future gives a negative count and also counts as active.
     */
    private fun DateTime.isActiveNow() = Minutes.minutesBetween(this, DateTime.now()).minutes < 5

    /**
     * The list items cover only the resolved day and are produced by mapTourDay; the list is empty
     * when there is no tour, no days or no valid day.
     */
    private fun mapItems(domain: DomainState): List<Item> {
        val tour = domain.tour.content?.tour
        val tourDays = tour?.tourDays ?: return emptyList()
        val index = getCurrentDayIndex(domain) ?: return emptyList()
        val day = tourDays[index]
        return mapTourDay(domain, index, day)
    }

    /**
     * Builds the carousel for the selected slot's located activities. It returns null when
     * content, days, the selection, a valid day, the slot or its activity list is missing, when a
     * participant is selected, or when the selected activity has no coordinates, because
     * selectedPosition then stays null.
     */
    private fun mapSelectedState(domain: DomainState): SelectedState? {
        val content = domain.tour.content ?: return null
        val tour = content.tour
        val tourDays = tour.tourDays ?: return null
        val selectedItemId = domain.selectedItemId ?: return null
        val index = getCurrentDayIndex(domain) ?: return null
        val day = tourDays[index]
        val timeSlot = tour.getTimeSlotByActivityId(day.tourDayId, selectedItemId)
            ?: return null
        val activities = timeSlot.slot.activities ?: return null
        if (domain.selectedTourParticipant != null) {
            return null
        }
        val items = mutableListOf<Activity>()
        var selectedPosition: Int? = null
        // Activities without coordinates are skipped, so the selected position is taken in items.
        activities.forEachIndexed { _, tourActivity ->
            tourActivity.coordinates?.let {
                val tourActivityId = tourActivity.tourActivityId
                val isSelected = domain.selectedItemId is Int && tourActivityId == domain.selectedItemId
                val position = day.getSlotDisplayIndex(timeSlot.slot)
                // Each card carries the slot's shared pin number, the cover image mapped with the
                // tour's image settings, and previewText, or description when previewText is null
                // or empty. Its parcel's single flag counts all of the slot's activities,
                // including those without coordinates. Example: activities [A without coordinates,
                // B selected, C] give items [B, C] with selectedPosition 0.
                items.add(
                    Activity(
                        id = tourActivityId,
                        image = tourActivity.activity.getCoverImage().toUiKitImageWithDefaultConfig(
                            imageMapper = imageMapper,
                            settings = content.settings
                        ),
                        pin = TextImage(
                            text = (position + 1).toString(),
                            imageSize = 24,
                            styleRes = if (isSelected) R.style.UiKit_Pin_Number_Selected else R.style.UiKit_Pin_Number,
                            backgroundColorRes = if (isSelected) R.color.blue else R.color.white,
                            borderWidth = if (isSelected) 2 else null,
                            borderColorRes = if (isSelected) R.color.blue_2 else null
                        ),
                        title = tourActivity.activity.name,
                        text = tourActivity.activity.previewText?.takeIf { text -> text.isNotEmpty() }
                            ?: tourActivity.activity.description,
                        creator = null,
                        timer = null,
                        share = null,
                        more = null,
                        shouldDropDownFromTop = false,
                        iconStart = null,
                        iconEnd = null,
                        paymentType = null,
                        price = null,
                        parcel = TourActivityParcel(
                            tourId = tour.tourId,
                            tourTimeSlotId = timeSlot.slot.tourTimeSlotId,
                            tourActivityId = tourActivity.tourActivityId,
                            single = activities.size == 1
                        )
                    )
                )
                // The position is taken after adding, so it indexes the filtered items list and
                // not the original activities list.
                if (isSelected) {
                    selectedPosition = items.lastIndex
                }
            }
        }
        // The !! is needed because selectedPosition is a var captured and changed in the lambda,
        // and Kotlin will not smart-cast such a variable.
        return if (selectedPosition != null && items.isNotEmpty()) SelectedState(items, selectedPosition!!, selectedItemId) else null
    }

    /**
     * Makes one tab per tour day with the day index as id and a title built from getDatesRange. A
     * one-day tour without an end date shows the full weekday name with month and day. Ranges show
     * "start - end" in the short format. All titles are uppercased.
     */
    private fun mapTabs(domain: DomainState): List<TabLayout.Item> {
        val tour = domain.tour.content?.tour
        val tourDays = tour?.tourDays ?: return emptyList()
        return if (tourDays.size == 1) {
            val (from, to) = tour.getDatesRange(0)
            val title = if (to == null) {
                from.toString(SINGLE_DAY_FORMATTER).uppercase(Locale.ROOT)
            } else {
                "${from.toString(DAY_FORMATTER)} - ${to.toString(DAY_FORMATTER)}"
                    .uppercase(Locale.ROOT)
            }
            listOf(
                TabLayout.Item(0, title)
            )
        } else {
            // For multi-day tours, a day without an end date uses the short weekday format instead
            // of the full name used in the single-day case.
            tourDays.mapIndexed { index, _ ->
                val (from, to) = tour.getDatesRange(index)
                val title = if (to == null) {
                    from.toString(DAY_FORMATTER).uppercase(Locale.ROOT)
                } else {
                    "${from.toString(DAY_FORMATTER)} - ${to.toString(DAY_FORMATTER)}"
                        .uppercase(Locale.ROOT)
                }
                TabLayout.Item(index, title)
            }
        }
    }

    /**
     * Emits the day's optional title and subtitle, then the items of each time slot in order. Each
     * slot is told whether it is the only slot or the last one, and gets its display index.
     */
    private fun mapTourDay(domain: DomainState, dayIndex: Int, day: TourDay): List<Item> {
        val items = mutableListOf<Item>()
        day.title?.let { items.add(MyTripTitleItem(TITLE_KEY, it)) }
        day.subtitle?.let { items.add(MyTripHeaderItem(SUB_TITLE_KEY, it)) }
        var previousTransport: Boolean = false
        day.tourTimeSlots?.forEachIndexed { index, timeSlot ->
            items.addAll(
                mapTimeSlot(
                    domain = domain,
                    singleTimeSlot = day.tourTimeSlots.size == 1,
                    lastTimeSlot = index == day.tourTimeSlots.size - 1,
                    timeSlotIndex = index,
                    timeSlotDisplayIndex = day.getSlotDisplayIndex(timeSlot),
                    dayIndex = dayIndex,
                    previousTransport = previousTransport,
                    timeSlot = timeSlot
                )
            )
            // Records, for the next slot, whether this slot had transport text.
            previousTransport = timeSlot.transportText != null
        }
        return items
    }

    /**
     * A slot yields, in order: a timeline row, an optional expandable description, an alternatives
     * carousel when the activity list is non-null, and an optional transport row. The row ids are
     * built from the slot index or slot id, which keeps them distinct within the day.
     */
    private fun mapTimeSlot(
        domain: DomainState,
        singleTimeSlot: Boolean,
        lastTimeSlot: Boolean,
        timeSlotIndex: Int,
        timeSlotDisplayIndex: Int,
        dayIndex: Int,
        previousTransport: Boolean,
        timeSlot: TourTimeSlot
    ): List<Item> {
        val items = mutableListOf<Item>()
        // The pin number appears only when the slot has located activities, and such slots also
        // get the regular size. Position follows the slot's place in the day: with 3 slots the
        // result is TOP, MIDDLE, BOTTOM, and a lone slot is SINGLE. Only the first slot uses the
        // REGULAR style.
        items.add(
            TimelineDayItem(
                id = timeSlotIndex,
                timeline = mapTimeline(timeSlot.timeline),
                pin = if (timeSlot.hasActivitiesWithCoordinates) {
                    (timeSlotDisplayIndex + 1).toString()
                } else {
                    null
                },
                icon = null,
                position = if (singleTimeSlot) {
                    TimelineDayItem.Position.SINGLE
                } else if (timeSlotIndex == 0) {
                    TimelineDayItem.Position.TOP
                } else if (lastTimeSlot) {
                    TimelineDayItem.Position.BOTTOM
                } else {
                    TimelineDayItem.Position.MIDDLE
                },
                style = if (timeSlotIndex == 0) {
                    TimelineDayItem.Style.REGULAR
                } else {
                    TimelineDayItem.Style.EXTENDED
                },
                size = if (timeSlot.hasActivitiesWithCoordinates) {
                    TimelineDayItem.Size.REGULAR
                } else {
                    TimelineDayItem.Size.SMALL
                }
            )
        )
        // Expansion state comes from domain.expandedSlots keyed by slot id, and the button text
        // toggles between show more and show less. The connecting line is drawn for every slot
        // except the last.
        if (!timeSlot.description.isNullOrEmpty()) {
            val expanded = timeSlot.tourTimeSlotId in domain.expandedSlots
            items.add(
                TextBaseActivityItem(
                    id = TEXT_BASED_PREFIX + timeSlotIndex,
                    text = timeSlot.description,
                    buttonText = resources.getString(
                        if (expanded) R.string.tour_show_less else R.string.tour_show_more
                    ),
                    expanded = expanded,
                    line = !lastTimeSlot,
                    buttonPadding = getDp(50),
                    timeSlotId = timeSlot.tourTimeSlotId
                )
            )
        }
        // Every activity becomes a card, including those without coordinates. selectedPosition
        // uses each TourActivity's own isSelected flag, not domain.selectedItemId, and is -1 when
        // no activity is flagged.
        timeSlot.activities?.let {
            val activities: List<Item> = it.map {
                mapActivity(domain, dayIndex, timeSlot, it)
            }
            items.add(
                MyTripAlternativesItem(
                    uniqueProperty = ALTERNATIVES_PREFIX + timeSlotIndex,
                    items = activities,
                    selectedPosition = it.indexOfFirst { it.isSelected },
                    showLine = !lastTimeSlot,
                    dayIndex = dayIndex,
                    slotId = timeSlot.tourTimeSlotId
                )
            )
        }
        // The transport row needs a non-null nextTransportType and showTransport exactly true; a
        // null showTransport hides it, and missing transport text becomes an empty string.
        timeSlot.nextTransportType?.let {
            if (timeSlot.showTransport == true) {
                items.add(
                    MyTripTransportItem(
                        id = "transport_" + timeSlot.tourTimeSlotId,
                        image = mapTransportTypeImage(domain = domain, type = it),
                        text = timeSlot.transportText ?: ""
                    )
                )
            }
        }
        return items
    }

    /**
     * A remote icon from the transport type is preferred, mapped with the tour settings. This path
     * reads content with !!, so it relies on being reached only while tour content is loaded, as
     * it is from mapItems. Otherwise a built-in icon chosen by name is used, and names with no
     * built-in icon get a placeholder circle.
     */
    private fun mapTransportTypeImage(domain: DomainState, type: TransportType): Image {
        type.icon?.let {
            return UrlImage(imageMapper.map(domain.tour.content!!.settings, it))
        }
        return mapTransportTypeDefaultIcon(type) ?: ResourceImage(R.drawable.bg_uikit_placeholder_circle)
    }

    private fun mapTransportTypeDefaultIcon(type: TransportType): Image? {
        // Matches the name lowercased with Locale.US against fixed keys, so the match ignores case
        // but must otherwise be exact. "transit" and "driving" share the car icon, and any other
        // name returns null.
        val resourceId = when (type.name.lowercase(Locale.US)) {
            "pickup truck" -> {
                R.drawable.ic_uikit_transport_pickup_truck
            }
            "bicycling" -> {
                R.drawable.ic_uikit_transport_bicycle
            }
            "shuttle bus" -> {
                R.drawable.ic_uikit_transport_shuttle_bus
            }
            "transit" -> {
                R.drawable.ic_uikit_transport_car
            }
            "tourist train" -> {
                R.drawable.ic_uikit_transport_train
            }
            "light rail" -> {
                R.drawable.ic_uikit_transport_light_rail
            }
            "avt" -> {
                R.drawable.ic_uikit_transport_avt
            }
            "sled" -> {
                R.drawable.ic_uikit_transport_sled
            }
            "taxi" -> {
                R.drawable.ic_uikit_transport_taxi
            }
            "canoe" -> {
                R.drawable.ic_uikit_transport_canoe
            }
            "ferry" -> {
                R.drawable.ic_uikit_transport_ferry
            }
            "horse" -> {
                R.drawable.ic_uikit_transport_horse
            }
            "plane" -> {
                R.drawable.ic_uikit_transport_plane
            }
            "walking" -> {
                R.drawable.ic_uikit_transport_walking
            }
            "public_bus" -> {
                R.drawable.ic_uikit_transport_public_bus
            }
            "driving" -> {
                R.drawable.ic_uikit_transport_car
            }
            "auto rickshaw" -> {
                R.drawable.ic_uikit_transport_auto_rickshaw
            }
            "private bus" -> {
                R.drawable.ic_uikit_transport_private_bus
            }
            "motor boat" -> {
                R.drawable.ic_uikit_transport_motor_boat
            }
            "cable car" -> {
                R.drawable.ic_uikit_transport_cable_car
            }
            "boat" -> {
                R.drawable.ic_uikit_transport_boat
            }
            else -> {
                null
            }
        }
        return resourceId?.let { ResourceImage(it) }
    }

    /**
     * The id combines day index, slot id and activity id (for example activity_1_42_7), so the
     * same activity in another day or slot gets a different id. The text is previewText, or
     * description when previewText is empty. The !! on the activity list holds because mapActivity
     * is called only inside timeSlot.activities?.let in mapTimeSlot.
     */
    private fun mapActivity(domain: DomainState, dayIndex: Int, timeSlot: TourTimeSlot, activity: TourActivity): Item {
        return CardActivityItem.Activity(
            id = ACTIVITY_PREFIX + dayIndex + "_" + timeSlot.tourTimeSlotId + "_" + activity.tourActivityId,
            image = activity.activity.getCoverImage()
                .toUiKitImageWithDefaultConfig(imageMapper, domain.tour.content!!.settings),
            title = activity.activity.name,
            text = activity.activity.previewText?.takeIf { it.isNotEmpty() } ?: activity.activity.description,
            creator = null,
            timer = null,
            share = null,
            more = null,
            shouldDropDownFromTop = false,
            iconStart = null,
            iconEnd = null,
            paymentType = null,
            price = null,
            parcel = TourActivityParcel(
                tourId = domain.tour.content!!.tour.tourId,
                tourTimeSlotId = timeSlot.tourTimeSlotId,
                tourActivityId = activity.tourActivityId,
                single = timeSlot.activities!!.size == 1
            )
        )
    }

    /**
     * Formats the time with TIME_FORMATTER (US locale, 12-hour clock).
     */
    private fun mapTime(time: DateTime): String {
        return time.toString(TIME_FORMATTER)
    }

    /**
     * Builds the timeline label from the type's flags. It is empty without a type or with all
     * three flags off. With time and label shown it gives "time, name", or only the time when name
     * is null. Otherwise it gives the time alone or the name alone. Example: showTime and
     * showLabel with name "Lunch" at half past noon gives "12:30 PM, Lunch". A type with only
     * showIcon set also falls through to an empty string.
     */
    private fun mapTimeline(timeline: Timeline): String {
        val type = timeline.type
        return when {
            type == null -> {
                ""
            }
            !type.showTime && !type.showLabel && !type.showIcon -> {
                ""
            }
            type.showTime && type.showLabel -> {
                if (type.name == null) {
                    mapTime(timeline.time)
                } else {
                    "${mapTime(timeline.time)}, ${type.name}"
                }
            }
            type.showTime -> {
                mapTime(timeline.time)
            }
            type.showLabel -> {
                type.name ?: ""
            }
            else -> {
                ""
            }
        }
    }
}
