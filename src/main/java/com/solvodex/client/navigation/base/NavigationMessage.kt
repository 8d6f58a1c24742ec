package com.solvodex.client.navigation.base

import com.solvodex.client.navigation.screen.NavigationScreen

/**
 * Sent through Router; an interceptor may consume a message before any handler sees it.
 */
sealed class NavigationMessage {
    /** Opens [screen] above the current one. */
    data class Forward(val screen: NavigationScreen) : NavigationMessage()

    /** Clears the stack and opens [screen] as its only entry. */
    data class NewRoot(val screen: NavigationScreen) : NavigationMessage()

    /** Closes the current screen. */
    object Back : NavigationMessage()
}
