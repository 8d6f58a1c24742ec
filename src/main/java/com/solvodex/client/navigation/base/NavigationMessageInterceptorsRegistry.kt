/*
 * Holds navigation interceptors, each once, and asks them in registration order until one consumes
 * a message. intercept walks a copy of the set, so an interceptor may unregister itself while it
 * runs.
 */
package com.solvodex.client.navigation.base

class NavigationMessageInterceptorsRegistry {

    private val interceptors = LinkedHashSet<NavigationMessageInterceptor>()

    fun register(interceptor: NavigationMessageInterceptor) {
        interceptors += interceptor
    }

    fun unregister(interceptor: NavigationMessageInterceptor) {
        interceptors -= interceptor
    }

    /**
     * Every interceptor sees the message until one consumes it.
     */
    fun intercept(message: NavigationMessage): Boolean = interceptors.toList().any { it.intercept(message) }
}
