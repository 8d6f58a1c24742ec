package com.solvodex.client.ui.app

import android.Manifest
import com.solvodex.client.AppScreen
import com.solvodex.client.analytics_cp.domain.CpAnalyticsInteractor
import com.solvodex.client.base.BasePm
import com.solvodex.client.base.Services
import com.solvodex.client.base.logError
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.features.Chat
import com.solvodex.client.features.FeaturesRepository
import com.solvodex.client.navigation.base.NavigationMessage
import com.solvodex.client.navigation.base.NavigationMessageInterceptor
import com.solvodex.client.navigation.screen.NavigationScreen
import com.solvodex.client.permissions.UserPermissionsRepository
import com.solvodex.client.permissions.check.PermissionControl
import com.solvodex.client.permissions.check.PermissionPreferences
import com.solvodex.client.permissions.handleLocationResults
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
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import me.dmdev.rxpm.action

/**
 * Start of the app: fills the cache from the bundled snapshot, then opens the first screen for
 * the way the app was launched (plain, magic link / deep link, notification): home when signed
 * in, else the sign-in flow. Whenever home opens (also after signing in), a user whose tours ask
 * for the position is asked for the location permissions, and position reports are scheduled once
 * they are granted. Home also starts the chat and a full sync; the tours' images and documents are
 * kept on the device for offline use.
 */
class AppPm(
    private val featuresRepository: FeaturesRepository,
    private val fileRepository: FileRepository,
    private val navigationHandler: NavigationHandler,
    private val twistRepository: TwistRepository,
    private val analyticsInteractor: CpAnalyticsInteractor,
    permissionsPreferences: PermissionPreferences,
    private val permissionsRepository: UserPermissionsRepository,
    private val imageRepository: ImageRepository,
    private val syncRepository: SyncRepository,
    private val coldStartRepository: ColdStartRepository,
    private val authRepository: AuthRepository,
    private val dataRepository: DataRepository,
    services: Services
) : BasePm(services) {

    /**
     * Fine and coarse location are asked for in one request.
     */
    val locationPermission = PermissionControl(
        permissionsPreferences,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Kept apart from the foreground pair, because Android grants background location only in a
     * request of its own.
     */
    val locationBackgroundPermission = PermissionControl(
        permissionsPreferences,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

    /** A plain launch, or Branch could not tell a link. */
    val regularAuthAction = action<Unit> {
        // switchMap lets a new launch replace one that is still waiting for the cold start.
        switchMap { open { startScreen(navigationHandler.homeInput()) } }
    }

    /**
     * A launch through a link: its code signs in (an invitation's code by itself, then home opens),
     * its destination opens. Without a code, a screen over home (a trip type) opens once home has
     * been laid out.
     */
    val magicAuthAction = action<BranchStartup> {
        // The doOnNext below runs after open() has set the new root, so a trip type lands on top
        // of home.
        switchMap { startup ->
            val invitationCode = startup.authCode?.takeIf { startup is BranchStartup.Legacy && startup !is BranchStartup.Legacy.MagicAuth }
            if (invitationCode != null) {
                // loginByCode emits whether the session is restricted, and that flag goes into
                // home's input.
                open(authRepository.loginByCode(invitationCode)
                    .map<NavigationScreen> { restricted -> AppScreen.HomeFlow(navigationHandler.homeInput(startup, restricted)) }
                    // an invitation the backend refuses starts as a plain launch
                    .logError()
                    .onErrorReturn { startScreen(navigationHandler.homeInput(startup)) })
            } else open {
                val homeInput = navigationHandler.homeInput(startup)
                // The verification screen carries home's input, so home opens with the link's
                // destination after the code is confirmed.
                startup.authCode
                    ?.let { AppScreen.AuthVerification(AuthVerificationScreenContract.InputData(null, it, homeInput)) }
                    ?: startScreen(homeInput)
            }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { if (it is AppScreen.HomeFlow) navigationHandler.screenOverHome(startup)?.let(router::navigateTo) }
        }
    }

    val pushAuthAction = action<PushDestination> {
        // A tapped notification opens home on the assistant tab, or the sign-in flow, which keeps
        // the destination for after it.
        switchMap { destination -> open { startScreen(navigationHandler.homeInput(destination)) } }
    }

    // one cold start for all start paths; a failed one leaves the cache to the sync
    private val coldStart = coldStartRepository.doColdStart()
        .logError()
        .onErrorComplete()
        .cache()

    /**
     * Fires every time home becomes the root, whichever screen opened it.
     */
    private val homeOpened = PublishRelay.create<Unit>()

    // sees home opened by any screen: by this model, after signing in, without signing in
    private val homeInterceptor = object : NavigationMessageInterceptor {
        override fun intercept(message: NavigationMessage): Boolean {
            if ((message as? NavigationMessage.NewRoot)?.screen is AppScreen.HomeFlow) homeOpened.accept(Unit)
            // Returns false so the message still reaches its handler. The interceptor only
            // watches.
            return false
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Upload runs for the whole life of the model, not only while home is shown.
        analyticsInteractor.uploadEvents().subscribeSafe().untilDestroy()
        // Must be registered before any start action opens home, or that first opening is missed.
        services.navigationMessageInterceptorsRegistry.register(homeInterceptor)

        // the tours ask for the position now, or once the first sync after signing in brings them
        homeOpened.switchMapMaybe { authRepository.observeLocationRequired().filter { it }.firstElement() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (permissionsRepository.isLocationEnabled()) locationPermission.check() }
            .untilDestroy()
        // Each opening of home starts the session again. For example, signing out and back in
        // starts a new sync.
        homeOpened.subscribe { startSessionData() }.untilDestroy()
        // distinctUntilChanged skips an unchanged list. switchMap drops the downloads for the
        // previous list when a new one arrives.
        dataRepository.observeTourDownloadImages()
            .flatMapIterable { listOfNotNull(it.content) }
            .distinctUntilChanged()
            .switchMapCompletable(imageRepository::downloadImages)
            .subscribeSafe()
            .untilDestroy()
        // a document that fails is logged and skipped, as a failed image is
        dataRepository.observeDocumentsToDownload()
            .flatMapIterable { listOfNotNull(it.content) }
            .distinctUntilChanged()
            .switchMapCompletable { documents ->
                Observable.fromIterable(documents)
                    .concatMapCompletable { fileRepository.downloadFile(it.url).ignoreElement().logError().onErrorComplete() }
            }
            .subscribeSafe()
            .untilDestroy()

        // Ties the permission results to the controls above for the life of this model.
        permissionsRepository.handleLocationResults(locationPermission, locationBackgroundPermission, dataRepository).untilDestroy()
    }

    override fun onDestroy() {
        // Unregistered before the model goes, so the registry does not keep the interceptor of a
        // destroyed model.
        services.navigationMessageInterceptorsRegistry.unregister(homeInterceptor)
        super.onDestroy()
    }

    private fun startScreen(homeInput: HomeFlowContract.InputData): NavigationScreen =
        if (authRepository.isLoggedIn()) {
            // The start input is rebuilt with the session's real restricted flag, because the
            // callers build it with false.
            AppScreen.HomeFlow(navigationHandler.homeInput(homeInput, authRepository.isRestrictedLogin()))
        } else {
            AppScreen.TopFlow(TopFlowContract.InputData(homeInput))
        }

    /**
     * fromCallable defers choosing the screen until the cold start is over, so login state is read
     * afterwards.
     */
    private fun open(screen: () -> NavigationScreen) = open(Single.fromCallable(screen))

    /**
     * coldStart is cached, so later launches wait for the first run and do not start another. The
     * root is set on the main thread.
     */
    private fun open(screen: Single<NavigationScreen>): Observable<NavigationScreen> =
        coldStart.andThen(screen).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { router.newRootScreen(it) }

    /**
     * One full sync (home's polling keeps it up to date after) and, with the chat, its token (kept
     * fresh by TwilioTokenManager) and the channels that unread threads are counted in.
     */
    private fun startSessionData() {
        // Bound to the model's life, so leaving home does not stop a sync already running.
        syncRepository.syncData().subscribeSafe().untilDestroy()
        if (featuresRepository.isEnabled(Chat)) {
            dataRepository.loadTwilio().subscribeSafe().untilDestroy()
            // Waits for the first list that has finished loading, then ends. Only loading the
            // channels matters here.
            twistRepository.observeTwistChannels().filter { !it.loading }.take(1).subscribeSafe().untilDestroy()
        }
    }
}
