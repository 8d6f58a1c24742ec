/*
 * Shows the booking-number search. A text field and a button send the typed reference to the
 * presentation model, which answers with list items and with whether the add button is visible.
 * The screen builds its views in onViewCreated and then binds the model's states to them. List
 * items become views through the delegates chosen in create, and going back goes through the
 * model's router.
 */
package com.solvodex.client.ui.find_trip_search

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.IOData
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.delegates.BodyDelegate
import com.solvodex.client.ui.common.delegates.CardActivityDelegate
import com.solvodex.client.ui.common.delegates.FullScreenStateDelegate
import com.solvodex.client.ui.common.delegates.RowTwoLinesDelegate
import com.solvodex.client.ui.common.items.BodyItem
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.common.items.RowTwoLinesItem
import com.solvodex.client.ui.common.items.SpinnerLoadingItem
import com.solvodex.client.uikit.hideKeyboard
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.uikit.toolbar.createBackArrowIcon
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

class FindTripSearchScreen : BaseListScreen<IOData.EmptyInput, FindTripSearchScreenPm>(R.layout.screen_find_trip_search) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE

    /**
     * Set in onViewCreated and read by the visibility binding; reading it before it is assigned
     * throws.
     */
    private lateinit var addView: Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(view.findViewById<ToolbarView>(R.id.toolbarView)) {
            setTitle(getString(R.string.find_trip_title))
            backItem = createBackArrowIcon(transparent)
            setBackClickListener { presentationModel.router.back() }
        }
        val searchView = view.findViewById<EditText>(R.id.searchView)
        // Both the keyboard's search key and the button run this, so either way the keyboard
        // closes first. The raw, untrimmed text then goes to searchAction, where trimming and
        // dropping empty input happen.
        val search = {
            hideKeyboard(searchView)
            presentationModel.searchAction.consumer.accept(searchView.text.toString())
        }
        // Returns true, and so consumes the event, only for the search action; any other editor
        // action is left to the default handling.
        searchView.setOnEditorActionListener { _, actionId, _ -> (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search() } }
        view.findViewById<Button>(R.id.searchButtonView).setOnClickListener { search() }
        addView = view.findViewById(R.id.addView)
        addView.setOnClickListener { presentationModel.addTripAction.consumer.accept(Unit) }
    }

    override fun onBindPresentationModel(pm: FindTripSearchScreenPm) {
        super.onBindPresentationModel(pm)
        // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
        pm.addButtonVisibleState bindTo { addView.visibility = if (it) View.VISIBLE else View.GONE }
    }

    override fun providePresentationModel(): FindTripSearchScreenPm = with(AppComponent.factory) {
        FindTripSearchScreenPm(
            dataRepository = dataRepository,
            mapper = FindTripSearchScreenStateMapper(commonUiMapper, resources),
            inputData = inputData,
            services = services
        )
    }

    /**
     * Each item type the mapper emits needs a branch here; any other type yields null and gets no
     * delegate from this screen.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is BodyItem -> BodyDelegate()
        is RowTwoLinesItem -> RowTwoLinesDelegate(imageDisplayer)
        is CardActivityItem.Activity -> CardActivityDelegate(imageDisplayer)
        is FullScreenStateItem -> FullScreenStateDelegate(imageDisplayer)
        is SpinnerLoadingItem -> SpinnerLoadingDelegate()
        else -> null
    }

    companion object {
        /**
         * The screen takes no input, so its arguments hold only the empty input bundle.
         */
        fun newInstance() = FindTripSearchScreen().apply {
            arguments = IOData.EmptyInput.toBundle()
        }
    }
}
