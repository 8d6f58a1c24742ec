/*
 * Shows a tour's pre-trip item types as rows under a toolbar whose title comes from the
 * presentation model. The presentation model and its mapper are built from the app factory's
 * resources, common UI mapper and repository. The base list screen renders the rows through the
 * delegates that create returns.
 */
package com.solvodex.client.ui.my_trips_details.tour_documents

import android.os.Bundle
import android.view.View
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.delegates.RowDelegate
import com.solvodex.client.ui.common.delegates.RowLoadingDelegate
import com.solvodex.client.ui.common.items.RowItem
import com.solvodex.client.ui.common.items.RowLoadingItem
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.uikit.toolbar.createBackArrowIcon
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

/** The pre-trip item types of a tour, one row each. */
class TourDocumentsScreen :
    BaseListScreen<TourDocumentsScreenContract.InputData, TourDocumentsScreenPm>(R.layout.screen_tour_documents) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE
    private lateinit var toolbarView: ToolbarView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView = view.findViewById(R.id.toolbarView)
        toolbarView.backItem = createBackArrowIcon(toolbarView.transparent)
        // The back arrow goes back through the presentation model's router.
        toolbarView.setBackClickListener { presentationModel.router.back() }
    }

    override fun onBindPresentationModel(pm: TourDocumentsScreenPm) {
        super.onBindPresentationModel(pm)
        pm.titleState bindTo { toolbarView.setTitle(it) }
    }

    /**
     * A new mapper is made for each presentation model, taking the factory's resources and common
     * UI mapper.
     */
    override fun providePresentationModel() = TourDocumentsScreenPm(
        dataRepository = AppComponent.factory.dataRepository,
        mapper = TourDocumentsScreenStateMapper(AppComponent.factory.resources, AppComponent.factory.commonUiMapper),
        inputData = inputData,
        services = AppComponent.factory.services
    )

    /**
     * There are two row kinds, RowItem and RowLoadingItem. Any other item gets null.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is RowItem -> RowDelegate(imageDisplayer)
        is RowLoadingItem -> RowLoadingDelegate()
        else -> null
    }

    companion object {
        /**
         * The input is stored in the arguments bundle so it survives recreation of the fragment.
         */
        fun newInstance(inputData: TourDocumentsScreenContract.InputData) = TourDocumentsScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
