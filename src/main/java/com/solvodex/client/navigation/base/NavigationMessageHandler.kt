package com.solvodex.client.navigation.base

/**
 * A screen container (activity or flow fragment) that can carry out navigation messages;
 * returns false when the message is not for it.
 */
interface NavigationMessageHandler {
    /**
     * Returns true once the message has been carried out here.
     */
    fun handleNavigationMessage(message: NavigationMessage): Boolean
}
