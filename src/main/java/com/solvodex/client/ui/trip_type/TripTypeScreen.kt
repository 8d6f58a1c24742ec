/*
 * Shows one trip type as a list. TripTypeScreenPm loads the trip type and fills the title and
 * items. This fragment binds the title to the toolbar, wires the back arrow to the router and
 * picks a delegate for each item kind.
 */
package com.solvodex.client.ui.trip_type

import android.os.Bundle
import android.view.View
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.delegates.BodyDelegate
import com.solvodex.client.ui.common.delegates.CardActivityDelegate
import com.solvodex.client.ui.common.delegates.FullScreenStateDelegate
import com.solvodex.client.ui.common.items.BodyItem
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.uikit.toolbar.createBackArrowIcon
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

class TripTypeScreen : BaseListScreen<TripTypeScreenContract.InputData, TripTypeScreenPm>(R.layout.screen_trip_type) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE

    private lateinit var toolbarView: ToolbarView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView = view.findViewById(R.id.toolbarView)
        toolbarView.backItem = createBackArrowIcon(toolbarView.transparent)
        // The back arrow pops this screen through the presentation model's router.
        toolbarView.setBackClickListener { presentationModel.router.back() }
    }

    override fun onBindPresentationModel(pm: TripTypeScreenPm) {
        super.onBindPresentationModel(pm)
        pm.titleState bindTo { toolbarView.setTitle(it) }
    }

    /**
     * The mapper gets the shared resources and commonUiMapper, which builds the itinerary cards.
     */
    override fun providePresentationModel(): TripTypeScreenPm = with(AppComponent.factory) {
        TripTypeScreenPm(
            dataRepository = dataRepository,
            mapper = TripTypeScreenStateMapper(resources, commonUiMapper),
            inputData = inputData,
            services = services
        )
    }

    /**
     * Body text, activity cards and full-screen states each get a delegate; any other item gets
     * null.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is BodyItem -> BodyDelegate()
        is CardActivityItem.Activity -> CardActivityDelegate(imageDisplayer)
        is FullScreenStateItem -> FullScreenStateDelegate(imageDisplayer)
        else -> null
    }

    companion object {
        /**
         * The input is stored as the fragment's arguments bundle.
         */
        fun newInstance(inputData: TripTypeScreenContract.InputData) = TripTypeScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
