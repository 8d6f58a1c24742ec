/*
 * Shows the profile rows and an edit form for the first name, last name and phone. The form starts
 * hidden and is shown and filled when the presentation model emits a user. The save button sends
 * the three fields' current text to saveAction. Both location permission controls are bound to the
 * activity here, and the rows are drawn through the two delegates that create returns.
 */
package com.solvodex.client.ui.profile

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.base.IOData
import com.solvodex.client.base.StatusBarConfig
import com.solvodex.client.base.toBundle
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.permissions.check.bindTo
import com.solvodex.client.ui.common.delegates.FullScreenStateDelegate
import com.solvodex.client.ui.common.delegates.RowTwoLinesDelegate
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.common.items.RowTwoLinesItem
import com.solvodex.client.uikit.imageDisplayer
import com.solvodex.client.uikit.toolbar.ToolbarView
import com.solvodex.client.v2.di.AppComponent
import me.dmdev.rxpm.bindTo

class ProfileScreen : BaseListScreen<IOData.EmptyInput, ProfileScreenPm>(R.layout.screen_profile) {

    override val backgroundColorAttr: Int = R.attr.windows_bg
    override val statusBarConfig: StatusBarConfig = StatusBarConfig.WHITE

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set once from a string resource and is not bound to the presentation model.
        view.findViewById<ToolbarView>(R.id.toolbarView).setTitle(getString(R.string.home_tab_profile))
        view.findViewById<View>(R.id.saveView).setOnClickListener {
            // The Triple's order is first name, last name, phone, which is the order saveAction
            // destructures. The text is sent as typed, and the presentation model trims it.
            presentationModel.saveAction.consumer.accept(Triple(text(R.id.firstNameView), text(R.id.lastNameView), text(R.id.phoneView)))
        }
    }

    override fun onBindPresentationModel(pm: ProfileScreenPm) {
        super.onBindPresentationModel(pm)
        // Both controls are bound to this activity and the child fragment manager.
        pm.locationPermission.bindTo(requireActivity(), childFragmentManager)
        pm.locationBackgroundPermission.bindTo(requireActivity(), childFragmentManager)
        // The form stays hidden until the first user arrives. Every emission overwrites all three
        // fields, but the presentation model emits only a user that differs from the last one.
        pm.userState bindTo { user ->
            requireView().findViewById<View>(R.id.formView).visibility = View.VISIBLE
            field(R.id.firstNameView).setText(user.firstName)
            field(R.id.lastNameView).setText(user.lastName)
            field(R.id.phoneView).setText(user.phone)
        }
    }

    /**
     * The view is looked up again on every call, and requireView throws when called before the
     * view exists or after it is gone.
     */
    private fun field(id: Int) = requireView().findViewById<EditText>(id)

    private fun text(id: Int) = field(id).text.toString()

    override fun providePresentationModel() = with(AppComponent.factory) {
        ProfileScreenPm(
            dataRepository = dataRepository,
            permissionsRepository = permissionsRepository,
            permissionsPreferences = permissionsPreferences,
            mapper = ProfileScreenMapper(resources),
            inputData = inputData,
            services = services
        )
    }

    /**
     * Only RowTwoLinesItem and FullScreenStateItem get delegates; any other item gets null.
     */
    override fun create(item: Item): ItemDelegate? = when (item) {
        is RowTwoLinesItem -> RowTwoLinesDelegate(imageDisplayer)
        is FullScreenStateItem -> FullScreenStateDelegate(imageDisplayer)
        else -> null
    }

    companion object {
        fun newInstance(inputData: IOData.EmptyInput) = ProfileScreen().apply {
            arguments = inputData.toBundle()
        }
    }
}
