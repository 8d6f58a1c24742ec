/*
 * Shows one activity of a tour as a list of images and text, with a toolbar and an optional bottom
 * bar. onViewCreated finds the views and sends back taps to the router and bottom-bar taps to the
 * model. onBindPresentationModel then sets the toolbar title and menu and the bottom bar from each
 * UiState. The callback uses the lateinit views, so binding must not run before onViewCreated has
 * set them. The list rows themselves come from the model's items state through the delegates
 * chosen in create.
 */
package com.solvodex.client.ui.my_trips_details.activity_details

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.delegates.BodyDelegate
import com.solvodex.client.ui.common.delegates.ImageSliderDelegate
import com.solvodex.client.ui.common.items.BodyItem
import com.solvodex.client.ui.common.items.ImageSliderItem
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreenContract.InputData
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.uikit.toolbar.createBackArrowIcon
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

class TourActivityDetailsScreen : BaseListScreen<InputData, TourActivityDetailsScreenPm>(R.layout.screen_tour_activity_details) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE

    /**
     * Set in onViewCreated and read in the uiState callback.
     */
    private lateinit var toolbarView: ToolbarView
    private lateinit var bottomBarView: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView = view.findViewById(R.id.toolbarView)
        bottomBarView = view.findViewById(R.id.bottomBarView)
        // The arrow is created to match the toolbar's current transparency, which this screen
        // leaves unchanged.
        toolbarView.backItem = createBackArrowIcon(toolbarView.transparent)
        toolbarView.setBackClickListener { presentationModel.router.back() }
        // The click carries no id; the model chooses this activity, or shows a message when
        // offline.
        bottomBarView.setOnClickListener { presentationModel.onBottomBarClick() }
    }

    override fun onBindPresentationModel(pm: TourActivityDetailsScreenPm) {
        super.onBindPresentationModel(pm)
        // Each state replaces the title and menu; the menu holds at most the chosen mark.
        pm.uiState bindTo { ui ->
            toolbarView.setTitle(ui.title)
            toolbarView.setMenu(ui.menu)
            // The bar shows only when the mapper gives a bottomModel, which it does for an
            // alternative that is not yet chosen. Otherwise the bar is hidden and its text is
            // cleared to null.
            bottomBarView.visibility = if (ui.bottomModel != null) View.VISIBLE else View.GONE
            bottomBarView.text = ui.bottomModel?.buttonText
        }
    }

    override fun providePresentationModel(): TourActivityDetailsScreenPm = with(AppComponent.factory) {
        // The network status provider serves both the live online flag in the state and the check
        // made at click time.
        TourActivityDetailsScreenPm(
            dataRepository = dataRepository,
            networkStatusProvider = networkStatusProvider,
            mapper = TourActivityDetailsScreenStateMapper(resources, imageMapper),
            inputData = inputData,
            services = services
        )
    }

    /**
     * Image slider and body text are the only items TourActivityDetailsScreenStateMapper builds.
     * Any other item gives null.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is ImageSliderItem -> ImageSliderDelegate()
        is BodyItem -> BodyDelegate()
        else -> null
    }

    companion object {
        /**
         * Arguments carry the tour, slot and activity ids and the single flag.
         */
        fun newInstance(inputData: InputData) = TourActivityDetailsScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
