/*
 * The explore screen's fragment. It connects a toolbar and a search field to the presentation
 * model and picks a delegate for each kind of list item. Typed text goes to queryTextAction, and
 * toolbar clicks go to onMenuClick by menu item id. The model's hint, menu and search-visibility
 * states come back through bindTo.
 */
package com.solvodex.client.ui.explore.screen

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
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
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

class ExploreScreen : BaseListScreen<ExploreScreenContract.InputData, ExploreScreenPm>(R.layout.screen_explore) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE

    private lateinit var toolbarView: ToolbarView
    private lateinit var searchView: EditText

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView = view.findViewById(R.id.toolbarView)
        searchView = view.findViewById(R.id.searchView)
        toolbarView.setTitle(getString(R.string.home_tab_explore))
        toolbarView.setMenuItemClickListener { presentationModel.onMenuClick(it.itemId) }
        // This runs before the text watcher below is attached, so it does not feed
        // queryTextAction; the presentation model already starts from the link's query. After
        // recreation the field keeps its own saved text.
        if (savedInstanceState == null) searchView.setText((inputData as? ExploreScreenContract.InputData.SearchResult)?.query)
        // Every change, including clearing the field, sends the full current text as a String.
        searchView.doAfterTextChanged { presentationModel.queryTextAction.consumer.accept(it.toString()) }
    }

    override fun onBindPresentationModel(pm: ExploreScreenPm) {
        super.onBindPresentationModel(pm)
        pm.searchHintState bindTo { searchView.hint = it }
        pm.menuState bindTo { toolbarView.setMenu(it) }
        pm.searchVisibilityState bindTo {
            searchView.visibility = if (it) View.VISIBLE else View.GONE
            // Clearing the field fires the watcher with an empty string. The query's text is
            // therefore set again after onMenuClick has reset the query.
            if (!it) searchView.text = null
        }
    }

    /**
     * Builds the mapper with this fragment's resources, together with the shared factory's
     * repository, mappers and services.
     */
    override fun providePresentationModel(): ExploreScreenPm = with(AppComponent.factory) {
        ExploreScreenPm(
            dataRepository = dataRepository,
            mapper = ExploreScreenStateMapper(resources, imageMapper, commonUiMapper),
            inputData = inputData,
            services = services
        )
    }

    /**
     * Only body text, activity cards and the full-screen state get a delegate here; any other item
     * gets null.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is BodyItem -> BodyDelegate()
        is CardActivityItem.Activity -> CardActivityDelegate(imageDisplayer)
        is FullScreenStateItem -> FullScreenStateDelegate(imageDisplayer)
        else -> null
    }

    companion object {
        fun newInstance(inputData: ExploreScreenContract.InputData) = ExploreScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
