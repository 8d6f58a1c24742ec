/*
 * Hosts the app's top-level screens and sends incoming launch data to the presentation model. In
 * onCreate and onNewIntent, a push destination found on the Intent goes to pushAuthAction.
 * Otherwise the Intent is handed to the branch delegate, whose callbacks trigger the regular or
 * magic auth action. The browser message interceptor is registered in onCreate and unregistered in
 * onDestroy. onStart syncs the notification permission status. Navigation screens are mapped to
 * fragments here, and activity Intents come from AppIntentFactory.
 */
package com.solvodex.client.ui.app

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment

import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.analytics_cp.BrowserMessageInterceptor
import com.solvodex.client.base.BaseAppActivity
import com.solvodex.client.base.IOData
import com.solvodex.client.navigation.base.NavigationMessageInterceptor
import com.solvodex.client.navigation.screen.NavigationScreen
import com.solvodex.client.permissions.check.bindTo
import com.solvodex.client.push.getPushDestination
import com.solvodex.client.ui.auth.verification.AuthVerificationScreen
import com.solvodex.client.ui.gallery.gallery_fullscreen.GalleryFullScreen
import com.solvodex.client.ui.gallery.gallery_grid.GalleryGridScreen
import com.solvodex.client.ui.home.HomeFlow
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreen
import com.solvodex.client.ui.top_flow.TopFlow
import com.solvodex.client.ui.trip_type.TripTypeScreen
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.model.enum_.NotificationStatus

class AppActivity : BaseAppActivity<IOData.EmptyInput, AppPm>(R.layout.screen_app) {

    private val containerId = R.id.containerView

    private var browserMessageInterceptor: NavigationMessageInterceptor? = null

    override fun getContainerId() = containerId

    /**
     * Callbacks run later, after branch initialisation, and reach presentationModel only then.
     */
    private val branchDelegate = BranchActivityDelegate(
        branchRepository = AppComponent.factory.branchRepository,
        onInitSuccess = {
            presentationModel.regularAuthAction.consumer.accept(Unit)
        },
        onDeferredInstallInitSuccess = {
            presentationModel.magicAuthAction.consumer.accept(it)
        }
    )

    private val customTabsDelegate = CustomTabsActivityDelegate(
        sessionHolder = AppComponent.factory.sessionHolder
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Content is laid out edge to edge behind the system bars. The theme is set before
        // super.onCreate, the usual requirement for it to apply to views created from then on.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setTheme(R.style.UiKit_AppTheme)
        super.onCreate(savedInstanceState)
        with(AppComponent.factory) {
            // Bind DI.
            browserInteractor.urlPreloader = customTabsDelegate
            // The instance is kept in a field so onDestroy can unregister the same object it
            // registered here.
            browserMessageInterceptor = BrowserMessageInterceptor(
                screenInfoHolder,
                analytics
            ).also {
                navigationInterceptorsRegistry.register(it)
            }
        }

        // A push destination takes priority over link handling. Its let block returns Unit, not
        // null, so the elvis branch runs only when there is no Intent or no destination.
        intent
            ?.getPushDestination()
            ?.let { destination ->
                presentationModel.pushAuthAction.consumer.accept(destination)
            }
            ?: run {
                // The branch delegate is skipped on recreation, when savedInstanceState is not
                // null, so a restored activity does not process its launch Intent again.
                if (savedInstanceState == null)
                    branchDelegate.onCreate(
                        intent = intent,
                        activity = this
                    )
            }
    }

    override fun onStart() {
        super.onStart()
        // Custom tabs are prepared each time the activity becomes visible.
        customTabsDelegate.onStart(this)
        // may have changed in the system settings meanwhile; the next sync reports it
        AppComponent.factory.permissionsRepository.notificationStatus =
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) NotificationStatus.ENABLED else NotificationStatus.DISABLED
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Same order as in onCreate. There is no saved-state check here, so every new Intent
        // without a push destination reaches the branch delegate.
        intent
            ?.getPushDestination()
            ?.let { destination ->
                presentationModel.pushAuthAction.consumer.accept(destination)
            }
            ?: branchDelegate.onNewIntent(
                intent = intent,
                activity = this
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here means the registry does not go on holding this destroyed activity's
        // interceptor.
        browserMessageInterceptor?.let(AppComponent.factory.navigationInterceptorsRegistry::unregister)
    }

    override fun onBindPresentationModel(pm: AppPm) {
        super.onBindPresentationModel(pm)

        // Both permission flows are bound to this activity and its fragment manager, so their
        // requests and any dialogs are shown from here.
        pm.locationPermission.bindTo(
            activity = this,
            fragmentManager = supportFragmentManager
        )

        pm.locationBackgroundPermission.bindTo(
            activity = this,
            fragmentManager = supportFragmentManager
        )
    }

    /**
     * The presentation model gets its repositories from AppComponent.factory and a new
     * NavigationHandler on each call.
     */
    override fun providePresentationModel(): AppPm = with(AppComponent.factory) {
        AppPm(
            featuresRepository = featuresRepository,
            fileRepository = fileRepository,
            navigationHandler = NavigationHandler(),
            twistRepository = twistRepository,
            analyticsInteractor = analyticsInteractor,
            permissionsPreferences = permissionsPreferences,
            permissionsRepository = permissionsRepository,
            imageRepository = imageRepository,
            syncRepository = syncRepository,
            coldStartRepository = coldStartRepository,
            authRepository = authRepository,
            dataRepository = dataRepository,
            services = services
        )
    }

    /**
     * Only the listed AppScreen types are created as fragments in this activity's container; any
     * other screen yields null.
     */
    override fun getFragment(screen: NavigationScreen): Fragment? = when (screen) {
        is AppScreen.HomeFlow -> HomeFlow.newInstance(screen.inputData)
        is AppScreen.TopFlow -> TopFlow.newInstance(screen.inputData)
        is AppScreen.AuthVerification -> AuthVerificationScreen.newInstance(screen.inputData)
        // opened by a link over home
        is AppScreen.TripType -> TripTypeScreen.newInstance(screen.inputData)
        is AppScreen.ItineraryDetails -> ItineraryDetailsScreen.newInstance(screen.inputData)
        // the gallery opens over the home screen, from whichever tab shows the images
        is AppScreen.GalleryGrid -> GalleryGridScreen.newInstance(screen.inputData)
        is AppScreen.GalleryFull -> GalleryFullScreen.newInstance(screen.inputData)
        else -> null
    }

    /**
     * Intent creation is delegated to AppIntentFactory, with this activity passed as the context.
     */
    override fun getActivityIntent(
        context: Context,
        screen: NavigationScreen
    ): Intent = AppIntentFactory.getIntent(this, screen)
}
