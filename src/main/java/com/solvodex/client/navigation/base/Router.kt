package com.solvodex.client.navigation.base

import com.solvodex.client.navigation.screen.NavigationScreen

/**
 * Navigation from a presentation model: messages not consumed by an interceptor go to [send],
 * which the model hands to its view.
 */
class Router(
    private val interceptorsRegistry: NavigationMessageInterceptorsRegistry,
    private val send: (NavigationMessage) -> Unit
) {
    fun navigateTo(screen: NavigationScreen) = dispatch(NavigationMessage.Forward(screen))

    fun newRootScreen(screen: NavigationScreen) = dispatch(NavigationMessage.NewRoot(screen))

    /**
     * Back also passes through interceptors, which may consume it.
     */
    fun back() = dispatch(NavigationMessage.Back)

    private fun dispatch(message: NavigationMessage) {
        // A consumed message never reaches send, so the view does not navigate as well.
        if (!interceptorsRegistry.intercept(message)) send(message)
    }
}
