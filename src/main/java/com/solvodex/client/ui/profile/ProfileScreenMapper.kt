/*
 * Turns the user Data and the location flag into the profile's rows. A loaded user gives four
 * two-line rows, and a load still in progress with no user gives no rows. Otherwise a single
 * full-screen "no user" item is shown. The loaded user, or null, is passed on so the screen can
 * fill its form.
 */
package com.solvodex.client.ui.profile

import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.items.Item
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.common.items.RowTwoLinesItem
import com.solvodex.client.ui.profile.ProfileScreenContract.DomainState
import com.solvodex.client.ui.profile.ProfileScreenContract.UiState
import com.solvodex.client.uikit.ResourceImage

class ProfileScreenMapper(private val resources: Resources) : ProfileScreenContract.Mapper {

    /**
     * The content is tested before the loading flag, so a user that is still shown during a reload
     * keeps its rows.
     */
    override fun mapState(domain: DomainState): UiState {
        val user = domain.user.content
        val items: List<Item> = when {
            // Blank name parts are dropped before joining. For example, "Ann" and " " give "Ann",
            // and two blank parts fall back to displayName. An empty phone shows the "not set"
            // string.
            user != null -> listOf(
                row(NAME, listOf(user.firstName, user.lastName).filter { it.isNotBlank() }.joinToString(" ").ifEmpty { user.displayName }, R.string.profile_name),
                row(EMAIL, user.email, R.string.profile_email),
                row(PHONE, user.phone.ifEmpty { resources.getString(R.string.profile_not_set) }, R.string.profile_phone),
                row(
                    LOCATION,
                    resources.getString(if (domain.locationGranted) R.string.profile_location_granted else R.string.profile_location_not_granted),
                    R.string.profile_location
                )
            )
            domain.user.loading -> emptyList()
            else -> listOf(FullScreenStateItem(NO_USER, ResourceImage(R.drawable.img_uikit_ghost), resources.getString(R.string.profile_no_user)))
        }
        return UiState(items = items, user = user)
    }

    /**
     * Every row has the same placeholder icon. The row's value is the header and the label is the
     * description. The id is also stored as the row's data.
     */
    private fun row(id: String, value: String, labelId: Int) = RowTwoLinesItem(
        id = id,
        icon = ResourceImage(R.drawable.bg_uikit_placeholder_circle),
        header = value,
        description = resources.getString(labelId),
        isSelector = false,
        data = id
    )

    /** Row ids; a click on the LOCATION row asks for the permission. */
    companion object {
        const val NAME = "name"
        const val EMAIL = "email"
        const val PHONE = "phone"
        const val LOCATION = "location"
        const val NO_USER = "no_user"
    }
}
