package com.solvodex.client.navigation.base

/**
 * Sees every navigation message before it is handled; returning true consumes it.
 */
interface NavigationMessageInterceptor {
    /**
     * Returning false passes the message on to later interceptors and handlers.
     */
    fun intercept(message: NavigationMessage): Boolean
}
