package com.solvodex.client.ui.profile

import com.solvodex.client.base.Data
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.v2.domain.model.User

/**
 * The signed-in user's details, the editable ones in a form, and whether location sharing is
 * allowed.
 */
interface ProfileScreenContract {
    /**
     * The mapper turns the loaded user and the location flag into the profile's rows.
     */
    interface Mapper : ScreenStateMapper<DomainState, UiState>

    /**
     * Built again on every new user value or permission change; a new value of either remaps the
     * whole screen.
     */
    data class DomainState(
        val user: Data<User>,
        val locationGranted: Boolean
    ) : State.Domain

    /** [user] fills the form; without one there is no form. */
    data class UiState(
        val items: List<Item>,
        val user: User?
    ) : State.Ui
}
