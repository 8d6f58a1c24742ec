/*
 * Shows one pre-trip item type as a list of rows, with a back arrow in the toolbar. Its
 * presentation model is built from the app factory's dependencies. The title state sets the
 * toolbar text, and each text command opens a dialog. The base list screen renders the items
 * through the delegates that create returns.
 */
package com.solvodex.client.ui.my_trips_details.pre_trip

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.delegates.RowDelegate
import com.solvodex.client.ui.common.items.RowItem
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.uikit.toolbar.createBackArrowIcon
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

/** The pre-trip items of one type on a tour: a checklist, links, documents or texts. */
class PreTripTypeScreen :
    BaseListScreen<PreTripTypeScreenContract.InputData, PreTripTypeScreenPm>(R.layout.screen_pre_trip_type) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE
    private lateinit var toolbarView: ToolbarView

    /**
     * The back arrow goes back through the presentation model's router rather than the fragment
     * manager.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView = view.findViewById(R.id.toolbarView)
        toolbarView.backItem = createBackArrowIcon(toolbarView.transparent)
        toolbarView.setBackClickListener { presentationModel.router.back() }
    }

    override fun onBindPresentationModel(pm: PreTripTypeScreenPm) {
        super.onBindPresentationModel(pm)
        pm.titleState bindTo { toolbarView.setTitle(it) }
        // Each emission opens a new dialog that shows the item's name and text. The OK button has
        // no listener and only dismisses the dialog.
        pm.showTextCommand bindTo {
            AlertDialog.Builder(requireContext())
                .setTitle(it.name)
                .setMessage(it.text)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    /**
     * A new state mapper is made for each presentation model. The input passed on is the one read
     * back from the fragment's arguments.
     */
    override fun providePresentationModel() = with(AppComponent.factory) {
        PreTripTypeScreenPm(
            dataRepository = dataRepository,
            browserInteractor = browserInteractor,
            urlResolver = urlResolver,
            mapper = PreTripTypeScreenStateMapper(),
            inputData = inputData,
            services = services
        )
    }

    /**
     * Only RowItem has a delegate; any other item gets null.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is RowItem -> RowDelegate(imageDisplayer)
        else -> null
    }

    companion object {
        /**
         * The input goes into the arguments bundle so the fragment can read it again when it is
         * recreated.
         */
        fun newInstance(inputData: PreTripTypeScreenContract.InputData) = PreTripTypeScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
