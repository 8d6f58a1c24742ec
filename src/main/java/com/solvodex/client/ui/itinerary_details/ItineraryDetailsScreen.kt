/*
 * Shows an itinerary: a toolbar with a title and the operator's menu, a list of image slider, text
 * and activity card items, and a bottom call-to-action button. Views are found in onViewCreated
 * and the model's states are bound to them afterwards. Toolbar, menu and button clicks go to
 * ItineraryDetailsScreenPm, which decides what each one does.
 */
package com.solvodex.client.ui.itinerary_details

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreenMapper
import com.solvodex.client.ui.common.delegates.BodyDelegate
import com.solvodex.client.ui.common.delegates.CardActivityDelegate
import com.solvodex.client.ui.common.delegates.FullScreenStateDelegate
import com.solvodex.client.ui.common.delegates.ImageSliderDelegate
import com.solvodex.client.ui.common.items.BodyItem
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.common.items.ImageSliderItem
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.uikit.toolbar.createBackArrowIcon
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

class ItineraryDetailsScreen :
    BaseListScreen<ItineraryDetailsScreenContract.InputData, ItineraryDetailsScreenPm>(R.layout.screen_itinerary_details) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE

    private lateinit var toolbarView: ToolbarView
    private lateinit var bottomBarView: Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView = view.findViewById(R.id.toolbarView)
        bottomBarView = view.findViewById(R.id.bottomBarView)
        toolbarView.backItem = createBackArrowIcon(toolbarView.transparent)
        toolbarView.setBackClickListener { presentationModel.router.back() }
        // The menu passes the tapped sub item; the model acts only on phone entries.
        toolbarView.setMenuClickListener { presentationModel.onMenuClick(it) }
    }

    override fun onBindPresentationModel(pm: ItineraryDetailsScreenPm) {
        super.onBindPresentationModel(pm)
        pm.titleState bindTo { toolbarView.setTitle(it) }
        pm.menuState bindTo { toolbarView.setMenu(it) }
        // The Optional is destructured, so model is null when the mapper gave no bar, and then the
        // button is removed from the layout.
        pm.bottomBarState bindTo { (model) ->
            bottomBarView.visibility = if (model != null) View.VISIBLE else View.GONE
            bottomBarView.text = model?.buttonText
            // offline the bar only tells so
            bottomBarView.isEnabled = model?.parcel != null
            // The listener is replaced on each state, so a click always carries the latest parcel.
            // A disabled button gets no clicks, and the model ignores a null parcel anyway.
            bottomBarView.setOnClickListener { pm.onBottomBarClick(model?.parcel) }
        }
    }

    /**
     * The state mapper reuses the assistant's mapper to build the operator's phone menu.
     */
    override fun providePresentationModel(): ItineraryDetailsScreenPm = with(AppComponent.factory) {
        ItineraryDetailsScreenPm(
            dataRepository = dataRepository,
            networkStatusProvider = networkStatusProvider,
            browserInteractor = browserInteractor,
            mapper = ItineraryDetailsScreenStateMapper(resources, imageMapper, AssistantScreenMapper(resources)),
            inputData = inputData,
            services = services
        )
    }

    /**
     * Sliders, body text, activity cards and full-screen states each have a delegate; other item
     * types yield null.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is ImageSliderItem -> ImageSliderDelegate()
        is BodyItem -> BodyDelegate()
        is CardActivityItem.Activity -> CardActivityDelegate(imageDisplayer)
        is FullScreenStateItem -> FullScreenStateDelegate(imageDisplayer)
        else -> null
    }

    companion object {
        /**
         * The input is stored in the arguments bundle.
         */
        fun newInstance(inputData: ItineraryDetailsScreenContract.InputData) = ItineraryDetailsScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
