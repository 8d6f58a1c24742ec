package com.solvodex.client.base

import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.navigation.base.NavigationMessage
import com.solvodex.client.navigation.base.Router
import me.dmdev.rxpm.PresentationModel
import me.dmdev.rxpm.command

/**
 * Base of every presentation model: services, a router whose messages the view carries out, and
 * the current screen for analytics.
 */
abstract class BasePm(val services: Services) : PresentationModel() {

    val navigationMessagesCommand = command<NavigationMessage>()

    /**
     * The router gets the interceptors registry, and what it forwards goes to
     * navigationMessagesCommand for the view to carry out.
     */
    val router = Router(services.navigationMessageInterceptorsRegistry) { navigationMessagesCommand accept it }

    override fun onResume() {
        super.onResume()
        (this as? AnalyticsScreen)?.screenEvent?.let {
            services.screenInfoHolder.setScreen(it.name)
            services.analytics.track(it)
        }
    }
}
