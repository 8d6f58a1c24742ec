/*
 * Combines the user stream with a relay of the location flag, maps both through the mapper, and
 * pushes the rows and the loaded user. The relay starts from the repository's location status and
 * follows the foreground permission result. saveAction takes the form's three fields, saves a
 * trimmed copy of the current user, and turns the result into a message. A click on the location
 * row starts the foreground permission request.
 */
package com.solvodex.client.ui.profile

import android.Manifest
import com.jakewharton.rxrelay2.BehaviorRelay
import com.solvodex.client.R
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.IOData
import com.solvodex.client.base.Services
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.permissions.UserPermissionsRepository
import com.solvodex.client.permissions.check.PermissionControl
import com.solvodex.client.permissions.check.PermissionPreferences
import com.solvodex.client.permissions.handleLocationResults
import com.solvodex.client.ui.profile.ProfileScreenContract.DomainState
import com.solvodex.client.v2.domain.model.User
import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import com.solvodex.client.v2.domain.model.response.UserUpdateDetailsResult
import com.solvodex.client.v2.domain.repository.DataRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import me.dmdev.rxpm.action
import me.dmdev.rxpm.state

/**
 * The profile: the user's details, first name, last name and phone saved to the server, and
 * location sharing, which the user can allow from here.
 */
class ProfileScreenPm(
    private val dataRepository: DataRepository,
    private val permissionsRepository: UserPermissionsRepository,
    permissionsPreferences: PermissionPreferences,
    private val mapper: ProfileScreenContract.Mapper,
    inputData: IOData.EmptyInput,
    services: Services
) : BaseListPm<IOData.EmptyInput>(inputData, services), AnalyticsScreen {

    override val screenEvent: ScreenEvent
        get() = ScreenEvent("Profile")

    val locationPermission = PermissionControl(
        permissionsPreferences,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    val locationBackgroundPermission = PermissionControl(
        permissionsPreferences,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

    /**
     * The flag starts true only for ALWAYS_ALLOWED or ALWAYS_WHILE_IN_USE. After that it is set by
     * the foreground result in onCreate.
     */
    private val locationGranted = BehaviorRelay.createDefault(
        permissionsRepository.locationStatus in listOf(LocationStatus.ALWAYS_ALLOWED, LocationStatus.ALWAYS_WHILE_IN_USE)
    )

    /** The user as loaded, for the form; it has no value in a session without a user. */
    val userState = state<User>()

    /** First name, last name and phone as typed. */
    val saveAction = action<Triple<String, String, String>> {
        // switchMap drops the result of an earlier save when a new one starts. With no user
        // loaded, nothing is sent and no message appears. Fields are trimmed, so " Ann " is saved
        // as "Ann".
        switchMap { (firstName, lastName, phone) ->
            val user = userState.valueOrNull ?: return@switchMap Observable.empty<UserUpdateDetailsResult>()
            dataRepository.saveUser(user.copy(firstName = firstName.trim(), lastName = lastName.trim(), phone = phone.trim())).toObservable()
        }
            .doOnNext { messageCommand accept message(it) }
    }

    override fun onCreate() {
        super.onCreate()
        // The relay always holds a value, so each user emission maps a state. userState is pushed
        // only when the user differs by inequality from the last one, which keeps reloads of the
        // same user from overwriting the form.
        Observables.combineLatest(dataRepository.observeUser(), locationGranted) { user, granted -> mapper.mapState(DomainState(user, granted)) }
            .subscribeSafe(onNext = { state ->
                itemsState accept state.items
                state.user?.takeIf { it != userState.valueOrNull }?.let { userState accept it }
            })
            .untilDestroy()
        permissionsRepository.handleLocationResults(locationPermission, locationBackgroundPermission, dataRepository).untilDestroy()
        // Only the foreground result changes the shown flag: a grant makes it true and anything
        // else false.
        locationPermission.result
            .subscribe { locationGranted.accept(it == PermissionControl.Result.GRANTED) }
            .untilDestroy()
    }

    override fun onItemEvent(event: ItemEvent) {
        // Only a click on the row whose uniqueProperty equals ProfileScreenMapper.LOCATION starts
        // the request.
        if ((event as? ItemClicked)?.item?.uniqueProperty == ProfileScreenMapper.LOCATION) locationPermission.check()
    }

    /**
     * On success, the non-null name and phone values are joined with spaces into the saved
     * message. An error uses its own message first, then its throwable's message, then a generic
     * string.
     */
    private fun message(result: UserUpdateDetailsResult): String = when (result) {
        is UserUpdateDetailsResult.Success -> services.resources.getString(
            R.string.profile_saved,
            listOfNotNull(result.firstName, result.lastName, result.phone).joinToString(" ")
        )
        is UserUpdateDetailsResult.Error -> result.message ?: result.throwable?.message ?: services.resources.getString(R.string.profile_save_error)
    }
}
