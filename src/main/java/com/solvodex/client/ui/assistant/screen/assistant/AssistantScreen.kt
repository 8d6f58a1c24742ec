/*
 * The assistant tab screen shows a list whose rows, toolbar menu and menu handling come from
 * AssistantScreenPm. It sets the toolbar title, sends toolbar menu picks to the model's
 * menuClickAction, and redraws the menu on each menuState value. The model is built with
 * repositories and services from AppComponent.factory.
 */
package com.solvodex.client.ui.assistant.screen.assistant

import android.os.Bundle
import android.view.View
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.IOData
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.delegates.RowTwoLinesDelegate
import com.solvodex.client.ui.common.items.RowTwoLinesItem
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

class AssistantScreen : BaseListScreen<IOData.EmptyInput, AssistantScreenPm>(R.layout.screen_assistant) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE
    /**
     * The view is looked up on each access through requireView, so this only works between view
     * creation and view destruction.
     */
    private val toolbarView get() = requireView().findViewById<ToolbarView>(R.id.toolbarView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView.setTitle(getString(R.string.home_tab_assistant))
        toolbarView.setMenuClickListener { presentationModel.menuClickAction.consumer.accept(it) }
    }

    override fun onBindPresentationModel(pm: AssistantScreenPm) {
        super.onBindPresentationModel(pm)
        pm.menuState bindTo { toolbarView.setMenu(it) }
    }

    /**
     * The mapper gets this fragment's resources to build the menu texts; inputData and the other
     * dependencies are passed through unchanged.
     */
    override fun providePresentationModel() = with(AppComponent.factory) {
        AssistantScreenPm(
            dataRepository = dataRepository,
            twistRepository = twistRepository,
            mapper = AssistantScreenMapper(resources),
            inputData = inputData,
            services = services
        )
    }

    /**
     * Only RowTwoLinesItem rows get a delegate; any other item type gets null.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is RowTwoLinesItem -> RowTwoLinesDelegate(imageDisplayer)
        else -> null
    }

    companion object {
        /**
         * The input is stored in the fragment arguments as a Bundle.
         */
        fun newInstance(inputData: IOData.EmptyInput) = AssistantScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
