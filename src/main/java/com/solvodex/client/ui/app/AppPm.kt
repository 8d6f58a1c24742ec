package com.solvodex.client.ui.app

import android.Manifest
import android.os.Build
import com.solvodex.client.AppScreen
import com.solvodex.client.analytics_cp.domain.CpAnalyticsInteractor
import com.solvodex.client.base.BasePm
import com.solvodex.client.base.Services
import com.solvodex.client.base.logError
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.features.FeaturesRepository
import com.solvodex.client.navigation.screen.NavigationScreen
import com.solvodex.client.permissions.UserPermissionsRepository
import com.solvodex.client.permissions.check.PermissionControl
import com.solvodex.client.permissions.check.PermissionPreferences
import com.solvodex.client.push.PushDestination
import com.solvodex.client.ui.auth.verification.AuthVerificationScreenContract
import com.solvodex.client.ui.home.HomeFlowContract
import com.solvodex.client.ui.top_flow.TopFlowContract
import com.solvodex.client.v2.domain.model.BranchStartup
import com.solvodex.client.v2.domain.repository.AuthRepository
import com.solvodex.client.v2.domain.repository.ColdStartRepository
import com.solvodex.client.v2.domain.repository.DataRepository
import com.solvodex.client.v2.domain.repository.FileRepository
import com.solvodex.client.v2.domain.repository.ImageRepository
import com.solvodex.client.v2.domain.repository.SyncRepository
import com.solvodex.client.v2.domain.repository.TwistRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import me.dmdev.rxpm.action

/**
 * Start of the app: fills the cache from the bundled snapshot, then opens the first screen for
 * the way the app was launched (plain, magic link / deep link, notification): home when signed
 * in, else the sign-in flow. A signed-in user who must share the position is asked for the
 * location permissions, and position reports are scheduled once they are granted.
 */
class AppPm(
    featuresRepository: FeaturesRepository,
    fileRepository: FileRepository,
    private val navigationHandler: NavigationHandler,
    twistRepository: TwistRepository,
    private val analyticsInteractor: CpAnalyticsInteractor,
    permissionsPreferences: PermissionPreferences,
    private val permissionsRepository: UserPermissionsRepository,
    imageRepository: ImageRepository,
    syncRepository: SyncRepository,
    private val coldStartRepository: ColdStartRepository,
    private val authRepository: AuthRepository,
    private val dataRepository: DataRepository,
    services: Services
) : BasePm(services) {

    val locationPermission = PermissionControl(
        permissionsPreferences,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    val locationBackgroundPermission = PermissionControl(
        permissionsPreferences,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

    /** A plain launch, or Branch could not tell a link. */
    val regularAuthAction = action<Unit> {
        switchMap { open { startScreen(navigationHandler.homeInput()) } }
    }

    /**
     * A launch through a link: its code signs in, its destination opens. Without a code, a
     * screen over home (a trip type) opens once home has been laid out.
     */
    val magicAuthAction = action<BranchStartup> {
        switchMap { startup ->
            open {
                val homeInput = navigationHandler.homeInput(startup)
                startup.authCode
                    ?.let { AppScreen.AuthVerification(AuthVerificationScreenContract.InputData(null, it, homeInput)) }
                    ?: startScreen(homeInput)
            }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { if (it is AppScreen.HomeFlow) navigationHandler.screenOverHome(startup)?.let(router::navigateTo) }
        }
    }

    val pushAuthAction = action<PushDestination> {
        switchMap { destination -> open { startScreen(navigationHandler.homeInput(destination)) } }
    }

    // one cold start for all start paths; a failed one leaves the cache to the sync
    private val coldStart = coldStartRepository.doColdStart()
        .logError()
        .onErrorComplete()
        .cache()

    override fun onCreate() {
        super.onCreate()
        analyticsInteractor.uploadEvents().subscribeSafe().untilDestroy()

        locationPermission.result
            .filter { it == PermissionControl.Result.GRANTED }
            .subscribe {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) locationBackgroundPermission.check()
                dataRepository.scheduleUserPositionUpdates()
            }
            .untilDestroy()
    }

    private fun startScreen(homeInput: HomeFlowContract.InputData): NavigationScreen =
        if (authRepository.isLoggedIn()) {
            AppScreen.HomeFlow(homeInput)
        } else {
            AppScreen.TopFlow(TopFlowContract.InputData(homeInput))
        }

    private fun open(screen: () -> NavigationScreen): Observable<NavigationScreen> =
        coldStart.andThen(Observable.fromCallable(screen))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                router.newRootScreen(it)
                if (it is AppScreen.HomeFlow) askForLocation()
            }

    private fun askForLocation() {
        if (authRepository.isLocationRequired() && permissionsRepository.isLocationEnabled()) {
            locationPermission.check()
        }
    }
}
