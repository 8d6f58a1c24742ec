/*
 * Shows a tour's details around a markers map, with a transparent toolbar, day tabs, a tooltip and
 * a horizontal strip of selected items next to the base list. Taps on the menu, tabs, markers,
 * tooltip and strip go to TourDetailsScreenPm. The fragment passes its saved state and each
 * lifecycle step to the map. On every resume it reports the location permission state to the
 * model. Each UiState is compared with the last one shown, and the menu, tabs and markers are
 * reset only when they differ, while the tooltip and strip are updated every time. A command from
 * the model opens a dialog of participants' location statuses, and the one picked goes back to the
 * model.
 */
package com.solvodex.client.ui.my_trips_details.details

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.App
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.permissions.check.bindTo
import com.solvodex.client.ui.common.delegates.CardActivityDelegate
import com.solvodex.client.ui.common.delegates.MyTripAlternativesDelegate
import com.solvodex.client.ui.common.delegates.MyTripHeaderDelegate
import com.solvodex.client.ui.common.delegates.MyTripTitleDelegate
import com.solvodex.client.ui.common.delegates.MyTripTransportDelegate
import com.solvodex.client.ui.common.delegates.TextBaseActivityDelegate
import com.solvodex.client.ui.common.delegates.TimelineDayDelegate
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.MyTripAlternativesItem
import com.solvodex.client.ui.common.items.MyTripHeaderItem
import com.solvodex.client.ui.common.items.MyTripTitleItem
import com.solvodex.client.ui.common.items.MyTripTransportItem
import com.solvodex.client.ui.common.items.TextBaseActivityItem
import com.solvodex.client.ui.common.items.TimelineDayItem
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.InputData
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract.UiState
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.map.MarkersMapView
import com.solvodex.client.uikit.tab_layout.TabLayout
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.uikit.toolbar.createBackArrowIcon
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.model.TourParticipant
import com.solvodex.client.v2.domain.model.enum_.PositionStatus
import me.dmdev.rxpm.bindTo

class TourDetailsScreen : BaseListScreen<InputData, TourDetailsScreenPm>(R.layout.screen_tour_details) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE

    /**
     * These views belong to the current view hierarchy and are found again each time onViewCreated
     * runs.
     */
    private lateinit var toolbarView: ToolbarView
    private lateinit var mapView: MarkersMapView
    private lateinit var tabsView: TabLayout
    private lateinit var tooltipView: TextView
    private lateinit var selectedView: RecyclerView
    /**
     * A separate adapter for the strip, apart from the base screen's main list.
     */
    private lateinit var selectedAdapter: ItemsAdapter

    // what is on screen, so unchanged parts are not rebuilt
    private var shown: UiState? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view hierarchy starts with nothing shown, so the state from before must not be
        // compared against. Otherwise the menu, tabs or markers of an unchanged state would never
        // reach the new views.
        shown = null
        toolbarView = view.findViewById(R.id.toolbarView)
        mapView = view.findViewById(R.id.mapView)
        tabsView = view.findViewById(R.id.tabsView)
        tooltipView = view.findViewById(R.id.tooltipView)
        selectedView = view.findViewById(R.id.selectedView)
        // Transparency is set before the back arrow is built, so the arrow is made for a
        // transparent toolbar.
        toolbarView.transparent = true
        toolbarView.backItem = createBackArrowIcon(toolbarView.transparent)
        toolbarView.setBackClickListener { presentationModel.router.back() }
        toolbarView.setMenuItemClickListener { presentationModel.onMenuClick(it.itemId) }
        // Sends the id of the tapped tab; the model keeps the current day.
        tabsView.setOnItemSelectedListener { presentationModel.selectDay(it.id) }
        // The map gets the fragment's saved state here and every later lifecycle call from this
        // fragment.
        mapView.onCreate(savedInstanceState)
        mapView.setOnMarkerClickListener { presentationModel.selectMarker(it) }
        // Reuses create for delegates, so strip items look like list items. Their events go into
        // the same itemEventAction of the model.
        selectedAdapter = ItemsAdapter(::create) { presentationModel.itemEventAction.consumer.accept(it) }
        selectedView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        selectedView.adapter = selectedAdapter
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        val context = requireContext()
        // Either precise or approximate location counts as granted.
        val location = isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        // From Android 10 on, background location is a separate permission. Below that, it follows
        // the foreground grant.
        val background = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) else location
        // The second flag needs both grants. This runs on every resume, so a change made in system
        // settings reaches the model on return.
        presentationModel.onPermissionsState(location, location && background)
    }

    override fun onPause() {
        // On the way down the map is stopped before super, the mirror of the way up, where super
        // runs first.
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The map is destroyed with the view rather than the fragment, because the next
        // onViewCreated finds and creates a new one.
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onBindPresentationModel(pm: TourDetailsScreenPm) {
        super.onBindPresentationModel(pm)
        // The permission requests are shown using the activity and this fragment's child fragment
        // manager.
        pm.locationPermission.bindTo(requireActivity(), childFragmentManager)
        pm.locationBackgroundPermission.bindTo(requireActivity(), childFragmentManager)
        pm.uiState bindTo ::show
        pm.kmlFilesState bindTo { mapView.setKmlFiles(it) }
        pm.locationStatusesCommand bindTo ::showLocationStatuses
    }

    /**
     * Comparisons use equals, so a new but equal state object changes nothing that is compared
     * here.
     */
    private fun show(ui: UiState) {
        val old = shown
        shown = ui
        if (old?.menu != ui.menu) toolbarView.setMenu(ui.menu)
        // The tabs are also reset when only the current day changes, so the selected index, taken
        // from the model's dayIndexOf, moves with it.
        if (old?.tabs != ui.tabs || old?.currentDayId != ui.currentDayId) {
            tabsView.setItems(ui.tabs, presentationModel.dayIndexOf(ui.currentDayId))
        }
        if (old?.markers != ui.markers) mapView.setMarkers(ui.markers)
        val tooltip = ui.tooltip
        // The tooltip is not compared: every state sets its visibility and, when present, its
        // text, colours, icon and a click listener bound to this tooltip.
        tooltipView.visibility = if (tooltip != null) View.VISIBLE else View.GONE
        if (tooltip != null) {
            tooltipView.text = tooltip.text
            tooltipView.setTextColor(ContextCompat.getColor(requireContext(), tooltip.textColorRes))
            tooltipView.setBackgroundColor(ContextCompat.getColor(requireContext(), tooltip.backgroundColorRes))
            // A null end icon becomes 0, which removes any icon shown before.
            tooltipView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, tooltip.endIconRes ?: 0, 0)
            tooltipView.setOnClickListener { presentationModel.onTooltipClick(tooltip) }
        }
        val selected = ui.selectedState
        selectedView.visibility = if (selected != null) View.VISIBLE else View.GONE
        // The items are set on every state; an absent selection clears the strip.
        selectedAdapter.setItems(selected?.items.orEmpty())
        // Scrolls only when the selection is new or different, so repeated equal states leave the
        // user's scroll position alone.
        if (selected != null && selected != old?.selectedState) selectedView.scrollToPosition(selected.index)
    }

    private fun showLocationStatuses(users: List<TourParticipant>) {
        val names = users.map {
            // Any status other than the three listed, null included, shows the unknown text.
            val status = when (it.tourParticipantUser.positionStatus) {
                PositionStatus.OK -> R.string.position_status_ok
                PositionStatus.WARNING -> R.string.position_status_warning
                PositionStatus.CRITICAL -> R.string.position_status_critical
                else -> R.string.position_status_unknown
            }
            getString(R.string.tour_location_status_row, it.tourParticipantUser.displayName, getString(status))
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.tour_menu_location_statuses)
            .setItems(names.toTypedArray()) { _, index -> presentationModel.selectParticipant(users[index]) }
            .show()
    }

    /**
     * True only when the permission is granted right now.
     */
    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    override fun providePresentationModel(): TourDetailsScreenPm = with(AppComponent.factory) {
        // The mapper gets the shared commonUiMapper, used for the same card items the main list
        // shows.
        TourDetailsScreenPm(
            dataRepository = dataRepository,
            fileRepository = fileRepository,
            networkStatusProvider = networkStatusProvider,
            authStorage = authStorage,
            permissionsRepository = permissionsRepository,
            permissionsPreferences = permissionsPreferences,
            preferences = (contextProvider.get() as App).getAppPreferences(),
            mapper = TourDetailsScreenStateMapper(resources, imageMapper, commonUiMapper),
            inputData = inputData,
            services = services
        )
    }

    /**
     * Serves both the main list and the strip. Any other item gives null.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is MyTripTitleItem -> MyTripTitleDelegate()
        is MyTripHeaderItem -> MyTripHeaderDelegate()
        is TimelineDayItem -> TimelineDayDelegate()
        is TextBaseActivityItem -> TextBaseActivityDelegate()
        is MyTripAlternativesItem -> MyTripAlternativesDelegate(imageDisplayer)
        is MyTripTransportItem -> MyTripTransportDelegate(imageDisplayer)
        is CardActivityItem.Activity -> CardActivityDelegate(imageDisplayer)
        else -> null
    }

    companion object {
        /**
         * Arguments carry the tour id and any pre-trip, day, slot and activity values to open.
         */
        fun newInstance(inputData: InputData) = TourDetailsScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
