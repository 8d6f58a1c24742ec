/*
 * Shows the user's trips as a list screen with a titled toolbar, pull-to-refresh and an add-trip
 * button, each of which sends Unit into an action of TripsScreenPm. The model is built from the
 * app component's repositories and a TripsScreenStateMapper, which decides which rows appear. The
 * create method picks a delegate for each kind of item that mapper produces: activity cards,
 * loading rows and the full-screen empty state. The screen's input data reaches both the arguments
 * bundle and the model.
 */
package com.solvodex.client.ui.my_trips.trips

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.delegates.CardActivityDelegate
import com.solvodex.client.ui.common.delegates.FullScreenStateDelegate
import com.solvodex.client.ui.common.delegates.RowLoadingDelegate
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.common.items.RowLoadingItem
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.v2.di.AppComponent

class TripsScreen : BaseListScreen<TripsScreenContract.InputData, TripsScreenPm>(R.layout.screen_trips) {

    /**
     * The window background is a theme attribute, resolved against the current theme rather than a
     * fixed colour.
     */
    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ToolbarView>(R.id.toolbarView).setTitle(getString(R.string.trips_title))
        // The loading row shows the sync, so the pull indicator is let go at once.
        view.findViewById<SwipeRefreshLayout>(R.id.refreshView).let { refreshView ->
            refreshView.setOnRefreshListener {
                // The model's refresh action drops a pull while a sync is running, so hiding the
                // spinner here loses no feedback; the loading row still shows.
                refreshView.isRefreshing = false
                presentationModel.refreshAction.consumer.accept(Unit)
            }
        }
        view.findViewById<Button>(R.id.addTripView).setOnClickListener {
            // The model reacts by opening the trip search screen.
            presentationModel.addTripAction.consumer.accept(Unit)
        }
    }

    /**
     * The mapper gets the shared commonUiMapper for cards and loading rows, and resources for the
     * empty-state text.
     */
    override fun providePresentationModel(): TripsScreenPm = with(AppComponent.factory) {
        TripsScreenPm(
            dataRepository = dataRepository,
            syncRepository = syncRepository,
            mapper = TripsScreenStateMapper(commonUiMapper, resources),
            inputData = inputData,
            services = services
        )
    }

    /**
     * These three cases match the items TripsScreenStateMapper builds. Any other item gives null.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is CardActivityItem.Activity -> CardActivityDelegate(imageDisplayer)
        is RowLoadingItem -> RowLoadingDelegate()
        is FullScreenStateItem -> FullScreenStateDelegate(imageDisplayer)
        else -> null
    }

    companion object {
        /**
         * Arguments carry the optional tour id that the model opens on creation.
         */
        fun newInstance(inputData: TripsScreenContract.InputData) = TripsScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
